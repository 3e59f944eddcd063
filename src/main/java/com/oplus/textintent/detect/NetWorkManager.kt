/*
 * Wraps three remote use cases (fast deep-link lookup, KouLing command parsing and CPS track-link
 * reporting) behind suspend calls that reduce each use case's flow of Resource values to a single
 * result. Each public method builds a request, invokes the lazily created use case, and passes
 * every emission to a matching process method. That method keeps the first item of a successful
 * payload, or a success flag, and logs the other outcomes. Because each collector overwrites its
 * result, the caller receives the value from the last emission.
 */
package com.oplus.textintent.detect

import com.oplus.textintent.common.bean.TextContent
import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.common.utils.PackageUtil
import com.oplus.textintent.network.common.Resource
import com.oplus.textintent.network.domain.data.remote.dto.request.GetKouLingDeepLinkReq
import com.oplus.textintent.network.domain.data.remote.dto.request.IntentServiceType
import com.oplus.textintent.network.domain.data.remote.dto.request.NLPServiceLinkVo
import com.oplus.textintent.network.domain.data.remote.dto.response.CpsTrackLinkResponse
import com.oplus.textintent.network.domain.data.remote.dto.response.GetDeepLinkData
import com.oplus.textintent.network.domain.data.remote.dto.response.ServiceKouLingLinkVo
import com.oplus.textintent.network.domain.datacase.GetDeepLinkIntentCase
import com.oplus.textintent.network.domain.datacase.GetKouLingDeepLink
import com.oplus.textintent.network.domain.datacase.KoulingTracksLinkReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NetWorkManager {
    companion object{
        private const val TAG = "NetWorkManager"
    }

    /**
     * Built on first access, so a manager that never parses a KouLing command never creates this
     * use case; Kotlin's default lazy initialization is synchronized.
     */
    private val kouLingDeepLinkData by lazy { GetKouLingDeepLink() }

    private val deepLinkIntentCase by lazy { GetDeepLinkIntentCase() }

    private val koulingTracksLinkReport by lazy { KoulingTracksLinkReport() }

    private fun getGetDeepLinkIntentCase(): GetDeepLinkIntentCase {
        return deepLinkIntentCase
    }

    internal fun getGetKouLingDeepLinkData(): GetKouLingDeepLink {
        return kouLingDeepLinkData
    }

    internal fun getKoulingTracksLinkReport(): KoulingTracksLinkReport {
        return koulingTracksLinkReport
    }

    /**
     * Returns the first service link's link only for a Success with a non-empty list, so a Success
     * holding two links yields the first one's link. A Success with null or empty data, an Error,
     * or any other Resource state yields null.
     */
    internal fun processFastResult(resource: Resource<GetDeepLinkData>): String?{
        when(resource){
            is Resource.Success ->{
                val serviceLinks = resource.data?.serviceLinks
                if(!serviceLinks.isNullOrEmpty()){
                    return serviceLinks[0].link
                }else{
                    LogUtil.d(TAG,"processFastResult, msg = ${resource.message}, data = ${resource.data}")
                }
            }
            is Resource.Error ->{
                LogUtil.e(TAG,"processFastResult Error, msg = ${resource.message}")
            }
            else ->{}
        }
        return null
    }

    /**
     * Same reduction as processFastResult, but returns the whole first ServiceKouLingLinkVo
     * instead of a link string.
     */
    internal fun processKouLingResult(resource: Resource<List<ServiceKouLingLinkVo>>): ServiceKouLingLinkVo?{
        when(resource){
            is Resource.Success ->{
                val list = resource.data
                if(list != null && list.isNotEmpty()){
                    return list[0]
                }else{
                    LogUtil.d(TAG,"processKouLingResult, msg = ${resource.message}, data = ${resource.data}")
                }
            }
            is Resource.Error ->{
                LogUtil.e(TAG,"processKouLingResult Error, msg = ${resource.message}")
            }
            else ->{}
        }
        return null
    }

    /**
     * True only for a Success whose response is non-null and reports isSuccess; a Success with
     * isSuccess false returns false without logging.
     */
    internal fun processTrackLinkResult(resource: Resource<CpsTrackLinkResponse<Any>>): Boolean{
        when(resource){
            is Resource.Success ->{
                val data = resource.data
                if(data != null && data.isSuccess){
                    LogUtil.d(TAG,"processTrackLinkResult, isSuccess = ${data.isSuccess}")
                    return data.isSuccess
                }
            }
            is Resource.Error ->{
                LogUtil.e(TAG,"processTrackLinkResult Error, msg = ${resource.message}")
            }
            else ->{}
        }
        return false
    }

    /**
     * Runs on the IO dispatcher; a null url skips the use case entirely and returns false.
     */
    suspend fun cpsTrackLinkUrlReport(url: String?): Boolean = withContext(Dispatchers.IO){
        var result = false
        if(url != null){
            // Each emission overwrites result, so a later non-Success emission replaces an earlier
            // true.
            getKoulingTracksLinkReport().invoke(url).collect {
                result = processTrackLinkResult(it)
            }
        }
        return@withContext result
    }

    /**
     * Unlike the other two calls, this does not switch dispatcher and collects on the caller's
     * context.
     */
    suspend fun obtainDeepLinkFast(@IntentServiceType serviceType: String, content: TextContent): String?{
        var dpl: String? = null
        getGetDeepLinkIntentCase().invoke(NLPServiceLinkVo(content.content, serviceType)).collect {
            dpl = processFastResult(it)
        }
        return dpl
    }

    suspend fun obtainKouLingData(content: TextContent): ServiceKouLingLinkVo? = withContext(Dispatchers.IO){
        // 处理口令解析事务
        var result: ServiceKouLingLinkVo? = null
        // Without commandData there is nothing to parse, so no request is sent and the result
        // stays null.
        val rule = content.commandData
        if (rule != null) {
            // The request needs the package of the current top component; if that component or its
            // package name is null, req is null and no request is made.
            val topApp = PackageUtil.getTopComponentName()
            // The last argument is the position of rule.regular in matchedList: -1 when it is
            // absent and null when matchedList is null. For example, a regular equal to the second
            // entry gives 1.
            val req = topApp?.packageName?.let { packageName ->
                GetKouLingDeepLinkReq(
                    content.content,
                    rule.platform,
                    packageName,
                    rule.supplier,
                    content.appSwitchTag,
                    rule.matchedList,
                    rule.matchedList?.indexOf(rule.regular)
                )
            }
            if (req != null) {
                getGetKouLingDeepLinkData().invoke(req).collect {
                    result = processKouLingResult(it)
                }
            }
        }
        return@withContext result
    }
}
