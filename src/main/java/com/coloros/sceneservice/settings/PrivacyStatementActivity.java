package com.coloros.sceneservice.settings;

import com.oplus.ointent.api.R;

/**
 * The privacy statement entry: opens the statement page.
 */
public class PrivacyStatementActivity extends SettingsScreenActivity {
    @Override
    protected int preferencesResId() {
        // Handed to ScreenFragment as its xml argument.
        return R.xml.settings_privacy_statement;
    }
}
