/*
 * Shows the open-source licence screen by handing its preference xml to the shared settings screen
 * base.
 */
package com.coloros.sceneservice.settings.about;

import com.oplus.ointent.api.R;
import com.coloros.sceneservice.settings.SettingsScreenActivity;

/**
 * The open-source licences the app uses.
 */
public class OpenSourceLicenseActivity extends SettingsScreenActivity {
    @Override
    protected int preferencesResId() {
        return R.xml.settings_open_source_license;
    }
}
