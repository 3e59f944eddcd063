package com.coloros.sceneservice.settings;

import com.oplus.ointent.api.R;

/**
 * The settings home: the assistant switches and the ways into the other screens.
 */
public class SettingsActivity extends SettingsScreenActivity {
    @Override
    protected int preferencesResId() {
        // Handed to ScreenFragment as its xml argument.
        return R.xml.settings_main;
    }
}
