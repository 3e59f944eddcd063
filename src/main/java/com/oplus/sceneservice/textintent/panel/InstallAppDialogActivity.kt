/*
 * Shows a transparent, full-screen activity that hosts an install-state panel for one package
 * named in the launching intent. onCreate reads the extras, builds a TextIntent holding just that
 * package, and creates the panel with a callback that records the time elapsed since onCreate and
 * passes the JSON extra to IntentSdkManager. An ad lookup runs on an IO coroutine, and its result
 * is handed to the panel on the main thread. The panel field links the two paths: dismissing the
 * panel clears it and finishes the activity.
 */
package com.oplus.sceneservice.textintent.panel

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import appstate.panel.ui.install.dialog.InstallAppStatePanel
import com.oplus.sceneservice.textintent.aidetect.IntentSdkManager
import com.oplus.sceneservice.textintent.viewmodel.InstallAppDialogViewModel
import com.oplus.textintent.common.bean.TimingData
import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.distribution.R
import com.oplus.textintent.distribution.bean.TextIntent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InstallAppDialogActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before getAndSendAdDataIfNeed runs, which reads it from the background
     * coroutine.
     */
    lateinit var viewModel: InstallAppDialogViewModel
        private set

    fun requireViewModel() = viewModel
    /**
     * Null after the panel is dismissed, so the ad result and onDestroy both skip it.
     */
    private var panel: InstallAppStatePanel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val startTime = System.currentTimeMillis()

        // Window features must be requested before any content is set, so the window setup comes
        // ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.navigationBarColor = Color.TRANSPARENT
        window.statusBarColor = Color.TRANSPARENT
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        super.onCreate(savedInstanceState)
        val packageName = intent.getStringExtra("package_name")
        val activityEnter = intent.getBooleanExtra("activity_enter", false)
        // A missing extra becomes an empty string, so the SDK call always gets a non-null JSON
        // value.
        val jsonString = intent.getStringExtra("data_json") ?: ""
        val appName = intent.getStringExtra("app_name")
        val downloadIcon = intent.getStringExtra("download_icon")

        val textIntent = createTextIntent(packageName)

        viewModel = ViewModelProvider(this).get(InstallAppDialogViewModel::class.java)
        val panel = InstallAppStatePanel(this, textIntent, appName, downloadIcon) {
            LogUtil.d(TAG, "jsonString:$jsonString, activityEnter:$activityEnter")

            //埋点
            val timingData = TimingData()
            val appInstallEndTime = System.currentTimeMillis()
            // Measured from the start of onCreate: onCreate at 1000 ms and the callback at 3500 ms
            // record 2500 under "singleAppInstall".
            val appInstallCostTime = appInstallEndTime - startTime
            timingData.timings["singleAppInstall"] = appInstallCostTime

            IntentSdkManager.passToIntentSdk(
                applicationContext,
                null,
                jsonString,
                activityEnter,
                timingData
            )
        }
        this.panel = panel
        // Started before show() so the lookup overlaps the panel's appearance.
        getAndSendAdDataIfNeed(this, textIntent)
        panel.show()
        // The listener is attached after show(), and dismissing the panel clears it, so a late ad
        // result reports nothing, and finishes the activity.
        panel.setOnDismissListener {
            this.panel = null
            finish()
        }

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onDestroy() {
        LogUtil.d(TAG, "onDestroy")
        // Dismisses the panel only if it is still held.
        panel?.dismiss()
        super.onDestroy()
    }


    fun getAndSendAdDataIfNeed(context: Context, textIntent: TextIntent) {
        // 获取广告信息，上报曝光
        LogUtil.d(TAG, "getAndSendAdDataIfNeed, the textIntents : $textIntent")
        CoroutineScope(Dispatchers.IO).launch {
            val startTime = System.currentTimeMillis()
            val resultDataList = mutableListOf<InstallAppDialogViewModel.ResultData>()

            // For an installed app no lookup runs, the list stays empty, and the panel still
            // receives it and may report exposure.
            if (!textIntent.isInstalled) {
                viewModel.getAdData(context, textIntent).run {
                    resultDataList.add(this)
                }
            }

            val costTime = System.currentTimeMillis() - startTime
            LogUtil.d(TAG, "get AD data cost time: $costTime ms")

            withContext(Dispatchers.Main) {
                // panel is assigned before this call, so it is set when the result returns unless
                // the panel has been dismissed.
                panel?.run {
                    appStates = resultDataList
                    // Exposure is reported only when the panel has a current package.
                    currentPackage?.run {
                        reportExposureLink(this)
                    }
                }
            }

        }
    }

    /**
     * Only the package name is set; every other field keeps its default.
     */
    fun createTextIntent(packageName: String?): TextIntent {
        val textIntent = TextIntent()
        textIntent.packageName = packageName

        return textIntent
    }


    companion object {
        private const val TAG = "InstallAppDialogActivity"
    }

}
