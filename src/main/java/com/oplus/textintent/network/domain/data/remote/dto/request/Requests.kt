package com.oplus.textintent.network.domain.data.remote.dto.request

import androidx.annotation.Keep

/** The service a deep-link intent lookup asks for: FLIGHT_NUM, TRAIN_NUM or EXPRESS_CODE. */
@Retention(AnnotationRetention.SOURCE)
annotation class IntentServiceType

/** Share-token lookup: the text, its platform, the foreground app and the rule that matched. */
@Keep
data class GetKouLingDeepLinkReq(
    val content: String,
    val platform: Int,
    val packageName: String,
    val supplier: String?,
    val appSwitch: Boolean,
    val matchedList: List<String>?,
    val matchedIndex: Int?
)

/** Deep-link intent lookup for a flight, train or express number. */
@Keep
data class NLPServiceLinkVo(val content: String, @IntentServiceType val serviceType: String)

/** Ad offer request for one package (codeId). */
@Keep
data class GetAdDataReq(
    val aosVer: String,
    val reqTS: Long,
    val duid: String,
    val reqId: String,
    val lang: String,
    val brand: String,
    val model: String,
    val network: String,
    val ouid: String,
    val androidApi: Int,
    val pnm: String,
    val codeId: String
)
