package com.coloros.sceneservice.settings.sleepmode;

import com.oplus.ointent.api.R;
import com.coloros.sceneservice.settings.SettingsScreenActivity;

/**
 * Sleep mode: its switches and the sleep and wake-up times.
 */
public class BreenoSleepModeActivity extends SettingsScreenActivity {
    @Override
    protected int preferencesResId() {
        return R.xml.settings_sleep_mode;
    }

    @Override
    protected int timesMode() {
        // Makes ScreenFragment bind the sleep-mode sleep and wake-up times.
        return SettingsScreenActivity.TIMES_SLEEP_MODE;
    }
}
