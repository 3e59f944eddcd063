/*
 * Generic response wrapper whose payload type is picked by the caller; fields default to 0 or
 * null.
 */
package com.oplus.textintent.network.domain.data.remote.dto.response

import androidx.annotation.Keep

@Keep
data class CpsTrackLinkResponse<T>(
    val ret: Int = 0,
    val msg: String? = null,
    val data: T? = null
) {
    /**
     * Only a ret of 0 counts as success.
     */
    val isSuccess: Boolean
        get() = ret == 0
}
