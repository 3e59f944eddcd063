/*
 * Turns a typed text snippet into a list of TextIntent candidates that can open an app for it.
 * parse switches on type and hands the text to a matching data class whose parseIntent builds the
 * intent. Most types add one candidate. Address and media types can add several. Command text adds
 * at most one, chosen from per-package candidates with installed apps first. intentCheck runs
 * parse and tests whether the first installed candidate can be reached.
 */
package com.oplus.textintent.distribution.bean

import android.content.Context
import androidx.annotation.Keep
import com.oplus.textintent.common.bean.ScheduleData
import com.oplus.textintent.common.utils.GsonUtil
import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.common.utils.PackageUtil
import com.oplus.textintent.distribution.FavoriteSelectHandle
import com.oplus.textintent.distribution.utils.IntentHandle
import com.oplus.textintent.network.domain.data.remote.dto.response.ServiceKouLingLinkVo
import org.json.JSONObject

/**
 * Keep stops code shrinking from removing or renaming this class and its members, so lookups by
 * name still find type and text.
 */
@Keep
class ActionData(
    var type: Int,
    var text: String? = null
) {

    companion object {
        private const val TAG = "ActionData"
        /**
         * JSON key holding the link inside type 14 text.
         */
        private const val PARSE_KEY_DP_LINK = "deeplink"
    }

    /**
     * 检查第一个已安装的意图是否可达
     */
    fun intentCheck(context: Context): Boolean {
        // Every candidate is built, but only the first installed one goes through arriveCheck. An
        // empty list, or a list with nothing installed, returns false.
        val intentData = parse(context)
        val installedList = intentData.filter { it.isInstalled() }
        return if (installedList.isNotEmpty()) {
            installedList.first().arriveCheck(context)
        } else {
            false
        }
    }

    /**
     * 解析ActionData
     */
    fun parse(context: Context): ArrayList<TextIntent> {
        // Stays empty when text is null or when type has no branch below.
        val requestList = arrayListOf<TextIntent>()
        text?.let { txt ->
            LogUtil.d(TAG, "parse type:$type")
            when (type) {
                0 -> {
                    requestList.add(PhoneData(txt).parseIntent(context))
                }

                1 -> {
                    requestList.add(EmailData(txt).parseIntent(context))
                }

                4 -> {
                    // Can add one intent or one per map type; see parseAddress.
                    requestList.addAll(parseAddress(context, txt))
                }

                5 -> {
                    // Text is schedule JSON. If it converts to null, nothing is added for this
                    // type.
                    val scheduleData = GsonUtil.toBean(txt, ScheduleData::class.java)
                    scheduleData?.let {
                        val startTime = it.startTime
                        val endTime = it.endTime
                        val location = it.address
                        val title = it.title

                        requestList.add(
                            CalendarData(
                                startTime,
                                endTime,
                                location,
                                title
                            ).parseIntent(context)
                        )
                    }
                }
                // Types 6, 7 and 8, like type 2 below, are all handled by SchemeData.
                6,
                7,
                8 -> {
                    //由于其逻辑重叠，因此将其合并起来处理
                    requestList.add(SchemeData(txt).parseIntent(context))
                }
                2 -> {
                    requestList.add(SchemeData(txt).parseIntent(context))
                }
                3 -> {
                    requestList.add(BookData(txt).parseIntent(context))
                }
                14 -> {
                    // A bad JSON string or a missing deeplink key throws inside runCatching. The
                    // error is discarded, so this type adds nothing instead of failing the whole
                    // parse.
                    runCatching {
                        val cloudJson = JSONObject(txt)
                        val deeplink = cloudJson.getString(PARSE_KEY_DP_LINK)
                        requestList.add(BaiduCloudData(deeplink).parseIntent(context))
                    }
                }
                17 -> {
                    // parseCommand returns null when it built no candidate, and then nothing is
                    // added.
                    parseCommand(context, txt)?.let { requestList.add(it) }
                }
                15 -> {
                    val intent = TranslateData(txt).parseIntent(context)
                    // Translate and calculator intents are kept only when support is true.
                    if (intent.support) {
                        requestList.add(intent)
                    }
                }
                21 -> {
                    val convertData = GsonUtil.toBean(txt, ConvertData::class.java)
                    convertData?.let { result ->
                        val intent = CalculatorData(result).parseIntent(context)
                        if (intent.support) {
                            requestList.add(intent)
                        }
                    }
                }
                16 -> {
                    // Adds a music intent and, if VideoData yields one, a video intent.
                    requestList.addAll(parseMedia(context, txt))
                }
                25 -> {
                    requestList.add(AddressCarData(txt).parseIntent(context))
                }
                else -> {
                    // nothing
                }
            }
        }
        return requestList
    }

    override fun toString(): String {
        return "{type:$type, text:$text}"
    }

    private fun parseAddress(context: Context, txt: String): List<TextIntent> {
        val list = arrayListOf<TextIntent>()
        // Reads the saved map favourite and resolves it to a MapType. If it resolves and its
        // package is installed, only that map gets an intent.
        val mapType = FavoriteSelectHandle.getMapFavorite(context)
        val item = MapType.getMapType(mapType)
        // A favourite that doesn't resolve, or whose app is no longer installed, is cleared. One
        // intent is then built for each MapType value in declaration order.
        if (item == null || !PackageUtil.isInstalled(context, item.pkg)) {
            FavoriteSelectHandle.clearMapFavorite(context)
            MapType.values().forEach {
                val data = MapData(it, txt)
                list.add(data.parseIntent(context))
            }
        } else {
            val data = MapData(item, txt)
            list.add(data.parseIntent(context))
        }
        return list
    }

    private fun parseMedia(context: Context, txt: String): List<TextIntent> {
        val list = arrayListOf<TextIntent>()
        // 10: 音乐, 11: 视频
        for (mediaAction in intArrayOf(10, 11)) {
            when (mediaAction) {
                10 -> {
                    val data = MusicData(txt)
                    list.add(data.parseIntent(context))
                }

                11 -> {
                    val data = VideoData(txt)
                    // VideoData can return null, so the list holds one or two items.
                    data.parseIntent(context)?.let { list.add(it) }
                }
            }
        }
        return list
    }

    private fun parseCommand(context: Context, txt: String): TextIntent? {
        val intentList = arrayListOf<TextIntent>()
        // Any exception in this block is logged in onFailure. intentList keeps whatever was added
        // before the failure.
        runCatching {
            val kouLingLink = GsonUtil.toBean(txt, ServiceKouLingLinkVo::class.java)
            kouLingLink?.let { serviceKouLingLinkVo ->
                if (serviceKouLingLinkVo.platform?.isDeepLink() == true) {
                    // 为平台的每个应用包名生成deeplink跳转
                    val jsonObj = JSONObject(txt)
                    // Deep-link platforms read the raw deeplink field straight from the JSON. One
                    // DeepLinkData is built per app package, all sharing the same link, icon and
                    // app name.
                    val dpl = jsonObj.getString("deeplink")
                    LogUtil.d(TAG, "parse, dpl:${dpl}")
                    // A null package list gives no candidates.
                    for (app in serviceKouLingLinkVo.platform?.appPackage ?: arrayListOf()) {
                        val data = DeepLinkData(
                            dpl,
                            app,
                            serviceKouLingLinkVo.platform?.downloadIcon,
                            serviceKouLingLinkVo.platform?.appName
                        )
                        val intentData = data.parseIntent(context)
                        intentList.add(intentData)
                    }
                } else {
                    val url = serviceKouLingLinkVo.deeplink
                    val type = serviceKouLingLinkVo.platform?.type
                    val pkgList = serviceKouLingLinkVo.platform?.appPackage
                    // Types 3 and 12 need a non-null url and give one intent built through
                    // IntentHandle. Type 11 needs both url and a package list and gives one intent
                    // per package. Other types add nothing.
                    if (type == 3 || type == 12) {
                        url?.let {
                            // 快手口令
                            val gifShowIntent = IntentHandle.getGifShowIntent(context, it)
                            LogUtil.d(TAG, "parse, kuaishou url:${it}, igs: $gifShowIntent")
                            intentList.add(IntentData(gifShowIntent).parseIntent(context))
                        }
                    } else if (url != null && type == 11 && pkgList != null) {

                        for (app in pkgList) {
                            intentList.add(
                                AliTokenData(
                                    url,
                                    app,
                                    serviceKouLingLinkVo.platform?.downloadIcon,
                                    serviceKouLingLinkVo.platform?.appName
                                ).parseIntent(context)
                            )
                        }
                    }
                }
            }
        }.onFailure { e ->
            LogUtil.e(TAG, "parseCommand failed: ${e.message}")
        }
        // 优先返回已安装应用的意图
        val availableIntent = intentList.filter { it.isInstalled() }
        // For example, candidates [A not installed, B installed] return B. With none installed, A
        // is returned. An empty list returns null.
        return when {
            availableIntent.isNotEmpty() -> availableIntent.first()
            intentList.isNotEmpty() -> intentList.first()
            else -> null
        }
    }
}
