package com.coloros.sceneservice.settings.about;

import com.oplus.ointent.api.R;
import com.coloros.sceneservice.settings.SettingsScreenActivity;

/**
 * About: the privacy statement and the open-source licences.
 */
public class AboutActivity extends SettingsScreenActivity {
    @Override
    protected int preferencesResId() {
        // Handed to ScreenFragment as its xml argument.
        return R.xml.settings_about;
    }
}
