/*
 * Wraps android.util.Log so every tag gets the "SmartHome.scan." prefix and each level prints only
 * while debug is true.
 */
package com.heytap.smarthome.api.autoscan.util;

import android.util.Log;

import e.n.a.e.a;

public class LogUtil {
    /**
     * Public, so setting it directly skips the a.c call that setDebug makes.
     */
    public static boolean debug;
    private static String TAG_PRE = "SmartHome.scan.";
    public static boolean detailDebug;

    /**
     * With tag "ApiAdapterUtil" the log tag becomes "SmartHome.scan.ApiAdapterUtil".
     */
    public static void d(String tag, String msg) {
        if(debug) {
            Log.d(TAG_PRE + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if(debug) {
            Log.i(TAG_PRE + tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if(debug) {
            Log.w(TAG_PRE + tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if(debug) {
            Log.e(TAG_PRE + tag, msg);
        }
    }

    /**
     * Passes the flag to a.c before storing it here.
     */
    public static void setDebug(boolean debug) {
        a.c(debug);
        LogUtil.debug = debug;
    }

    /**
     * Only stores the flag; no method here reads it.
     */
    public static void setDetailDebug(boolean detailDebug) {
        LogUtil.detailDebug = detailDebug;
    }
}
