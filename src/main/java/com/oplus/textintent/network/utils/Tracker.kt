/*
 * Sends a tracking-link report off the caller's thread. putTimingWithCapsule fills the PARA_SC
 * placeholder with the timing data's commit info, then collects the report use case's flow and
 * only logs the outcome. Nothing is returned to the caller.
 */
package com.oplus.textintent.network.utils

import com.oplus.textintent.common.bean.TimingData
import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.network.common.Resource
import com.oplus.textintent.network.domain.datacase.KoulingTracksLinkReport

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object Tracker {

    private const val TAG = "Tracker"
    const val PARA_SC = "\$sc\$"  // 提交信息占位符
    /**
     * putTimingWithCapsule substitutes PARA_SC only, so this token is left in the URL as it is.
     */
    const val PARA_TC = "\$tc\$"

    /**
     * Created on the first report and shared by every later call.
     */
    private val tracksLinkReport : KoulingTracksLinkReport by lazy { KoulingTracksLinkReport() }

    /**
     * 上报追踪链接
     * @param trackUrl 追踪链接
     * @param timingData 用于替换 [PARA_SC] 的提交信息
     */
    @JvmStatic
    fun putTimingWithCapsule( trackUrl: String, timingData: TimingData? = null ) {
        // A fresh scope is made per call and no handle is kept, so the caller cannot cancel a
        // launched report.
        CoroutineScope(Dispatchers.Default).launch {
            // With no timing data or no commit info the URL is sent unchanged, placeholder
            // included.
            val urlStr = timingData?.commitInfo?.let { trackUrl.replace(PARA_SC, it) } ?: trackUrl
            tracksLinkReport.invoke(urlStr).collect {
                when (it) {
                    is Resource.Success -> it.data?.let { response ->
                        if (response.isSuccess) {
                            LogUtil.d(TAG, "processTrackLinkResult, isSuccess = ${response.isSuccess}" )
                        }
                    }
                    is Resource.Error -> LogUtil.e(TAG, "processTrackLinkResult Error, msg = ${it.message}")
                }
            }
        }
    }
}
