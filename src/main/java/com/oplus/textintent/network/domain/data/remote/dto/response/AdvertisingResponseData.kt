/*
 * Wraps an ad response: a ret code, the JSON "msg" text as message, and nullable data.
 */
package com.oplus.textintent.network.domain.data.remote.dto.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AdvertisingResponseData(
    val data: Data?,
    @SerializedName("msg") val message: String,
    val ret: Int
)
