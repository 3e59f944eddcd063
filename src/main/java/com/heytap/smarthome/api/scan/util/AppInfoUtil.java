/*
 * Reads facts about the smart home app from the package manager. It gives its version code and
 * name, trying one package name and then a second one, along with meta-data from the calling app's
 * own manifest. It can also tell whether either package holds the top activity. isAppSupport is
 * built on getVersionCode, and isSmartHomeForeGround is built on getTopActivityComponentName,
 * which uses a vendor activity manager and gives null if any throwable occurs.
 */
package com.heytap.smarthome.api.scan.util;

import android.app.OplusActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.heytap.smarthome.api.scan.IotScanApi;

public class AppInfoUtil {
    private static String TAG = "AppInfoUtil";

    /**
     * Reads a string meta-data entry from the calling package's own application info. It returns
     * null for a null context, an empty key, a missing package manager, a missing meta-data
     * bundle, an absent key, or a failed package lookup.
     */
    public static String getAppMetaData(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String resultData = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return null;
            }
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                if (applicationInfo.metaData != null) {
                    resultData = applicationInfo.metaData.getString(key);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resultData;
    }


    public static String getProtocolVersion(Context context) {
        return getAppMetaData(context, "PROTOCOL_VERSION");
    }

    /**
     * Catches Throwable, not just Exception, so that a class or method missing on the device gives
     * null instead of a crash.
     */
    public static ComponentName getTopActivityComponentName() {
        ComponentName componentName;
        try {
            componentName = new OplusActivityManager().getTopActivityComponentName();
        } catch (Throwable ex) {
            componentName = null;
            ex.printStackTrace();
        }
        return componentName;
    }

    /**
     * Get smart home app version code, falling back to the ohome app
     */
    public static int getVersionCode(Context context) {

        // There is no null check, so context must not be null.
        PackageManager packageManager = context.getPackageManager();
        int version_code = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.heytap.smarthome", 0);
            version_code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w(IotScanApi.TAG, "heytap app not exist");
        }
        // The second package is tried when the first one is missing or reports a version of 0 or
        // less, and the result is 0 if neither is found. For example, if only the second app is
        // installed at version 5, the first lookup throws, the code stays 0, and the fallback
        // returns 5.
        if (version_code <= 0) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo("com.oppo.ohome", 0);
                version_code = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.w(IotScanApi.TAG, "ohome app not exist");
            }
        }
        return version_code;
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();

        String version_name = null;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.heytap.smarthome", 0);
            version_name = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w(IotScanApi.TAG, "heytap app not exist");
            e.printStackTrace();
        }
        // A null or empty name triggers the fallback, and the method can still return null.
        if (TextUtils.isEmpty(version_name)) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo("com.oppo.ohome", 0);
                version_name = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.w(IotScanApi.TAG, "ohome app not exist");
                e.printStackTrace();
            }
        }
        return version_name;
    }

    public static boolean isAppSupport(Context context) {
        int code = getVersionCode(context);
        // Both package names count, through getVersionCode. For example, a code of 10999 gives
        // false and 11000 gives true.
        return code >= 11000;
    }

    /**
     * Heytap 是否已经ready了
     * @param context
     */
    public static boolean isHeyTapSupport(Context context) {

        // Unlike getVersionCode, this looks only at the first package name and has no fallback.
        PackageManager packageManager = context.getPackageManager();
        int version_code = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.heytap.smarthome", 0);
            version_code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w(IotScanApi.TAG, "heytap app not exist");
        }
        if (version_code > 0) {
            return true;
        }
        return false;
    }

    public static boolean isSmartHomeForeGround(Context context) {
        ComponentName componentName = getTopActivityComponentName();
        if (componentName == null) {
            LogUtil.d(TAG, "isSmartHomeForeGround-false null");
            return false;
        }
        String currentPackageName = componentName.getPackageName();
        String className = componentName.getClassName();
        LogUtil.d(TAG, "isSmartHomeForeGround-currentPackageName=" + currentPackageName + ",className=" + className);
        // Returns true only when both the package and class names are non-empty and the package is
        // one of the two app names.
        return !TextUtils.isEmpty(currentPackageName) && !TextUtils.isEmpty(className) && (currentPackageName.equals("com.heytap.smarthome") || currentPackageName.equals("com.oppo.ohome"));
    }
}
