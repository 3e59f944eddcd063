package com.oplus.textintent.network.domain.data.remote.dto.response

import androidx.annotation.Keep

/**
 * Represents the data for a CPS tracking link.
 *
 * @property event The event type for the tracking link.
 * @property timeInterval The time interval for the tracking link.
 * @property urls The list of URLs for the tracking link.
 */
@Keep
data class CpsTrackVO(
    val event: Int,
    val timeInterval: Long,
    val urls: List<String>?
) {
    /**
     * Event codes compared against event; show and click are small values while result uses 901.
     */
    companion object {
        /**
         * Sent when the link is shown, compared by value.
         */
        const val EVENT_TRACK_SHOW: Int = 1
        const val EVENT_TRACK_CLICK: Int = 2
        const val EVENT_TRACK_RESULT: Int = 901
    }
}
