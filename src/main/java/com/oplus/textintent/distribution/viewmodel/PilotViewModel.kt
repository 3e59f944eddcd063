/*
 * Fetches ad data for the package named in a text intent, turns it into exposure, click and
 * download tracking links plus a download token, and later sends those links as reports. getAdData
 * must run before any send method, because it sets networkType, which getReplaceUrl reads; reading
 * the lateinit field earlier throws. getAdData collects the ad-data flow and keeps the result of
 * the last emission. Each send method launches a detached coroutine on the IO dispatcher that
 * reports its URLs one after another through the shared lazy AdLinksReport.
 */
package com.oplus.textintent.distribution.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.distribution.bean.TextIntent
import com.oplus.textintent.network.common.Resource
import com.oplus.textintent.network.domain.data.remote.dto.response.AdvertisingResponseData
import com.oplus.textintent.network.domain.data.remote.dto.response.Track
import com.oplus.textintent.network.domain.datacase.AdLinksReport
import com.oplus.textintent.network.domain.datacase.GetAdDataCase
import com.oplus.textintent.network.utils.NetworkUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PilotViewModel : ViewModel() {
    companion object {
        const val TAG = "PilotViewModel"
        /**
         * Placeholder tokens that getReplaceUrl substitutes in tracking URLs; the backslash keeps
         * each dollar sign literal instead of starting a string template.
         */
        private const val PARAM_NET_TYPE = "\$nt\$"
        private const val PARAM_CLIENT_TIME = "\$t\$"
        private const val PARAM_USER_AGENT = "\$ua\$"
    }

    private val getAdDataCase by lazy {
        GetAdDataCase()
    }
    private val adLinksReport by lazy {
        AdLinksReport()
    }
    /**
     * Overwritten on every getAdData call and read by getReplaceUrl, so reports use the network
     * type from the most recent fetch.
     */
    private lateinit var networkType: String

    private fun convertAdTrackLinkAndDownloadTokenData(
        context: Context?,
        packageName: String?,
        data: AdvertisingResponseData?
    ): AdTrackLinkAndDownloadTokenData? {
        if (context == null || data == null) {
            LogUtil.d(TAG, "context or responseData is null")
            return null
        }
        LogUtil.d(TAG, "responseData = $data")
        // Only the ads of the first entry in posMap are used; ads under any other position are
        // ignored.
        val adDatas = data.data?.posMap?.values?.firstOrNull()?.ads
        if (adDatas.isNullOrEmpty()) {
            LogUtil.d(TAG, "AD array size is ${adDatas?.size}, return null ")
            return null
        }
        val exposureLinks = arrayListOf<String>()
        val clickLinks = arrayListOf<String>()
        val downloadLinks = arrayListOf<String>()
        var downloadToken = ""
        LogUtil.d(TAG, "AD list size = ${adDatas.size}")
        adDatas.forEach {
            // Only ads whose pkg equals a non-empty packageName contribute. Links from every
            // matching ad accumulate, but the download token is overwritten, so the last match
            // wins. With no match the result still returns, with empty lists and an empty token.
            if (it.pkg == packageName && !packageName.isNullOrEmpty()) {
                downloadToken = it.downloadToken ?: ""
                it.tracks?.forEach { track ->
                    // 1: exposure, 2: click, 3: download
                    when (track.eventType) {
                        1 -> exposureLinks.addAll(getLinksFromTrack(track))
                        2 -> clickLinks.addAll(getLinksFromTrack(track))
                        3 -> downloadLinks.addAll(getLinksFromTrack(track))
                    }
                }
            }
        }
        return AdTrackLinkAndDownloadTokenData(
            packageName = packageName,
            downloadToken = downloadToken,
            exposureLinks = exposureLinks,
            clickLinks = clickLinks,
            downloadLinks = downloadLinks
        )
    }

    /**
     * All three event types copy the track's urls the same way; any other eventType, or null urls,
     * gives an empty list.
     */
    private fun getLinksFromTrack(track: Track): ArrayList<String> {
        val links = arrayListOf<String>()
        when (track.eventType) {
            1 -> {
                track.urls?.let {
                    links.addAll(it)
                }
            }

            2 -> {
                track.urls?.let {
                    links.addAll(it)
                }
            }

            3 -> {
                track.urls?.let {
                    links.addAll(it)
                }
            }
        }
        return links
    }

    /**
     * 替换url中的变量参数
     * 目前支持3个：客户端时间戳{@link PARAM_CLIENT_TIME}、网络类型{@link PARAM_NET_TYPE}、用户代理{@link PARAM_USER_AGENT}
     */
    private fun getReplaceUrl(url: String): String {
        // Each replace covers every occurrence of its token. The time is taken per call, so URLs
        // sent in sequence get different timestamps, and the user-agent token is always removed
        // rather than filled.
        return url.replace(PARAM_NET_TYPE, networkType)
            .replace(PARAM_CLIENT_TIME, System.currentTimeMillis().toString())
            .replace(PARAM_USER_AGENT, "")
    }

    private suspend fun sendAdLinksReport(url: String) {
        val replaceUrl = getReplaceUrl(url)
        // collect suspends until the report flow completes, so the next URL in a batch waits for
        // this one. A failed report is only logged and not retried.
        adLinksReport(replaceUrl).collect {
            when (it) {
                is Resource.Success -> {
                    LogUtil.d(TAG, "sendAdLinksReport Success, result = ${it.data} ")
                }

                else -> {
                    LogUtil.d(TAG, "sendAdLinksReport not Success, message = ${it.message}")
                }
            }
        }
    }

    suspend fun getAdData(
        context: Context?,
        intent: TextIntent?
    ): ResultData {
        val packageName = intent?.packageName ?: ""
        networkType = NetworkUtil.getNetWorkType(context)
        // Starting as an error makes an empty flow return isError true. A Success whose data
        // cannot be converted still yields isError false with null data.
        var result = ResultData(isError = true, data = null)
        getAdDataCase.invoke(packageName).collect {
            LogUtil.d(TAG, "getAdDataCase, networkType = $networkType")
            result = when (it) {
                is Resource.Success -> {
                    ResultData(
                        isError = false,
                        data = convertAdTrackLinkAndDownloadTokenData(context, packageName, it.data)
                    )
                }

                else -> {
                    ResultData(isError = true, data = null)
                }
            }
        }
        return result
    }

    fun sendClickLinkReport(clickLinkUrls: List<String>) {
        // The scope is created per call and not tied to the ViewModel, so these reports keep
        // running after the ViewModel is cleared.
        CoroutineScope(Dispatchers.IO).launch {
            LogUtil.d(TAG, "sendClickLinkReport, urls.size = ${clickLinkUrls.size}")
            clickLinkUrls.forEach {
                sendAdLinksReport(it)
            }
        }
    }

    fun sendDownloadLinkReport(downloadLinkUrls: List<String>) {
        CoroutineScope(Dispatchers.IO).launch {
            LogUtil.d(TAG, "sendDownloadLinkReport, urls.size = ${downloadLinkUrls.size}")
            downloadLinkUrls.forEach {
                sendAdLinksReport(it)
            }
        }
    }

    fun sendExposureLinkReport(exposureLinkUrls: List<String>) {
        LogUtil.d(TAG, "sendExposureLinkReport, urls.size = ${exposureLinkUrls.size} ")
        CoroutineScope(Dispatchers.IO).launch {
            exposureLinkUrls.forEach {
                sendAdLinksReport(it)
            }
        }
    }

    /**
     * Both fields are mutable vars, so a caller can change a result after getAdData returns it.
     */
    data class ResultData(var isError: Boolean, var data: AdTrackLinkAndDownloadTokenData?)
}
