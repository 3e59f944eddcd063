/*
 * Writes the upgrade state into its own preferences file. apply updates the in-memory value at
 * once and writes it to disk in the background.
 */
package app.scene.feature.upgrade;

import android.content.Context;

/**
 * Stores the state of the self-upgrade (0: no upgrade offered).
 */
public final class UpgradeSpUtil {
    private static final String PREFS = "upgrade";
    private static final String KEY_UPGRADE_STATE = "upgrade_state";

    private UpgradeSpUtil() {
    }

    public static void saveUpgradeState(Context context, int state) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_UPGRADE_STATE, state).apply();
    }
}
