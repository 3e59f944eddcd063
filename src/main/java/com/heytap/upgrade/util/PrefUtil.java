/*
 * Reads and writes one private preferences file. It holds the download dir, the server's last
 * upgrade offer (flag, version name and code, APK URL, size, MD5) and the progress, size and
 * status of that offer's download. saveUpgradeInfo writes the offer, and getUpgradeInfo rebuilds
 * it only when both the URL and the version code are present, so a partly removed offer reads as
 * none. removeOldUpgradeInfo clears the offer and every download and patch key in one edit; the
 * single-key removers drop fields one at a time. All writes use apply, so later reads in the
 * process see them at once while the disk write is queued.
 */
package com.heytap.upgrade.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.heytap.upgrade.model.UpgradeInfo;

/**
 * The stored offer and the state of its download, in the SDK's own preferences.
 */
public final class PrefUtil {
    private static final String PREFS = "upgrade_sdk";
    private static final String KEY_APP_DIR = "app_dir";
    private static final String KEY_UPGRADE_FLAG = "upgrade_flag";
    private static final String KEY_VERSION_NAME = "version_name";
    private static final String KEY_APK_URL = "apk_url";
    private static final String KEY_NEW_VERSION_CODE = "new_version_code";
    private static final String KEY_NEW_APK_FILE_SIZE = "new_apk_file_size";
    private static final String KEY_FILE_MD5 = "file_md5";
    private static final String KEY_DOWNLOAD_PROGRESS = "download_progress";
    private static final String KEY_DOWNLOAD_FILE_SIZE = "download_file_size";
    private static final String KEY_DOWNLOAD_STATUS = "download_status";
    private static final String KEY_PATCH_FILE_URL = "patch_file_url";
    private static final String KEY_PATCH_FILE_SIZE = "patch_file_size";
    private static final String KEY_PATCH_FILE_MD5 = "patch_file_md5";

    private PrefUtil() {
    }

    /**
     * Every helper opens the file by name; the platform returns the same SharedPreferences
     * instance for the same name within a process.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static void setAppDir(Context context, String dir) {
        prefs(context).edit().putString(KEY_APP_DIR, dir).apply();
    }

    public static String getAppDir(Context context) {
        // With no stored dir, download paths fall back to the app's private files dir.
        return prefs(context).getString(KEY_APP_DIR, context.getFilesDir().getAbsolutePath());
    }

    /**
     * All six fields go in one edit, so no reader sees an old and a new offer mixed. A null
     * versionName, apkUrl or md5 is stored as a removed key.
     */
    public static void saveUpgradeInfo(Context context, UpgradeInfo info) {
        prefs(context).edit()
                .putInt(KEY_UPGRADE_FLAG, info.upgradeFlag)
                .putString(KEY_VERSION_NAME, info.versionName)
                .putString(KEY_APK_URL, info.apkUrl)
                .putLong(KEY_NEW_VERSION_CODE, info.versionCode)
                .putLong(KEY_NEW_APK_FILE_SIZE, info.apkSize)
                .putString(KEY_FILE_MD5, info.md5)
                .apply();
    }

    /** The stored offer, or null when none is stored. */
    public static UpgradeInfo getUpgradeInfo(Context context) {
        SharedPreferences prefs = prefs(context);
        String apkUrl = prefs.getString(KEY_APK_URL, null);
        // An empty or missing URL, or no version code, means no offer. For example, after
        // removeNewVersionCode alone the URL is still stored, but this returns null.
        if (TextUtils.isEmpty(apkUrl) || !prefs.contains(KEY_NEW_VERSION_CODE)) {
            return null;
        }
        UpgradeInfo info = new UpgradeInfo();
        info.upgradeFlag = prefs.getInt(KEY_UPGRADE_FLAG, 0);
        info.versionName = prefs.getString(KEY_VERSION_NAME, null);
        info.apkUrl = apkUrl;
        // The -1 default is never reached here, because the key was checked above.
        info.versionCode = prefs.getLong(KEY_NEW_VERSION_CODE, -1);
        info.apkSize = prefs.getLong(KEY_NEW_APK_FILE_SIZE, 0);
        info.md5 = prefs.getString(KEY_FILE_MD5, null);
        return info;
    }

    /** Clears the offer and the state of its download. */
    public static void removeOldUpgradeInfo(Context context) {
        // Clearing the download and patch keys in the same edit leaves no progress, size, status
        // or patch state tied to the removed offer.
        prefs(context).edit().remove(KEY_UPGRADE_FLAG).remove(KEY_VERSION_NAME).remove(KEY_APK_URL)
                .remove(KEY_NEW_VERSION_CODE).remove(KEY_NEW_APK_FILE_SIZE).remove(KEY_FILE_MD5)
                .remove(KEY_DOWNLOAD_PROGRESS).remove(KEY_DOWNLOAD_FILE_SIZE).remove(KEY_DOWNLOAD_STATUS)
                .remove(KEY_PATCH_FILE_URL).remove(KEY_PATCH_FILE_SIZE).remove(KEY_PATCH_FILE_MD5).apply();
    }

    public static long getNewVersionCode(Context context) {
        // -1 when no version code is stored.
        return prefs(context).getLong(KEY_NEW_VERSION_CODE, -1);
    }

    /** The percent downloaded, as text. */
    public static String getDownloadProgress(Context context) {
        // The int percent is stored as text, so 42 is kept as "42". The answer is "0" until
        // saveDownloadState has run.
        return prefs(context).getString(KEY_DOWNLOAD_PROGRESS, "0");
    }

    public static void saveDownloadState(Context context, int percent, long fileSize, int status) {
        // Progress, downloaded size and status are written in one edit, so a reader sees all three
        // from the same moment.
        prefs(context).edit().putString(KEY_DOWNLOAD_PROGRESS, String.valueOf(percent))
                .putLong(KEY_DOWNLOAD_FILE_SIZE, fileSize).putInt(KEY_DOWNLOAD_STATUS, status).apply();
    }

    /**
     * Each remover drops one key in its own edit, so clearing several keys this way costs one
     * queued write per key.
     */
    public static void removeDownloadProgress(Context context) {
        remove(context, KEY_DOWNLOAD_PROGRESS);
    }

    public static void removeDownloadFileSize(Context context) {
        remove(context, KEY_DOWNLOAD_FILE_SIZE);
    }

    public static void removeNewVersionCode(Context context) {
        remove(context, KEY_NEW_VERSION_CODE);
    }

    public static void removeDownloadStatus(Context context) {
        remove(context, KEY_DOWNLOAD_STATUS);
    }

    public static void removeFileMD5(Context context) {
        remove(context, KEY_FILE_MD5);
    }

    public static void removeNewApkFileSize(Context context) {
        remove(context, KEY_NEW_APK_FILE_SIZE);
    }

    public static void removePatchFileUrl(Context context) {
        remove(context, KEY_PATCH_FILE_URL);
    }

    public static void removePatchFileSize(Context context) {
        remove(context, KEY_PATCH_FILE_SIZE);
    }

    public static void removePatchFileMD5(Context context) {
        remove(context, KEY_PATCH_FILE_MD5);
    }
}
