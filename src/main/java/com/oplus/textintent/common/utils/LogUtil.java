package com.oplus.textintent.common.utils;

import android.util.Log;

/**
 * The app's logger, over android.util.Log.
 */
public final class LogUtil {
    private static final String APP_TAG = "SceneService";

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    /** Whether debug logging is on for the app (log tag "SceneService" at DEBUG). */
    public static boolean isDebug() {
        return Log.isLoggable(APP_TAG, Log.DEBUG);
    }

    public static void debugMsg(String msg) {
        if (isDebug()) {
            Log.d(APP_TAG, String.valueOf(msg));
        }
    }
}
