/*
 * One tracking rule: the JSON "event" field fills eventType, with an interval and nullable URLs.
 */
package com.oplus.textintent.network.domain.data.remote.dto.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Track(
    @SerializedName("event")
    val eventType: Int,
    val timeInterval: Int,
    val urls: List<String>?
)
