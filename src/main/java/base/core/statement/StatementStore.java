package base.core.statement;

import android.content.Context;
import android.content.SharedPreferences;

import base.core.foundation.app.AppContextHolder;

/**
 * The one stored "privacy statement agreed" flag, shared with the settings provider that other
 * parts read it through.
 */
public final class StatementStore {
    /**
     * The settings provider reads this file, so its name and key must not change.
     */
    public static final String PREFS_NAME = "scene_settings";
    public static final String KEY_STATEMENT_STATE = "scene_service_statement_state";

    private StatementStore() {
    }

    public static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void markShown(boolean agreed) {
        // Stores the person's answer, not whether the statement was displayed.
        prefs().edit().putBoolean(KEY_STATEMENT_STATE, agreed).apply();
    }

    public static boolean isShown() {
        // Returns the stored answer; false when no answer has been stored yet.
        return prefs().getBoolean(KEY_STATEMENT_STATE, false);
    }
}
