package com.oplus.textintent.common.utils;

import android.util.Log;

import com.oplus.textintent.common.log.ITravelLog;

/**
 * The app's logger, over android.util.Log.
 */
public final class LogUtil {
    private static final String APP_TAG = "SceneService";
    /**
     * Null until setTravel is called. Once set, travel lines go only to this sink.
     */
    private static ITravelLog travelLog;

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null msg into "null", because Log rejects a null message.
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
        // False unless the log tag "SceneService" is set to DEBUG or a lower level.
        return Log.isLoggable(APP_TAG, Log.DEBUG);
    }

    public static void debugMsg(String msg) {
        if (isDebug()) {
            Log.d(APP_TAG, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    /** Dev mode (verbose logging on) shortens periodic work. */
    public static boolean isDevMode() {
        // A VERBOSE setting also satisfies isDebug, so dev mode turns on debugMsg too.
        return Log.isLoggable(APP_TAG, Log.VERBOSE);
    }

    public static void setTravel(ITravelLog log) {
        travelLog = log;
    }

    public static void travelInfo(String tag, String msg) {
        travelInfo(tag, msg, true);
    }

    /** A travel log line goes to the travel sink when one is set; toSink false keeps it in the app log. */
    public static void travelInfo(String tag, String msg, boolean toSink) {
        // Falls back to the info level when no sink is set or toSink is false.
        if (toSink && travelLog != null) {
            travelLog.travelInfo(tag, msg);
        } else {
            i(tag, msg);
        }
    }
}
