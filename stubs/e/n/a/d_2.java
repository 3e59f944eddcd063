package e.n.a;

import android.content.Context;

import com.skyworth.sdk.entity.SkyworthResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Skyworth SDK's LAN scan presenter. The Skyworth TVs on the network are a plain
 * stand-in: DEVICES lists the replies they give (the launcher and tests add them). a() scans until
 * the scan time is up, the callback asks to stop or c(true) is called, reporting every reply each round.
 */
public class d_2 {
    public static final List<SkyworthResponse> DEVICES = new CopyOnWriteArrayList<>();

    private final long scanTime;
    private volatile a callback;
    private volatile boolean stopped;

    public d_2(Context context, long scanTime) {
        this.scanTime = scanTime;
    }

    public void b(a callback) {
        this.callback = callback;
    }

    public void c(boolean stop) {
        stopped = stop;
    }

    public void a() {
        long start = System.currentTimeMillis();
        while (!stopped && callback != null && !callback.isTerminate()
                && System.currentTimeMillis() - start <= scanTime) {
            for (SkyworthResponse response : DEVICES) {
                callback.onScan(response);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
