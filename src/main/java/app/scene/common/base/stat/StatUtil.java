package app.scene.common.base.stat;

import com.oplus.textintent.common.utils.LogUtil;

/**
 * The app's analytics start: the analytics service is not part of this app, so
 * events stay in the log.
 */
public final class StatUtil {
    private static boolean sInitialized;

    private StatUtil() {
    }

    public static synchronized void initStat() {
        // Guarded by the class lock, so the start is logged once per process however many callers
        // race.
        if (!sInitialized) {
            sInitialized = true;
            LogUtil.d("StatUtil", "stat started (log only)");
        }
    }
}
