/*
 * Writes to the file named after the package plus "_preferences", which is the file
 * PreferenceManager reads as the default preferences; for example, package a.b uses
 * a.b_preferences.
 */
package base.core.foundation.app.util;

import android.content.Context;

import base.core.foundation.app.AppContextHolder;

/**
 * Values kept in the app's default SharedPreferences.
 */
public final class SpUtil {
    private SpUtil() {
    }

    public static void put(String key, String value) {
        Context context = AppContextHolder.getContext();
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }
}
