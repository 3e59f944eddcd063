package app.scene.common.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import base.core.foundation.app.AppContextHolder;

/**
 * Facts about the app and the device.
 */
public final class ResUtil {
    private ResUtil() {
    }

    /** The installed version name of this app. */
    public static String getVersionName() {
        Context context = AppContextHolder.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Free bytes of the storage that holds the app's files. */
    public static long getAvailableSpace() {
        return AppContextHolder.getContext().getFilesDir().getUsableSpace();
    }

    /** Free bytes of the device's memory. */
    public static long getAvailableMemory() {
        ActivityManager am = (ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }
}
