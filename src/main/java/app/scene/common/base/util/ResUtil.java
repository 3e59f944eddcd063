package app.scene.common.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.os.UserManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;

import base.core.foundation.app.AppContextHolder;

/**
 * Resource and device-state helpers: cached strings, coloured text, double-tap and work-mode
 * checks.
 */
public final class ResUtil {
    private static final long DOUBLE_CLICK_INTERVAL_MS = 500;
    /**
     * Keyed by resource id; each entry keeps the text of the locale in use when it was first read.
     */
    private static final SparseArray<String> STRINGS = new SparseArray<>();
    private static long sLastClickTime;

    private ResUtil() {
    }

    /**
     * Synchronized because SparseArray is not safe for use from several threads.
     */
    public static synchronized String getString(int resId) {
        String value = STRINGS.get(resId);
        if (value == null) {
            value = AppContextHolder.getContext().getString(resId);
            STRINGS.put(resId, value);
        }
        return value;
    }

    /** Drops the cached strings, so that they are read again (after a locale change). */
    public static synchronized void resetCache() {
        STRINGS.clear();
    }

    public static CharSequence applyColor(String text, int color) {
        SpannableString span = new SpannableString(text);
        // The colour covers the whole text; EXCLUSIVE_EXCLUSIVE leaves text inserted at either end
        // uncoloured.
        span.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** True when this tap comes within half a second of the previous one. */
    public static synchronized boolean isFastDoubleClick() {
        // elapsedRealtime counts from boot, so wall-clock changes can't make a tap look fast.
        long now = SystemClock.elapsedRealtime();
        // The first tap never counts as fast. Taps at 1000 and 1400 ms: 400 < 500, so the second
        // is fast.
        boolean fast = sLastClickTime != 0 && now - sLastClickTime < DOUBLE_CLICK_INTERVAL_MS;
        // Every tap is stored, fast or not, so a third tap is measured against the second.
        sLastClickTime = now;
        return fast;
    }

    /** True when the app runs in a work profile. */
    public static boolean isWorkMode() {
        Context context = AppContextHolder.getContext();
        return context.getSystemService(UserManager.class).isManagedProfile();
    }

    /** The installed version name of this app. */
    public static String getVersionName() {
        Context context = AppContextHolder.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Only when the app can't find its own package; callers then get "".
            return "";
        }
    }

    /** Free bytes of the storage that holds the app's files. */
    public static long getAvailableSpace() {
        // Usable space counts only bytes this app may write, which can be less than the free
        // space.
        return AppContextHolder.getContext().getFilesDir().getUsableSpace();
    }

    /** Free bytes of the device's memory. */
    public static long getAvailableMemory() {
        ActivityManager am = (ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object; availMem is read after that.
        am.getMemoryInfo(info);
        return info.availMem;
    }
}
