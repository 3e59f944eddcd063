package com.heytap.providers;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Stand-in for the OEM settings provider: its System table is kept in the platform's Settings.System.
 */
public final class HeytapSettings {
    private HeytapSettings() {
    }

    public static final class System {
        private System() {
        }

        public static int getInt(ContentResolver resolver, String name) throws Settings.SettingNotFoundException {
            return Settings.System.getInt(resolver, name);
        }

        public static boolean putInt(ContentResolver resolver, String name, int value) {
            return Settings.System.putInt(resolver, name, value);
        }
    }
}
