package lib.scene.data.engine.profile;

import android.content.Context;
import android.content.SharedPreferences;

import com.coloros.dataengine.sdk.beans.UserProfileInfo;

import base.core.foundation.app.AppContextHolder;

/**
 * The stored user profiles: the manual one (what the person set) and the smart one (what was
 * learned), each kept in its own preferences file, which keeps it in memory once read.
 */
public final class UserProfileManager {
    public static final String KEY_START_SLEEP_TIME = "start_sleep_time";
    public static final String KEY_END_SLEEP_TIME = "end_sleep_time";
    private static final String MANUAL = "user_profile_manual";
    private static final String SMART = "user_profile_smart";
    private static final UserProfileManager INSTANCE = new UserProfileManager();

    private UserProfileManager() {
    }

    public static UserProfileManager getInstance() {
        return INSTANCE;
    }

    /** The manual profile as stored now (the store is always current, so refresh changes nothing). */
    public UserProfileInfo getManualProfileInfo(boolean refresh) {
        // A fresh UserProfileInfo is built from every stored entry on each call.
        return new UserProfileInfo(prefs(MANUAL).getAll());
    }

    /** The learned profile as stored now (the store is always current, so refresh changes nothing). */
    public UserProfileInfo getSmartProfileInfo(boolean refresh) {
        return new UserProfileInfo(prefs(SMART).getAll());
    }

    /** Stores one value of the manual (or learned) profile. */
    public void updateProfile(boolean isManual, String key, String value) {
        // commit blocks until the value is on disk, and the in-memory store changes at once, so
        // the next read sees the value.
        prefs(isManual ? MANUAL : SMART).edit().putString(key, value).commit();
    }

    private static SharedPreferences prefs(String name) {
        // Needs AppContextHolder to be set first; BaseApplication does that at the start of
        // onCreate.
        return AppContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
