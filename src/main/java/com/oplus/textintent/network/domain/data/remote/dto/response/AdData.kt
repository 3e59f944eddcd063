/*
 * Holds one ad entry read from JSON: an id, an optional download token, a package and tracks.
 */
package com.oplus.textintent.network.domain.data.remote.dto.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AdData(
    val id: String,
    @SerializedName("downloadToken")
    val downloadToken: String?,
    val pkg: String?,
    val tracks: List<Track>?
)
