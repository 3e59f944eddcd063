/*
 * Gates Android logging behind one shared flag and prefixes every tag.
 */
package com.heytap.smarthome.api.scan.util;

import android.content.Context;
import android.util.Log;

public class LogUtil {
    public static boolean debug = false;

    private static String TAG_PRE = "SmartHome.scan.scansdk.";

    /**
     * Tests the value 2 in the application flags, treating a null ApplicationInfo as 0; it does
     * not change debug, so callers pass the result to setDebug.
     */
    public static boolean isDebuggable(Context context) {
        return (0 != ((context.getApplicationInfo() != null ? context.getApplicationInfo().flags : 0) & 2));
    }

    public static void setDebug(boolean debug) {
        LogUtil.debug = debug;
    }

    /**
     * Each level writes only while debug is true, under TAG_PRE plus the tag.
     */
    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(TAG_PRE + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(TAG_PRE + tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (debug) {
            Log.w(TAG_PRE + tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(TAG_PRE + tag, msg);
        }
    }
}
