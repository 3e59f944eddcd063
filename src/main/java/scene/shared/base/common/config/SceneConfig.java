package scene.shared.base.common.config;

import android.content.Context;

import base.core.foundation.app.AppContextHolder;

/**
 * Scene settings, kept in the preferences "scene_config": the hours in which smart-home devices
 * are reported ([start, end), 9 to 18 unless set).
 */
public class SceneConfig {
    private static final String PREFS = "scene_config";

    public static int getSmartHomeStartHour() {
        // Preferences are read on every call, so a newly stored hour applies at once.
        return AppContextHolder.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("smart_home_start_hour", 9);
    }

    public static int getSmartHomeEndHour() {
        // Neither hour is range-checked here; callers get whatever was stored.
        return AppContextHolder.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("smart_home_end_hour", 18);
    }
}
