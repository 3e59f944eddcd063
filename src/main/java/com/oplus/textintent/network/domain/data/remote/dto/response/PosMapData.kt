/*
 * One value in the position map: nullable ads plus optional ids and type; JSON "expIds" fills
 * expId.
 */
package com.oplus.textintent.network.domain.data.remote.dto.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PosMapData(
    val ads: List<AdData>?,
    @SerializedName("expIds")
    val expId: String?,
    val posType: Int?,
    val templateId: String?
)
