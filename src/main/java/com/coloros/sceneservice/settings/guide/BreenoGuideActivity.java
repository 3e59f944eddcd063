package com.coloros.sceneservice.settings.guide;

import com.oplus.ointent.api.R;
import com.coloros.sceneservice.settings.SettingsScreenActivity;

/**
 * The assistant's space: the ways into its scenes.
 */
public class BreenoGuideActivity extends SettingsScreenActivity {
    @Override
    protected int preferencesResId() {
        // Handed to ScreenFragment as its xml argument.
        return R.xml.settings_breeno_space;
    }
}
