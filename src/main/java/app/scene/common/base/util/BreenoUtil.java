/*
 * Reads the assistant switch from the default shared preferences on each call; the switch counts
 * as on until some value has been stored under its key.
 */
package app.scene.common.base.util;

import androidx.preference.PreferenceManager;

import base.core.foundation.app.AppContextHolder;

/**
 * The assistant switch on the settings screen.
 */
public final class BreenoUtil {
    public static final String KEY_BREENO_SWITCH = "breeno_switch";

    private BreenoUtil() {
    }

    public static boolean isEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext())
                .getBoolean(KEY_BREENO_SWITCH, true);
    }
}
