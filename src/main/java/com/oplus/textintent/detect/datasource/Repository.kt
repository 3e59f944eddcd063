/*
 * Builds a command-link result for a piece of text, adjusts it by platform code, records timing,
 * and reports a tracking link. One shared NetWorkManager does the first lookup, the tracking
 * report and the fast deeplink lookup. obtainKouLingData runs on the IO dispatcher and may call
 * GetGifShowDeepLink a second time. It then stores the elapsed time in the content's timing map
 * and attaches the content to the result.
 */
package com.oplus.textintent.detect.datasource

import android.content.Context

import com.oplus.textintent.common.bean.TextContent
import com.oplus.textintent.common.utils.Constant
import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.common.utils.PackageUtil
import com.oplus.textintent.common.utils.UrlUtils
import com.oplus.textintent.detect.NetWorkManager
import com.oplus.textintent.distribution.utils.IntentHandle
import com.oplus.textintent.network.common.Resource
import com.oplus.textintent.network.domain.data.remote.dto.request.IntentServiceType
import com.oplus.textintent.network.domain.data.remote.dto.response.CpsTrackVO
import com.oplus.textintent.network.domain.data.remote.dto.response.ServiceKouLingLinkVo
import com.oplus.textintent.network.domain.datacase.GetGifShowDeepLink

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object Repository {
    private val TAG: String = "Repository"
    /**
     * This single instance serves every network call made through this object.
     */
    private val netWorkManager: NetWorkManager = NetWorkManager() // 创建实例


    suspend fun obtainKouLingData(context: Context, data: TextContent): ServiceKouLingLinkVo? {
        val start = System.currentTimeMillis()
        LogUtil.d(TAG, "obtainKouLingData start:$start")
        return withContext(Dispatchers.IO) {
            // Without command data, nothing is requested and null is returned.
            val channelData = data.commandData ?: return@withContext null
            var result = netWorkManager.obtainKouLingData(data)
            // The platform code comes from the request's command data, not from the response.
            // Codes other than 11, 3 and 12 keep the server result unchanged.
            when (channelData.platform) {
                11 -> {
                    result = processAliToken(data, result)
                }
                3, 12 -> {
                    if (result?.deeplink.isNullOrEmpty()) {
                        // This may turn a non-null result into null when the text holds no URL.
                        result = processKuaiShou(context, data, result)
                    }
                }
                else -> {}
            }
            // With no result, neither the timing nor the tracking report happens.
            result ?: return@withContext null
            // The timer starts before the switch to IO and covers any second lookup. For example,
            // a start of 1000 ms and a finish of 1350 ms give 350.
            val consumeTime = System.currentTimeMillis() - start
            //recode
            data.timingData?.timings?.put("obtainKoulingData", consumeTime)
            val segTime = data.timingData?.commitInfo
            //upload
            result.textContent = data
            LogUtil.d(TAG, "obtainKouLingData segTime:$segTime,and upload")
            val trackLink = result.getTrackUrl(CpsTrackVO.EVENT_TRACK_RESULT, consumeTime, segTime)
            // The result is returned whether or not a report is sent, and the report's Boolean is
            // ignored.
            if (trackLink == null) {
                return@withContext result
            }
            tracksLinkUrlReport(trackLink)
            return@withContext result
        }
    }

    private suspend fun processKuaiShou(
        context: Context,
        data: TextContent,
        result: ServiceKouLingLinkVo?
    ): ServiceKouLingLinkVo? {
        // The short link is taken from the raw text. If none is found, the network result is
        // dropped.
        val shortUrl = UrlUtils.obtainUrl(data.content)
        if (shortUrl.isNullOrEmpty()) {
            return null
        }
        val fromNet = fromNetCheck(context)
        LogUtil.d(TAG, "processKuaiShou fromNet:$fromNet, shortUrl:$shortUrl")
       return if (fromNet) {
            // collect suspends until the flow completes. A Success with null data, or an Error,
            // leaves deeplink as it was.
            GetGifShowDeepLink().invoke(shortUrl).collect { res ->
                if (res is Resource.Success) {
                    res.data?.let { deeplink ->
                        result?.deeplink = deeplink
                        result?.platform?.eventType = 2
                    }
                } else if (res is Resource.Error) {
                    LogUtil.e(
                        TAG,
                        "processKuaiShou, getGifShowDeepLink Error message = ${res.message}"
                    )
                }
            }
            result
        } else {
            // No network call is made; the short link itself becomes the deeplink.
            result?.deeplink = shortUrl
            result?.platform?.eventType = 1
            result
        }
    }

    private fun processAliToken(
        data: TextContent,
        result: ServiceKouLingLinkVo?
    ): ServiceKouLingLinkVo? {
        result?.let {
            // A null result stays null, so there is nothing to overwrite.
            it.deeplink = data.content
        }
        return result
    }

    // true: 通过网络解析短链的 deeplink
    // false: 已安装支持的快手应用，直接使用短链
    private fun fromNetCheck(context: Context): Boolean {
        // An empty package list yields true. The first package that is installed and supported
        // ends the loop.
        val packages = Constant.KuaiShou.app
        for (pkg in packages) {
            if (PackageUtil.isInstalled(context, pkg) && IntentHandle.checkGifShowSupport(context, pkg)) {
                return false
            }
        }
        return true
    }

    suspend fun tracksLinkUrlReport(url: String): Boolean? {
        return netWorkManager.cpsTrackLinkUrlReport(url)
    }

    /**
     * This makes no dispatcher switch here, so the call runs on the caller's context.
     */
    suspend fun obtainDeepLinkFast(@IntentServiceType type: String, content: TextContent): String? {
        return netWorkManager.obtainDeepLinkFast(type, content)
    }

}
