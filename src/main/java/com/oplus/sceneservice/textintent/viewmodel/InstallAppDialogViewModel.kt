/*
 * Fetches ad data for the package named by a text intent and sends the ad's tracking URLs.
 * getAdData stores the current network type, collects the GetAdDataCase flow and turns a
 * successful response into an AdResult through buildAdResult. buildAdResult keeps only the ads
 * whose pkg equals the requested package and sorts their track URLs into exposure, click and
 * download lists by event type. The send*LinkReport methods each launch a coroutine on the main
 * dispatcher, which fills in the placeholders of every URL and collects the AdLinksReport flow,
 * logging the outcome. getReplaceUrl reads networkType, so getAdData must run before any report is
 * sent.
 */
package com.oplus.sceneservice.textintent.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import app.ad.install.dialog.bean.AdResult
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
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * 数据处理类，处理广告数据相关
 */
class InstallAppDialogViewModel : ViewModel() {
    private val getAdDataCase by lazy {
        GetAdDataCase()
    }

    private val adLinksReport by lazy {
        AdLinksReport()
    }

    /**
     * Assigned only in getAdData; because it is lateinit, a report sent before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var networkType: String

    /**
     * getAdData 获取广告数据
     *
     * @param context 上下文
     * @param textIntent
     * @return 返回 广告结果数据
     */
    suspend fun getAdData(context: Context?, textIntent: TextIntent?): ResultData {
        // Starts as an error, so a flow that emits nothing yields isError true with null data;
        // each emission overwrites it, so only the last one decides the result.
        var resultData = ResultData(true, null)
        val pkg = textIntent?.packageName ?: ""
        networkType = NetworkUtil.getNetWorkType(context)
        getAdDataCase(pkg).collect {
            LogUtil.d("PilotViewModel", "getAdDataCase, networkType = $networkType")
            resultData = if (it is Resource.Success) {
                // A success can still carry null data when buildAdResult returns early, so callers
                // must check data as well as isError.
                ResultData(false, buildAdResult(context, pkg, it.data))
            } else {
                ResultData(true, null)
            }
        }
        return resultData
    }

    /**
     * buildAdResult 拼装广告结果数据
     *
     * @param context 上下文
     * @param pkg
     * @param responseData 广告响应数据
     * @return 返回广告实体数据
     */
    private fun buildAdResult(context: Context?, pkg: String, responseData: AdvertisingResponseData?): AdResult? {
        if (context == null || responseData == null) {
            LogUtil.d("PilotViewModel", "context or responseData is null")
            return null
        }
        LogUtil.d("PilotViewModel", "responseData = $responseData")
        val data = responseData.data
        // Only the ads of the first entry in posMap's values are read; a missing map or empty list
        // returns null.
        val adList = data?.posMap?.values?.firstOrNull()?.ads
        if (adList == null || adList.isEmpty()) {
            LogUtil.d("PilotViewModel", "AD array size is ${adList?.size}, return null ")
            return null
        }
        var downloadToken = ""
        val exposureUrls = mutableListOf<String>()
        val clickUrls = mutableListOf<String>()
        val downloadUrls = mutableListOf<String>()
        LogUtil.d("PilotViewModel", "AD list size = ${adList.size}")
        for (i in adList.indices) {
            val packageName = adList[i].pkg
            // With an empty requested package no ad matches, so an AdResult with an empty token
            // and three empty lists is returned rather than null.
            if (packageName == null || pkg.isNullOrEmpty()) {
                continue
            }
            if (pkg != packageName) {
                continue
            }
            // When several ads match, the token comes from the last one, while URLs from all of
            // them accumulate; two matching ads with tokens "a" and "b" give "b".
            downloadToken = adList[i].downloadToken ?: ""
            for (track in adList[i].tracks ?: emptyList()) {
                // Event type 1 means exposure, 2 click and 3 download; tracks of any other type
                // are dropped.
                if (track.eventType == 1) {
                    exposureUrls.addAll(getLinksFromTrack(track))
                } else if (track.eventType == 2) {
                    clickUrls.addAll(getLinksFromTrack(track))
                } else if (track.eventType == 3) {
                    downloadUrls.addAll(getLinksFromTrack(track))
                }
            }
        }
        return AdResult(pkg, downloadToken, exposureUrls, clickUrls, downloadUrls)
    }

    /**
     * Copies the track's URLs for types 1 to 3 only; another type or null urls gives an empty
     * list.
     */
    private fun getLinksFromTrack(track: Track): ArrayList<String> {
        val urls = arrayListOf<String>()
        when (track.eventType) {
            1 -> {
                track.urls?.let { urls.addAll(it) }
            }
            2 -> {
                track.urls?.let { urls.addAll(it) }
            }
            3 -> {
                track.urls?.let { urls.addAll(it) }
            }
        }
        return urls
    }

    /**
     * getReplaceUrl网络请求URL 时将网络类型进行替换
     *
     * @param url 处理前的URL
     * @return 处理后的URL
     */
    private fun getReplaceUrl(url: String): String {
        // Fills the placeholders: $nt$ becomes the stored network type, $t$ the current time in
        // milliseconds, and $ua$ is removed.
        return url
            .replace("\$nt\$", networkType)
            .replace("\$t\$", System.currentTimeMillis().toString())
            .replace("\$ua\$", "")
    }

    /**
     * isError is true when the last emission was not a success or nothing was emitted.
     */
    data class ResultData(val isError: Boolean, val data: AdResult?)

    /**
     * One stateless collector shared by every report; it only logs the outcome.
     */
    private object AdLinksReportCollector : FlowCollector<Resource<String>> {
        override suspend fun emit(value: Resource<String>) {
            if (value is Resource.Success) {
                LogUtil.d("PilotViewModel", "sendAdLinksReport Success, result = ${value.data} ")
            } else {
                LogUtil.d("PilotViewModel", "sendAdLinksReport not Success, message = ${value.message}")
            }
        }
    }

    private suspend fun sendAdLinksReport(url: String) {
        val replaceUrl = getReplaceUrl(url)
        // Collecting here suspends until this report's flow completes, so the URLs in one list are
        // sent one after another.
        adLinksReport(replaceUrl).collect(AdLinksReportCollector)
    }

    fun sendExposureLinkReport(exposureLinkUrls: List<String>) {
        LogUtil.d("PilotViewModel", "sendExposureLinkReport, urls.size = ${exposureLinkUrls.size} ")
        // Each call creates its own scope; the URLs in the list are reported in order inside that
        // one coroutine.
        CoroutineScope(Dispatchers.Main).launch {
            exposureLinkUrls.forEach { exposureLinkUrl -> sendAdLinksReport(exposureLinkUrl) }
        }
    }

    fun sendClickLinkReport(clickLinkUrls: List<String>) {
        CoroutineScope(Dispatchers.Main).launch {
            LogUtil.d("PilotViewModel", "sendClickLinkReport, urls.size = ${clickLinkUrls.size}")
            clickLinkUrls.forEach { clickLinkUrl -> sendAdLinksReport(clickLinkUrl) }
        }
    }

    fun sendDownloadLinkReport(downloadLinkUrls: List<String>) {
        CoroutineScope(Dispatchers.Main).launch {
            LogUtil.d("PilotViewModel", "sendDownloadLinkReport, urls.size = ${downloadLinkUrls.size}")
            downloadLinkUrls.forEach { downloadLinkUrl -> sendAdLinksReport(downloadLinkUrl) }
        }
    }
}
