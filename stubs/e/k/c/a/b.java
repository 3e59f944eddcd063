package e.k.c.a;

import android.app.ActivityThread;
import android.app.NotificationManager;
import android.content.Context;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;

/**
 * Stand-in for the OEM compat SDK's NotificationManager wrapper: a() is the zen (do not disturb) mode.
 */
public final class b {
    private b() {
    }

    public static int a() throws UnSupportedApiVersionException {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            throw new UnSupportedApiVersionException("no application");
        }
        return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getZenMode();
    }
}
