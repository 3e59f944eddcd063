/*
 * Wraps a time picker in a panel. newInstance puts the profile key into the panel's arguments. The
 * content fragment reads a profile key to load the stored hours into the picker, and its menu
 * handler writes the picked time back through UserProfileManager. Times are kept as hours in text,
 * so 7.5 stands for 07:30.
 */
package com.coloros.sceneservice.settings.sleepmode

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coloros.sceneservice.settings.base.BasePanelFragment
import com.coloros.sceneservice.settings.base.FirstPanelFragment
import com.coloros.sceneservice.settings.personal.LocalTimePicker
import com.oplus.ointent.api.R
import lib.scene.base.app.util.DoubleParser
import lib.scene.base.app.util.TimeFormatter
import lib.scene.data.engine.profile.UserProfileManager

/**
 * The time panel of the sleep-mode screen: a time picker for one profile time (the sleep or the
 * wake-up time, by its profile key). Save stores the picked time as the manual one and tells the
 * screens to read the times again.
 */
class SleepTimeSettingPanelFragment : FirstPanelFragment() {
    override fun createContentFragment(): Fragment = TimeContentFragment()

    class TimeContentFragment : BasePanelFragment() {
        private var picker: LocalTimePicker? = null

        // Read on each access; without arguments, or without the key, the start-sleep key is used.
        private val profileKey: String
            get() = arguments?.getString(KEY_PROFILE) ?: UserProfileManager.KEY_START_SLEEP_TIME

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val manager = UserProfileManager.getInstance()
            // A manual value that is absent or not a String is passed as null. A negative result,
            // including the -1.0 fallback passed here, sends the lookup on to the smart profile.
            var hours = DoubleParser.parseDouble(manager.getManualProfileInfo(false).getValueByKey(profileKey) as? String, -1.0)
            if (hours < 0) {
                // If the smart value also cannot be used, 0.0 is the fallback and the picker shows
                // 00:00.
                hours = DoubleParser.parseDouble(manager.getSmartProfileInfo(false).getValueByKey(profileKey) as? String, 0.0)
            }
            // Negative values clamp to 0. For example, 7.5 hours gives 450 minutes, which is hour
            // 7 and minute 30. For 23.999, rounding gives 1440 minutes, and % 24 wraps that to
            // hour 0 and minute 0.
            val minutes = Math.round(hours.coerceAtLeast(0.0) * 60).toInt()
            return LocalTimePicker(requireContext(), null).also {
                it.setCurrentHour(minutes / 60 % 24)
                it.setCurrentMinute(minutes % 60)
                picker = it
            }
        }

        override fun onMenuItemClick(item: MenuItem): Boolean {
            // Before onCreateView has run there is no picker, and the click is reported as
            // unhandled.
            val picker = picker ?: return false
            if (item.itemId == R.id.menu_save) {
                val hours = TimeFormatter.toHours(picker.currentHour, picker.currentMinute)
                UserProfileManager.getInstance().updateProfile(true, profileKey, hours.toString())
                LocalBroadcastManager.getInstance(requireContext())
                    .sendBroadcast(Intent(ACTION_GET_SLEEP_TIME))
            }
            // With a picker present, any item, not only save, is reported as handled.
            return true
        }
    }

    companion object {
        const val KEY_PROFILE = "profile_key"
        const val ACTION_GET_SLEEP_TIME = "com.coloros.sceneservice.ACTION_BROADCAST_GET_SLEEP_TIME"

        /** A panel titled title that edits the profile time profileKey. */
        fun newInstance(title: String, profileKey: String): SleepTimeSettingPanelFragment {
            return SleepTimeSettingPanelFragment().apply {
                setTitle(title)
                // The safe call writes the key only when an arguments bundle already exists.
                arguments?.putString(KEY_PROFILE, profileKey)
            }
        }
    }
}
