package lib.scene.data.engine.profile;

import android.content.Context;
import android.content.SharedPreferences;

import com.coloros.dataengine.sdk.beans.UserProfileInfo;

import base.core.foundation.app.AppContextHolder;

/**
 * The stored user profiles: the manual one (what the person set) and the smart one (what was
 * learned). Each is kept in its own preferences file and cached until it changes.
 */
public final class UserProfileManager {
    public static final String KEY_START_SLEEP_TIME = "start_sleep_time";
    public static final String KEY_END_SLEEP_TIME = "end_sleep_time";
    private static final String MANUAL = "user_profile_manual";
    private static final String SMART = "user_profile_smart";
    private static final UserProfileManager INSTANCE = new UserProfileManager();

    private UserProfileInfo manual;
    private UserProfileInfo smart;

    private UserProfileManager() {
    }

    public static UserProfileManager getInstance() {
        return INSTANCE;
    }

    /** The manual profile; refresh reads it from storage again. */
    public synchronized UserProfileInfo getManualProfileInfo(boolean refresh) {
        if (manual == null || refresh) {
            manual = new UserProfileInfo(prefs(MANUAL).getAll());
        }
        return manual;
    }

    /** The learned profile; refresh reads it from storage again. */
    public synchronized UserProfileInfo getSmartProfileInfo(boolean refresh) {
        if (smart == null || refresh) {
            smart = new UserProfileInfo(prefs(SMART).getAll());
        }
        return smart;
    }

    /** Stores one value of the manual (or learned) profile. */
    public synchronized void updateProfile(boolean isManual, String key, String value) {
        prefs(isManual ? MANUAL : SMART).edit().putString(key, value).commit();
        if (isManual) {
            manual = null;
        } else {
            smart = null;
        }
    }

    private static SharedPreferences prefs(String name) {
        return AppContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
