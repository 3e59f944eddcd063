package com.oplus.textintent.common.bean

import android.graphics.drawable.Drawable
import androidx.annotation.Keep

/**
 * What the card shows for a share token: title and icon, with the server's link data behind it.
 */
@Keep
class DisplayData(
    val title: String,
    @Transient val icon: Drawable?,
    val subTitle: String,
    @get:JvmName("linkVoJsonValue") val linkVoJson: String?,
    val deeplink: String?,
    val textContent: TextContent?
) {
    var traceUrl: String? = null

    /**
     * The property getter is renamed to linkVoJsonValue so that this explicit getter can keep the
     * JVM name getLinkVoJson.
     */
    fun getLinkVoJson(): String? = linkVoJson
}
