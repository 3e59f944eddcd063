package com.oplus.ointent.api.utils;

import android.util.Log;

/**
 * Stand-in for the intent-detection SDK's logger: debug lines only after init(true).
 */
public final class IntentLog {
    private static boolean debug;

    private IntentLog() {
    }

    public static void init(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
