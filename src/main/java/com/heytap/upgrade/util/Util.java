package com.heytap.upgrade.util;

import android.content.Context;

import com.heytap.upgrade.model.UpgradeInfo;

import java.io.File;
import java.util.Locale;

/**
 * Paths of the download under the app dir that the check stored, and device facts for the
 * request.
 */
public final class Util {
    /**
     * Must be set before hasEnoughMusicSpace runs, because that method reads the app dir and
     * stored offer through it.
     */
    private static Context sAppContext;

    private Util() {
    }

    public static void setAppContext(Context context) {
        sAppContext = context;
    }

    /** The file being downloaded; it grows until it is complete. */
    public static String getDownloadPath(Context context) {
        // The ".apk.download" suffix differs from getNewApkFilePath's ".apk", so a partial file
        // never sits where the installer reads.
        return new File(PrefUtil.getAppDir(context), getPackageName(context) + ".apk.download").getAbsolutePath();
    }

    public static String getPatchFileDownloadPath(Context context) {
        return new File(PrefUtil.getAppDir(context), getPackageName(context) + ".patch").getAbsolutePath();
    }

    /** The complete, checked APK, handed to the installer. */
    public static String getNewApkFilePath(Context context) {
        return new File(PrefUtil.getAppDir(context), getPackageName(context) + ".apk").getAbsolutePath();
    }

    public static String getProductCode(Context context) {
        return getPackageName(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getRegion(Context context) {
        // The country of the default locale. It is an empty string when that locale names no
        // country.
        return Locale.getDefault().getCountry();
    }

    public static boolean isDownloadFileExist(Context context) {
        return new File(getDownloadPath(context)).exists();
    }

    /**
     * Whether the app dir has room for the stored offer's APK; with forInstall, room for it twice
     * (the download and its installed copy).
     */
    public static boolean hasEnoughMusicSpace(boolean forInstall) {
        File dir = new File(PrefUtil.getAppDir(sAppContext));
        UpgradeInfo info = PrefUtil.getUpgradeInfo(sAppContext);
        // With no stored offer, one free byte is enough. Example: apkSize 50,000,000 with
        // forInstall needs 100,000,000 usable bytes.
        long needed = info == null ? 1 : info.apkSize * (forInstall ? 2 : 1);
        return dir.getUsableSpace() >= needed;
    }
}
