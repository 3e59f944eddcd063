/*
 * Builds each settings screen from a preference xml that a subclass supplies, hosting it in a
 * ScreenFragment placed over the window content. The activity passes the xml id and a times mode
 * to the fragment as arguments. The fragment inflates the xml and, for any mode other than
 * TIMES_NONE, creates a SleepTimeSettingManager that it resumes when the fragment resumes and
 * unregisters when it pauses.
 */
package com.coloros.sceneservice.settings;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.coloros.sceneservice.settings.sleepmode.SleepTimeSettingManager;
import com.garberex.appcompat.preference.COUIPreferenceFragment;

/**
 * A settings screen: shows its preference xml (the one the settings search indexes for it) under
 * the action bar. Screens with sleep and wake-up times bind them through SleepTimeSettingManager.
 */
public abstract class SettingsScreenActivity extends BaseActivity {
    public static final int TIMES_NONE = -1;
    public static final int TIMES_SLEEP_MODE = 0;
    public static final int TIMES_PERSONAL = 1;

    protected abstract int preferencesResId();

    protected int timesMode() {
        return TIMES_NONE;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            ScreenFragment fragment = new ScreenFragment();
            Bundle args = new Bundle();
            args.putInt("xml", preferencesResId());
            args.putInt("times", timesMode());
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean shouldHideActionBar() {
        return false;
    }

    public static class ScreenFragment extends COUIPreferenceFragment {
        private SleepTimeSettingManager timeManager;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(requireArguments().getInt("xml"), rootKey);
            int times = requireArguments().getInt("times", TIMES_NONE);
            if (times != TIMES_NONE) {
                // The last flag is true only for TIMES_PERSONAL, so TIMES_SLEEP_MODE and any other
                // value that is not TIMES_NONE get false.
                timeManager = new SleepTimeSettingManager(this, true, times == TIMES_PERSONAL);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            if (timeManager != null) {
                timeManager.onResume();
            }
        }

        @Override
        public void onPause() {
            if (timeManager != null) {
                timeManager.unregisterLocalReceiver();
            }
            super.onPause();
        }
    }
}
