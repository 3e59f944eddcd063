/*
 * Shows the personal information preference screen and selects TIMES_PERSONAL, so the base
 * screen's fragment binds the sleep and wake-up times with the personal flag set.
 */
package com.coloros.sceneservice.settings.personal;

import com.oplus.ointent.api.R;
import com.coloros.sceneservice.settings.SettingsScreenActivity;

/**
 * Personal information: the person's own sleep and wake-up times.
 */
public class PersonalInformationActivity extends SettingsScreenActivity {
    @Override
    protected int preferencesResId() {
        return R.xml.settings_personal_information;
    }

    @Override
    protected int timesMode() {
        return SettingsScreenActivity.TIMES_PERSONAL;
    }
}
