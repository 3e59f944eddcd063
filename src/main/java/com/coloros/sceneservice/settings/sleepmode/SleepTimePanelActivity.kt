package com.coloros.sceneservice.settings.sleepmode

import com.coloros.sceneservice.settings.base.MaxHeightPanelFragment
import com.coloros.sceneservice.settings.base.TransparentActivity
import com.oplus.ointent.api.R
import lib.scene.data.engine.profile.UserProfileManager

/**
 * A transparent host that shows the sleep-time panel (or, with extra wake_up, the wake-up time
 * panel) as a sheet once the statement is agreed, and closes with the sheet.
 */
class SleepTimePanelActivity : TransparentActivity() {
    /**
     * The host opens the statement until it is agreed and closes if it is declined.
     */
    override fun requiresStatement(): Boolean = true

    override fun showPanel() {
        // A missing extra reads as false, which selects the sleep time.
        val wakeUp = intent.getBooleanExtra("wake_up", false)
        val panel = SleepTimeSettingPanelFragment.newInstance(
            getString(if (wakeUp) R.string.wake_up_time else R.string.sleep_time),
            if (wakeUp) UserProfileManager.KEY_END_SLEEP_TIME else UserProfileManager.KEY_START_SLEEP_TIME
        )
        // The tag lets the fragment manager find the sheet again.
        MaxHeightPanelFragment().apply { r(panel) }.show(supportFragmentManager, "sleep_time_panel")
    }
}
