package android.net.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the OEM Wi-Fi manager's IoT probing. The IoT devices in radio range are a plain
 * stand-in: AIR holds the scan results their probe answers give (the launcher and tests add them).
 * A probe request that carries a vendor IE (element id DD) on the asked frequencies (all when
 * none are given) makes them answer: their results become the IoT scan results and
 * IOT_CONNECT_SCAN_RESULTS_AVAILABLE_ACTION is broadcast.
 */
public class OplusWifiManager {
    public static final List<ScanResult> AIR = new CopyOnWriteArrayList<>();
    private static final List<ScanResult> ANSWERS = new CopyOnWriteArrayList<>();

    private final Context context;

    public OplusWifiManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean sendIOTConnectProbeReq(String vendorIe, int[] frequencies, String hiddenSsid) {
        if (vendorIe == null || !vendorIe.toUpperCase().startsWith("DD")) {
            return false;
        }
        List<ScanResult> answers = new ArrayList<>();
        for (ScanResult result : AIR) {
            if (frequencies == null || contains(frequencies, result.frequency)) {
                answers.add(result);
            }
        }
        ANSWERS.clear();
        ANSWERS.addAll(answers);
        new Handler(Looper.getMainLooper()).postDelayed(() -> context.sendBroadcast(
                new Intent(IOplusWifiManager.IOT_CONNECT_SCAN_RESULTS_AVAILABLE_ACTION)), 500);
        return true;
    }

    public List<ScanResult> getIOTConnectScanResults() {
        return new ArrayList<>(ANSWERS);
    }

    private static boolean contains(int[] frequencies, int frequency) {
        for (int f : frequencies) {
            if (f == frequency) {
                return true;
            }
        }
        return false;
    }
}
