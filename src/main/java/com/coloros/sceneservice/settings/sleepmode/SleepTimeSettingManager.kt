/*
 * Binds a sleep-time preference and a wake-up-time preference on a settings screen to user profile
 * data, and opens bottom-sheet panels to edit them. The init block picks personal or standard
 * preference keys from personalMode. When showPreference is true it sets this class as the click
 * listener; otherwise it removes both preferences from their category. When preferences are shown,
 * onResume registers a local broadcast receiver and refreshes once, and each later matching
 * broadcast refreshes again. A refresh reads the manual and learned profiles, then writes each
 * time into its preference, and a manual value wins over a learned one.
 */
package com.coloros.sceneservice.settings.sleepmode

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.Preference

import com.coloros.dataengine.sdk.beans.UserProfileInfo
import com.coloros.sceneservice.settings.base.FirstPanelFragment
import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.oplus.ointent.api.R

import lib.scene.base.app.BaseApplication
import lib.scene.base.app.thread.ExecutorUtil
import lib.scene.base.app.util.DoubleParser
import com.oplus.textintent.common.utils.LogUtil
import app.scene.common.base.util.ResUtil
import lib.scene.base.app.util.TimeFormatter
import lib.scene.data.engine.profile.UserProfileManager
import lib.widget.theme.color.ColorUtil

class SleepTimeSettingManager(
    mFragment: COUIPreferenceFragment,
    showPreference: Boolean,
    personalMode: Boolean
) : Preference.OnPreferenceClickListener {
    /**
     * The same receiver instance goes to both register and unregister, so unregistering removes
     * exactly what onResume added.
     */
    private val localReceiver = LocalReceiver()
    private val mFragment: COUIPreferenceFragment
    /**
     * Captured once in init from the fragment; while it is null, setTimePreference and
     * showTimePanel return without doing anything.
     */
    private var context: Context? = null
    private var sleepTimePreference: COUIPreference? = null
    private var wakeUpTimePreference: COUIPreference? = null
    /**
     * Stays 0 unless init resolves couiTintControlNormal from a non-null context.
     */
    private var tintColor = 0
    /**
     * One sheet is created lazily and reused for both panels.
     */
    private var bottomSheetFragment: COUIBottomSheetDialogFragment? = null
    /**
     * Built on the first click of its key and cached, so later clicks reuse the same panel.
     */
    private var sleepTimePanel: FirstPanelFragment? = null
    private var wakeUpPanel: FirstPanelFragment? = null
    /**
     * Both keys are assigned only in init and only when the fragment had a context, and
     * onPreferenceClick reads them.
     */
    private lateinit var mSleepTimeKey: String
    private lateinit var mWakeUpTimeKey: String
    private val showPreference: Boolean
    private val personalMode: Boolean

    /**
     * An inner class so that it can reach refreshTimeData on the enclosing manager.
     */
    internal inner class LocalReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshTimeData()
        }
    }

    /**
     * Does nothing when the preferences were removed in init.
     */
    fun onResume() {
        if (showPreference) {
            registerLocalReceiver()
            refreshTimeData()
        }
    }

    /**
     * Works in two steps: both profiles are read inside executeAsync, and the preference updates
     * are handed on through ExecutorUtil.execute. If either profile is missing, no preference is
     * changed.
     */
    private fun refreshTimeData() {
        ExecutorUtil.executeAsync {
            val manualProfileInfo: UserProfileInfo? =
                UserProfileManager.getInstance().getManualProfileInfo(false)
            val smartProfileInfo: UserProfileInfo? =
                UserProfileManager.getInstance().getSmartProfileInfo(false)
            // A missing learned profile aborts the refresh without logging, while a missing manual
            // profile is logged.
            if (smartProfileInfo == null) {
                return@executeAsync
            }
            if (manualProfileInfo == null) {
                LogUtil.d(TAG, "getTimeData: manualProfileInfo is null.")
                return@executeAsync
            }
            ExecutorUtil.execute {
                try {
                    // Checked inside the second step because the fragment may have been detached
                    // after the profiles were read.
                    if (!mFragment.isAdded) {
                        LogUtil.d(TAG, "getTimeData: fragment is not add.")
                        return@execute
                    }
                    // A manually set time wins; otherwise the learned time is shown.
                    var time = DoubleParser.parseDouble(
                        manualProfileInfo.getValueByKey(
                            "start_sleep_time"
                        ) as? String, -1.0
                    )
                    // -1.0 is the parse fallback and means "not set". For example, a manual value
                    // parsed as 23.5 is shown as manual, while an absent manual value falls
                    // through to the learned one.
                    if (time != -1.0) {
                        setTimePreference(sleepTimePreference, time, true)
                    } else {
                        time = DoubleParser.parseDouble(
                            smartProfileInfo.getValueByKey(
                                "start_sleep_time"
                            ) as? String, -1.0
                        )
                        setTimePreference(sleepTimePreference, time, false)
                    }
                    // The wake-up time is resolved on its own, so a manual sleep time can sit
                    // beside a learned wake-up time.
                    time = DoubleParser.parseDouble(
                        manualProfileInfo.getValueByKey(
                            "end_sleep_time"
                        ) as? String, -1.0
                    )
                    if (time != -1.0) {
                        setTimePreference(wakeUpTimePreference, time, true)
                    } else {
                        time = DoubleParser.parseDouble(
                            smartProfileInfo.getValueByKey(
                                "end_sleep_time"
                            ) as? String, -1.0
                        )
                        setTimePreference(wakeUpTimePreference, time, false)
                    }
                } catch (e: Throwable) {
                    LogUtil.e(TAG, "getTimeData e = $e")
                }
            }
        }
    }

    /**
     * Registered with the application context, so the registration is not tied to the fragment's
     * context. A failure is logged, not rethrown.
     */
    fun registerLocalReceiver() {
        try {
            val filter = IntentFilter()
            filter.addAction("com.coloros.sceneservice.ACTION_BROADCAST_GET_SLEEP_TIME")
            LocalBroadcastManager.getInstance(BaseApplication.getContext())
                .registerReceiver(localReceiver, filter)
        } catch (e: Exception) {
            LogUtil.e(TAG, "registerLocalReceiver: exception $e")
        }
    }

    fun unregisterLocalReceiver() {
        try {
            val instance = LocalBroadcastManager.getInstance(
                BaseApplication.getContext()
            )
            instance.unregisterReceiver(localReceiver)
        } catch (e: Exception) {
            LogUtil.e(TAG, "onDestroy: exception $e")
        }
    }

    /**
     * A manual time is shown as tinted text. A learned time of zero or more gets the tinted
     * "learned" suffix. A negative learned time shows the learning summary instead.
     */
    fun setTimePreference(
        preference: COUIPreference?,
        timeValue: Double,
        isManual: Boolean
    ) {
        LogUtil.d(TAG, "setTime(), isManual = $isManual")
        val context = context ?: return
        if (preference == null) {
            LogUtil.d(TAG, "setTime: preference is null.")
            return
        }
        // Both the summary and the assignment are cleared first, so text from an earlier state,
        // such as the learning summary, does not linger.
        preference.setSummary("")
        preference.assignment = ""
        // From refreshTimeData this branch is reached only when the manual value is not -1.0.
        if (isManual) {
            preference.assignment = ResUtil.applyColor(
                TimeFormatter.formatTime(timeValue),
                tintColor
            )
        } else {
            // A negative learned time means learning has not finished yet.
            if (timeValue >= 0) {
                preference.assignment = ResUtil.applyColor(
                    TimeFormatter.formatTime(timeValue) +
                            context.getString(R.string.intelligent_learned), tintColor
                )
            } else {
                preference.summary = context.getString(R.string.intelligent_learning)
            }
        }
    }

    /**
     * Needs a context and an attached activity. It dismisses any sheet already present, hands the
     * panel to the sheet through r, and shows the sheet again.
     */
    fun showTimePanel(panel: FirstPanelFragment?) {
        if (context == null) {
            LogUtil.d(TAG, "showTimePicker: context is null.")
            return
        }
        val activity = mFragment.activity
        if (activity == null) {
            LogUtil.d(TAG, "showTimePanel: activity is null.")
            return
        }
        // The instance is dismissed but not cleared, so after the first call the next check never
        // creates a new sheet, and the same object is shown again.
        if (bottomSheetFragment != null) {
            bottomSheetFragment!!.dismiss()
        }
        if (bottomSheetFragment == null) {
            bottomSheetFragment = COUIBottomSheetDialogFragment()
        }
        if (bottomSheetFragment != null) {
            bottomSheetFragment!!.r(panel)
        }
        // showNow commits synchronously; the isAdded check avoids adding a sheet that is already
        // attached.
        if (bottomSheetFragment != null && !bottomSheetFragment!!.isAdded) {
            bottomSheetFragment!!.showNow(activity.supportFragmentManager, TAG)
        }
        LogUtil.d(
            TAG, "fragment:isAdded=" + bottomSheetFragment?.isAdded
                    + ",isDetached=" + bottomSheetFragment?.isDetached +
                    ",,isRemoving=" + bottomSheetFragment?.isRemoving +
                    "isResume=" + bottomSheetFragment?.isResumed
        )
    }

    /**
     * A null preference or a null key becomes an empty key before the comparison. The method
     * returns true in every branch, so the click is always reported as handled.
     */
    override fun onPreferenceClick(preference: Preference?): Boolean {
        val key: String = if (preference != null) {
            if (preference.key != null) preference.key!! else ""
        } else {
            ""
        }
        ResUtil.resetCache()
        if (mSleepTimeKey == key) {
            val title = ResUtil.getString(R.string.sleep_time)
            if (sleepTimePanel == null) {
                // The panel is given the profile key it edits, which is the start or the end sleep
                // time.
                sleepTimePanel = SleepTimeSettingPanelFragment.newInstance(title, UserProfileManager.KEY_START_SLEEP_TIME)
            }
            sleepTimePanel?.let { showTimePanel(it) }
        } else if (mWakeUpTimeKey == key) {
            val title = ResUtil.getString(R.string.wake_up_time)
            if (wakeUpPanel == null) {
                wakeUpPanel = SleepTimeSettingPanelFragment.newInstance(title, UserProfileManager.KEY_END_SLEEP_TIME)
            }
            wakeUpPanel?.let { showTimePanel(it) }
        } else {
            LogUtil.d(TAG, "onPreferenceClick: unknown key = $key")
        }
        return true
    }

    companion object {
        private const val TAG = "SleepTimeSettingManager"
    }

    /**
     * Runs after the property initializers, so localReceiver already exists. Keys and preferences
     * are resolved only when the fragment has a context.
     */
    init {
        LogUtil.d(TAG, "init: mShowPreference = $showPreference")
        this.mFragment = mFragment
        this.showPreference = showPreference
        this.personalMode = personalMode
        context = mFragment.context
        if (context != null) {
            tintColor = ColorUtil.resolveAttrColor(context!!, R.attr.couiTintControlNormal)
            mSleepTimeKey = if (this.personalMode) {
                context!!.getString(R.string.key_personal_sleep_time)
            } else {
                context!!.getString(R.string.key_sleep_time)
            }
            mWakeUpTimeKey = if (this.personalMode) {
                context!!.getString(R.string.key_personal_wake_up_time)
            } else {
                context!!.getString(R.string.key_wake_up_time)
            }
            // findPreference returns null for a missing key, and the casts keep that null, which
            // later calls tolerate.
            sleepTimePreference = mFragment.findPreference<Preference>(mSleepTimeKey) as COUIPreference?
            wakeUpTimePreference = mFragment.findPreference<Preference>(mWakeUpTimeKey) as COUIPreference?
            if (showPreference) {
                sleepTimePreference?.onPreferenceClickListener = this
                wakeUpTimePreference?.onPreferenceClickListener = this
            } else {
                // Looks up the time group first and falls back to the sleep mode settings group.
                // If neither is a COUIPreferenceCategory, both preferences stay on screen.
                var preferenceGroup: COUIPreferenceCategory? =
                    mFragment.findPreference<Preference>(context!!.getString(R.string.key_time_group))
                        ?.let { preference -> preference as? COUIPreferenceCategory }
                if (preferenceGroup == null) {
                    preferenceGroup = mFragment.findPreference<Preference>(
                        context!!.getString(R.string.sleep_mode_setting_group)
                    )?.let { preference -> preference as? COUIPreferenceCategory }
                }
                preferenceGroup?.removePreference(sleepTimePreference)
                preferenceGroup?.removePreference(wakeUpTimePreference)
            }
        } else {
            LogUtil.d(TAG, "init: context is null.")
        }
    }
}
