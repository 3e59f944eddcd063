/*
 * Detects command-text ("kouling") tokens in text and sends each match either to intent
 * distribution or to an app-install prompt. init sets up logging, both detection SDKs and the
 * app-switch service, plus the platform initializer on Android R and later; this setup comes
 * before detect. detect runs on the Default dispatcher: it checks the blacklist, calls
 * OIntentApi.detect, then process serializes the results to JSON, parses a TextContent and
 * requests display data. On a success code it posts an event and runs TextEventHandler on IO. The
 * handler's callback forwards to passToIntentSdk only when a target app is installed, and
 * otherwise opens InstallAppDialogActivity. One TimingData object travels the whole path.
 */
package com.oplus.sceneservice.textintent.aidetect

import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.OIntent
import com.oplus.ointent.api.utils.IntentLog
import com.oplus.ointent.detect.OIntentApi
import com.oplus.sceneservice.textintent.appswitch.TextAppSwitchService
import com.oplus.sceneservice.textintent.panel.InstallAppDialogActivity
import com.oplus.textintent.common.bean.DisplayData
import com.oplus.textintent.common.bean.TextContent
import com.oplus.textintent.common.bean.TimingData
import com.oplus.textintent.common.utils.GsonUtil
import com.oplus.textintent.common.utils.PackageUtil
import com.oplus.textintent.detect.DataParseHandle
import com.oplus.textintent.detect.TextIntentDetect
import com.oplus.textintent.detect.callback.OnTextEvent
import com.oplus.textintent.network.domain.data.remote.dto.response.PlatformBeen
import com.oplus.textintent.network.domain.data.remote.dto.response.ServiceKouLingLinkVo
import com.oplus.textintent.common.utils.LogUtil
import lib.base.scene.core.util.TopComponentTracker
import lib.feature.scene.textintent.event.TextIntentEvent
import lib.feature.scene.textintent.handler.TextEventHandler
import lib.feature.scene.textintent.platform.PlatformInitializer
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object IntentSdkManager {
    private const val TAG = "IntentSdkManager"

    @JvmStatic
    fun init(context: Context) {
        IntentLog.init(LogUtil.isDebug())
        val isDebug = LogUtil.isDebug()
        LogUtil.debug(TAG, "IntentSdkManager, isDebug:$isDebug")
        TextIntentDetect.init(context, isDebug)
        OIntentApi.init(context, isDebug = isDebug)
        TextAppSwitchService.init()

        // PlatformInitializer is only set up on API 30 and later; older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PlatformInitializer.initialize(context)
        }
    }

    @JvmStatic
    fun detect(context: Context, text: String, isActivityEnter: Boolean) {
        // Each call starts its own coroutine and returns at once; nothing keeps or cancels the
        // job.
        CoroutineScope(Dispatchers.Default).launch {
            LogUtil.debug(TAG, "detect isActivityEnter: $isActivityEnter")
            val componentName = TopComponentTracker.getTopComponent()
            // The blacklist is bypassed when isActivityEnter is true or the top component is
            // unknown (null).
            if (componentName != null && !isActivityEnter && TextIntentDetect.isBlackApp(componentName.packageName)) {
                LogUtil.debug(TAG, "detect isBlackApp:" + componentName.packageName)
                return@launch
            }

            val startTime = System.currentTimeMillis()
            LogUtil.debug(TAG, "detect start: $startTime")
            // Only the TOKEN intent type is requested, under the "kouling" label, and the result
            // may be null.
            val detectResult = OIntentApi.detect(
                context,
                arrayOf(IntentType.TOKEN),
                "kouling",
                text
            )
            LogUtil.info(TAG,
                "origin:${text.length}, detectResult: ${detectResult?.size}"
            )
            val timing = TimingData()
            // Stores the detection time in ms under "detect". For example, a start of 1000 and an
            // end of 1250 records 250.
            timing.timings["detect"] = System.currentTimeMillis() - startTime
            process(context, text, isActivityEnter, detectResult, timing)
        }
    }

    @JvmStatic
    fun passToIntentSdk(
        context: Context,
        text: String?,
        jsonString: String,
        isActivityEnter: Boolean,
        timing: TimingData
    ) {
        LogUtil.debug(TAG, "passToIntentSdk, jsonString:$jsonString")
        // Timing reaches the distribution call as JSON in the "timingData" entry of the extra map.
        val mapInfo = hashMapOf("timingData" to GsonUtil.toJson(timing))
        TextIntentDetect.distributeData(context, text, jsonString, false, isActivityEnter, mapInfo)
    }

    @JvmStatic
    private fun process(
        context: Context,
        text: String?,
        isActivityEnter: Boolean,
        dataList: List<OIntent>?,
        timing: TimingData
    ) {
        // A null or empty result ends here, so no event is posted and no UI is shown.
        if (dataList.isNullOrEmpty()) {
            LogUtil.info(TAG, "parseTextIntentDetect, dataList is null or empty")
            return
        }

        val gson: Gson = GsonBuilder().create()
        // This JSON of the raw OIntent list is reused later as the payload for passToIntentSdk and
        // the install dialog.
        val jsonString: String = gson.toJson(dataList)

        val textContent = DataParseHandle.textContent(jsonString)
        if (textContent == null) {
            LogUtil.info(TAG, "parseTextIntentDetect, textContent is null")
            return
        }
        // Attaching the timing here lets everything downstream of obtainDisplayData read the
        // detection duration.
        textContent.timingData = timing
        TextIntentDetect.obtainDisplayData(context, text, textContent, object : OnTextEvent {
            override fun textIntent(code: Int, displayData: DisplayData?) {
                // Only -1 and 2 are treated as failures and just logged. Every other code, for
                // example 0 or 1, takes the success branch.
                when (code) {
                    -1 -> LogUtil.warn(
                        TAG,
                        "The text intent did not white list or switch close or server exception"
                    )

                    2 -> LogUtil.warn(
                        TAG,
                        "The command of network request error, data is null"
                    )

                    else -> {
                        LogUtil.debug(TAG, "success displayData:" + GsonUtil.toJson(displayData))
                        // The event is posted on the callback's thread before the handler work is
                        // started on IO.
                        EventBus.getDefault().post(TextIntentEvent(false))
                        CoroutineScope(Dispatchers.IO).launch {
                            handleTextEvent(
                                context,
                                text,
                                isActivityEnter,
                                displayData,
                                jsonString,
                                textContent,
                                timing
                            )
                        }
                    }
                }
            }
        }, isActivityEnter)
    }

    private fun checkAppInstalled(
        context: Context,
        jsonString: String?,
        isActivityEnter: Boolean,
        displayData: DisplayData?
    ): Boolean {
        val gson = Gson()
        // A missing link JSON makes fromJson return null, which reads as no app packages.
        val linkVo = gson.fromJson(displayData?.getLinkVoJson(), ServiceKouLingLinkVo::class.java)
        // A null link object, platform or package list all become an empty list here.
        val appPackages = linkVo?.getPlatform()?.getAppPackage() ?: emptyList()
        if (appPackages.isNullOrEmpty()) {
            LogUtil.info(TAG, "checkAppInstall, appPackages is null or empty")
            return false
        }

        // Any one installed package is enough, and the check stops at the first match.
        val isInstall = appPackages.any { PackageUtil.isInstalled(context, it) }

        if (!isInstall) {
            // When nothing is installed, the first listed package drives the dialog. The false
            // return then keeps passToIntentSdk from running.
            LogUtil.info(TAG, "checkAppInstall, isInstall appPackages: ${appPackages[0]}")
            startInstallAppDialog(
                context,
                appPackages[0],
                jsonString,
                isActivityEnter,
                linkVo.getPlatform()
            )
        }
        return isInstall
    }

    private fun handleTextEvent(
        context: Context,
        text: String?,
        isActivityEnter: Boolean,
        displayData: DisplayData?,
        jsonString: String,
        textContent: TextContent,
        timing: TimingData
    ) {
        val textEventHandler = TextEventHandler(context)
        // The lambda runs only if TextEventHandler invokes it. When it does, data is passed on
        // only when an app is installed.
        textEventHandler.handle(textContent, isActivityEnter, displayData, fun() {
            if (checkAppInstalled(context, jsonString, isActivityEnter, displayData)) {
                passToIntentSdk(context, text, jsonString, isActivityEnter, timing)
            }
        })
    }

    private fun startInstallAppDialog(
        context: Context,
        packageName: String,
        jsonString: String?,
        isActivityEnter: Boolean,
        platform: PlatformBeen?
    ) {
        // Carries the package name, the raw detection JSON, the entry flag, and the platform's app
        // name and icon; the last two may be null.
        val intent = Intent(context, InstallAppDialogActivity::class.java).apply {
            putExtra("package_name", packageName)
            putExtra("data_json", jsonString)
            putExtra("activity_enter", isActivityEnter)
            putExtra("app_name", platform?.getAppName())
            putExtra("download_icon", platform?.getDownloadIcon())
            // NEW_TASK is required to start an activity from a non-Activity context. CLEAR_TASK
            // also clears any existing task for the dialog before it opens.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        context.startActivity(intent)
    }
}
