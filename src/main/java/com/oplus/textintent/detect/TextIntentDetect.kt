/*
 * Parses text-intent data and dispatches it to the apps that can handle it. An incoming JSON
 * string becomes a TextContent, which may be enriched with timing data and the full original text.
 * It is then routed by its type, either through the fast-app wrapper (types 6, 7, 8) or through
 * parseActionData. The resulting TextIntent list goes to PilotIntent, and for type 17 a
 * click-tracking URL is reported afterwards. obtainDisplayData handles only type 17 and answers
 * through OnTextEvent with code 1 and data, or code 2 and null, while init prepares the network
 * and data-collection utilities and an optional log sink.
 */
package com.oplus.textintent.detect

import android.content.Context
import com.oplus.textintent.common.bean.DisplayData
import com.oplus.textintent.common.bean.TextContent
import com.oplus.textintent.common.bean.TimingData
import com.oplus.textintent.common.log.ITravelLog
import com.oplus.textintent.common.utils.GsonUtil
import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.common.utils.UrlUtils
import com.oplus.textintent.common.utils.UserDataCollectionUtilManager
import com.oplus.textintent.detect.callback.OnTextEvent
import com.oplus.textintent.detect.datasource.Repository
import com.oplus.textintent.detect.helper.CommandHandler
import com.oplus.textintent.detect.helper.FastAppHandler
import com.oplus.textintent.detect.helper.ScheduleHandler
import com.oplus.textintent.distribution.PilotIntent
import com.oplus.textintent.distribution.bean.ActionData
import com.oplus.textintent.distribution.bean.TextIntent
import com.oplus.textintent.network.domain.data.remote.dto.response.CpsTrackVO
import com.oplus.textintent.network.domain.data.remote.dto.response.ServiceKouLingLinkVo
import com.oplus.textintent.network.utils.NetworkModuleUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 用于意图识别
 */
internal object TextIntentDetect {
    private const val TAG = "TextIntentDetect"

    /** 黑名单app */
    private val blackApps = listOf(
        "com.xunlei.downloadprovider",
        "com.UCMobile",
        "com.android.launcher"
    )

    /**
     * 获取跟踪链接url
     */
    private fun getTrackLinkUrl(context: Context, data: DisplayData): String? {
        // The same link JSON is first checked as a type 17 ActionData to get an install flag, then
        // parsed for its show-event track URL. The result is null when the JSON is absent or
        // unparseable, or when it has no tracks.
        data.linkVoJson?.let {
            val isInstall = ActionData(17, it).intentCheck(context)
            GsonUtil.toBean(it, ServiceKouLingLinkVo::class.java)?.let { vo ->
                if (!vo.tracks.isNullOrEmpty()) {
                    return UrlUtils.replaceUrl(vo.getTrackUrl(CpsTrackVO.EVENT_TRACK_SHOW), isInstall)
                }
            }
        }
        return null
    }

    suspend fun parseActionData(context: Context, content: TextContent): ActionData? {
        // Runs on Dispatchers.Default. Type 5 goes to ScheduleHandler and 17 to CommandHandler,
        // while any other type wraps the raw content in an ActionData of the same type. The
        // handlers may return null, which the caller treats as nothing to dispatch.
        return withContext(Dispatchers.Default) {
            when (content.type) {
                5 -> ScheduleHandler.createActionData(context, content)
                17 -> CommandHandler.obtainActionData(context, content)
                else -> ActionData(content.type, content.content)
            }
        }
    }

    /**
     * 上传链接点击数据
     */
    private suspend fun trackLinkUrlReport(context: Context, textIntents: ArrayList<TextIntent>, data: ActionData) {
        // The ActionData text is treated as the link JSON. Reporting stops silently when it is
        // null or unparseable, or when it has no tracks.
        val linkVoJson = data.text ?: return
        val vo = GsonUtil.toBean(linkVoJson, ServiceKouLingLinkVo::class.java)
        if (vo == null || vo.tracks.isNullOrEmpty()) {
            return
        }

        //pilot 识别对应多个 textIntent 对象，找出 app 安装的，赋值给isArrive
        val installedIntents = ArrayList<TextIntent>()
        textIntents.forEach {
            if (it.isInstalled()) installedIntents.add(it)
        }
        // Only the first installed intent decides arrival. For example, with three intents where
        // the second and third are installed, the second one's arriveCheck is used; with none
        // installed, isArrive stays false.
        var isArrive = false
        if (installedIntents.isNotEmpty()) {
            isArrive = installedIntents.first().arriveCheck(context)
        }
        // A null URL ends the report, and the repository result is only logged, so a failed report
        // does not affect dispatch.
        val url = UrlUtils.replaceUrl(vo.getTrackUrl(CpsTrackVO.EVENT_TRACK_CLICK), isArrive) ?: return
        val result: Boolean? = Repository.tracksLinkUrlReport(url)
        LogUtil.d(TAG, "trackLinkUrlReport, click isSuccess:$result")

    }

    /**
     * 根据 content 内容解析，并实现具体的点击分发逻辑，该回调触发表明意图识别并实现了相关流程
     */
    fun distributeData(context: Context, textContent: TextContent) {
        // Each call starts a new coroutine scope that the caller cannot cancel, so this method
        // returns before dispatch finishes.
        CoroutineScope(Dispatchers.Default).launch {
            val isSchemeProtocolWrap = when (textContent.type) {//需要包装的
                6, 7, 8 -> true
                else -> false
            }

            // The fast-app path passes the parsed result to pilot as a single argument. The other
            // path passes the ActionData type as the dispatch key along with the intent list.
            when (isSchemeProtocolWrap) {
                true -> {
                    val actionData = FastAppHandler.getFastAppActionData(context, textContent)
                    actionData?.parse(context)?.let {
                        PilotIntent(context).pilot(it)
                    }
                }
                else -> {
                    val actionData = parseActionData(context, textContent)
                    actionData?.let {
                        val textIntents = it.parse(context)
                        val dispatchKey = it.type
                        PilotIntent(context).pilot(dispatchKey, textIntents)
                        // Tracking runs after pilot and only for type 17, reusing the same intent
                        // list to find installed apps.
                        if (textContent.type == 17) {
                            trackLinkUrlReport(context, textIntents, it)
                        }
                    }
                }
            }
        }
    }

    /**
     * isDev is forwarded only to NetworkModuleUtil, and the travel logger is replaced only when
     * logEntity is non-null.
     */
    fun init(context: Context, isDev: Boolean = false, logEntity: ITravelLog? = null) {
        LogUtil.d(TAG, "init context: $context, devMode: $isDev")
        e.k.l.b.a.c(context)
        NetworkModuleUtil.init(context, isDev)
        UserDataCollectionUtilManager.init(context)
        logEntity?.let {
            LogUtil.setTravel(it)
        }
    }

    fun isBlackApp(app: String): Boolean {
        // Exact list membership, so package names that merely share a prefix are not blocked.
        return app in blackApps
    }

    /**
     * 从textcontent获取actiondata，actiondata中包含了展示信息
     */
    fun obtainDisplayData(
        context: Context,
        text: String?,
        textContent: TextContent,
        textCallback: OnTextEvent,
        isActivityEnter: Boolean = false
    ) {
        //目前仅支持口令，其余暂不支持。
        if (textContent.type != 17) {
            // Other types return before any coroutine is launched, so textCallback is never
            // invoked for them.
            return
        }
        LogUtil.d(
            TAG,
            "obtainDisplayData: type:${textContent.type} isActivityEnter: $isActivityEnter "
        )
        CoroutineScope(Dispatchers.Default).launch {

            //平台为 11 时用完整文本替换口令内容
            text?.takeIf { it.isNotEmpty() }?.let {
                textContent.commandData?.takeIf {
                    it.platform == 11
                }?.run {
                    textContent.content = text
                }
            }

            val data = CommandHandler.obtainDisplayData(context, textContent)
            if (data != null) {
                // traceUrl is attached before the callback, so receivers of code 1 already see it.
                data.traceUrl = getTrackLinkUrl(context, data)
                textCallback.textIntent(1, data)
            } else {
                textCallback.textIntent(2, null)
            }

        }
    }

    /**
     * 根据文本和类型进行分发
     */
    fun distributeData(
        context: Context,
        text: String?,
        jsonString: String,
        isNeedPrompts: Boolean,
        isActivityEnter: Boolean = false,
        expand: Map<String, Any>? = null
    ) {
        LogUtil.d(TAG, "distributeData: isNeedPrompts: $isNeedPrompts, isActivityEnter: $isActivityEnter")
        // JSON that does not parse into a TextContent ends the call with no dispatch and no
        // collection.
        DataParseHandle.textContent(jsonString)?.let { textContent ->

            runCatching {
                expand?.let { map ->
                    if (map["timingData"] != null) {
                        // Failures here are caught and logged below, so the dispatch still runs.
                        val timingDataJson = map["timingData"] as String
                        // A timingData value that is not a String makes the cast throw, which
                        // leaves timingData unchanged.
                        textContent.timingData = GsonUtil.toBean(timingDataJson, TimingData::class.java)
                    }
                }
            }.onFailure {
                LogUtil.e(TAG, "expand parse failed: ${it.message}")
            }

            //口令且平台为 11 时用完整文本替换口令内容
            text?.takeIf { it.isNotEmpty() }?.let { _ ->
                if (textContent.type != 17) {
                    // This overload accepts every type, so the type 17 check here only skips the
                    // text replacement; dispatch still happens.
                    return@let
                }
                textContent.commandData?.takeIf {
                    it.platform == 11
                }?.run {
                    textContent.content = text
                }
            }

            // The flag is set before dispatch so the launched coroutine sees it. Because dispatch
            // is asynchronous, the collection calls below may run before it completes.
            textContent.appSwitchTag = isActivityEnter
            distributeData(context, textContent)
            UserDataCollectionUtilManager.clickH5Tag = isActivityEnter
            if (!isNeedPrompts) {
                // The platform is converted with toString, so a missing commandData is sent as the
                // string "null".
                UserDataCollectionUtilManager.clickCardCollection(
                    context,
                    UserDataCollectionUtilManager.cardType, textContent.commandData?.platform.toString()
                )
            } else {
                // When prompts are needed, no card click is recorded here; only the show tag is
                // set.
                UserDataCollectionUtilManager.showH5Tag = isActivityEnter
            }
        }
    }
}
