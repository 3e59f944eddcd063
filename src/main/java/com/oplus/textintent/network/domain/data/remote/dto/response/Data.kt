/*
 * Ad payload with expiry seconds, an id and a nullable string-keyed position map.
 */
package com.oplus.textintent.network.domain.data.remote.dto.response

import androidx.annotation.Keep

@Keep
data class Data(
    val expireSeconds: Int,
    val id: String,
    val posMap: Map<String, PosMapData>?
)
