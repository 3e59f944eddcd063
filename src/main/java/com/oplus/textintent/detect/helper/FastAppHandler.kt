/*
 * Resolves a deep link string for a text item of type 6, 7 or 8, trying DeepLinkCache first and
 * falling back to Repository, and wraps it in ActionData for callers. getFastAppActionData only
 * delegates to getFastAppDPL and returns null when no link is found. A link fetched from the
 * network is written back to the cache under content.type, so later calls for the same type can be
 * answered locally.
 */
package com.oplus.textintent.detect.helper

import android.content.Context
import com.oplus.textintent.common.bean.TextContent
import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.detect.datasource.Repository
import com.oplus.textintent.distribution.bean.ActionData

object FastAppHandler {

    private const val TAG = "FastAppHandler"

    suspend fun getFastAppActionData(
        context: Context,
        content: TextContent,
    ): ActionData? {
        val fastAppDpl = getFastAppDPL(context, content)
        return fastAppDpl?.let { ActionData(content.type, it) }
    }

    suspend fun getFastAppDPL(
        context: Context,
        content: TextContent,
    ): String? {
        var fastAppDpl: String? = null
        //search in local first
        var cacheFast = DeepLinkCache.getFromCache(context, content.type)
        // A cached entry is used only when checkAging() returns true; its getDPL result is
        // returned even when it is null, with no network fallback.
        if (cacheFast != null
            && cacheFast.checkAging()
        ) {
            fastAppDpl = cacheFast.getDPL(content.content)
            LogUtil.d(TAG, "processFastApp dpl from cache: $fastAppDpl")
            return fastAppDpl
        }
        //then search in net (6: flight, 7: train, 8: express)
        if (content.type == 6) {
            fastAppDpl =
                Repository.obtainDeepLinkFast("FLIGHT_NUM", content)
        } else if (content.type == 7) {
            fastAppDpl = Repository.obtainDeepLinkFast("TRAIN_NUM", content)
        } else if (content.type == 8) {
            fastAppDpl = Repository.obtainDeepLinkFast("EXPRESS_CODE", content)
        }
        LogUtil.d(TAG, "processFastApp dpl from net")
        // Any other type leaves fastAppDpl null, so nothing is cached and null is returned.
        if (fastAppDpl != null) {
            //save cache
            LogUtil.d(TAG, "processFastApp cache dpl")
            DeepLinkCache.saveToCache(context, fastAppDpl, content.type)
        }
        return fastAppDpl
    }
}
