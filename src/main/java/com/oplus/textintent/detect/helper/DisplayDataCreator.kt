/*
 * Builds the card shown for a command's link data. On Dispatchers.Default it gets the large card
 * icon through ImageCache, downloading it if needed, and decodes it from the local file. It pairs
 * the icon with a title and the tracking URL for the show event.
 */
package com.oplus.textintent.detect.helper

import android.content.Context
import android.graphics.drawable.Drawable
import com.oplus.textintent.common.bean.DisplayData
import com.oplus.textintent.common.utils.GsonUtil
import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.network.cache.ImageCache
import com.oplus.textintent.network.domain.data.remote.dto.response.CpsTrackVO
import com.oplus.textintent.network.domain.data.remote.dto.response.ServiceKouLingLinkVo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DisplayDataCreator {
    private const val TAG = "DisplayDataCreator"

    suspend fun byPlatform(
        context: Context,
        vo: ServiceKouLingLinkVo?,
    ): DisplayData? {
        return withContext(Dispatchers.Default) {
            val cardIcon = vo?.cardIcon
            var iconDrawable: Drawable? = null

            cardIcon?.let {
                val iconPath = ImageCache.getLocalPath(context, cardIcon.largeIcon, download = true)
                iconDrawable = Drawable.createFromPath(iconPath)
                LogUtil.d(TAG, "largeIcon:${cardIcon.largeIcon} iconPath:${iconPath}")
            }

            // The platform's card title wins over the result's own title.
            val title = vo?.platform?.cardTitle ?: vo?.title
            val deeplink = vo?.getTrackUrl(CpsTrackVO.EVENT_TRACK_SHOW)

            // Without a non-empty title and a decoded icon no card is made, so a null vo or a
            // missing cardIcon gives null.
            if (title.isNullOrEmpty() || iconDrawable == null) {
                null
            } else {
                DisplayData(
                    title,
                    iconDrawable,
                    subTitle = "",
                    GsonUtil.toJson(vo),
                    deeplink,
                    vo?.textContent
                )
            }
        }
    }
}
