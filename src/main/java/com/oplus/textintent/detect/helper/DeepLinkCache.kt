/*
 * Keeps one deep link per teType in the app's DataStore, under "fast_dpl_" plus that number, as
 * JSON of CacheFast with its save time. Callers read an entry and check its age with checkAging.
 * getDPL then builds a fresh link that keeps the stored base and fragment and puts the given text
 * into query parameters chosen by teType.
 */
package com.oplus.textintent.detect.helper

import android.content.Context
import androidx.datastore.preferences.core.stringPreferencesKey
import com.oplus.textintent.common.utils.CommonUtils
import com.oplus.textintent.common.utils.GsonUtil
import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.common.utils.getDataStore
import com.oplus.textintent.common.utils.readStringSync
import com.oplus.textintent.common.utils.saveData
import java.net.URI

object DeepLinkCache {

    private const val CACHE_KEY = "fast_dpl_"

    private const val DEF_LIMIT_AGING = 24 * 60 * 60 * 1000
    private const val TAG = "CacheFast"

    /**
     * Any failure in reading or parsing is logged and gives null.
     */
    fun getFromCache(context: Context, teType: Int): CacheFast? {
        return try {
            val stringKey = stringPreferencesKey(CACHE_KEY + teType)
            val json = context.getDataStore().readStringSync(stringKey, "")
            GsonUtil.toBean(json, CacheFast::class.java)
        } catch (e: Throwable) {
            LogUtil.d(TAG, "getFromCache error:${e.message}")
            null
        }
    }

    fun saveToCache(context: Context, dpl: String, teType: Int) {
        // Saving again for the same teType overwrites the entry and restarts its age.
        val cacheFast = CacheFast(dpl, System.currentTimeMillis(), teType)
        try {
            val stringKey = stringPreferencesKey(CACHE_KEY + cacheFast.teType)
            val json = GsonUtil.toJson(cacheFast)
            context.getDataStore().saveData(stringKey, json)
        } catch (e: Throwable) {
            LogUtil.d(TAG, "saveToCache error: ${e.message}")
        }
    }

    data class CacheFast(val dpl: String, val time: Long, val teType: Int) {

        /**
         * The default limit is 86,400,000 ms (24 hours): an entry saved 23 hours ago passes and
         * one saved 25 hours ago fails.
         */
        fun checkAging(limitAging: Int = DEF_LIMIT_AGING): Boolean {
            return System.currentTimeMillis() - time < limitAging
        }

        fun getDPL(text: String): String? {
            // Rebuilds the link from scheme, authority and path, dropping the stored query string so
            // the new parameters replace it; the fragment goes after them.
            val uri = URI(dpl)
            val deeplink = "${uri.scheme}://${uri.authority}${uri.path}"
            val fragment = uri.fragment?.let { "#$it" } ?: ""
            return when (teType) {
                6 -> {
                    "$deeplink?flight_no=${text}&flight_date=" + CommonUtils.getCurrentData()
                }

                7 -> {
                    "$deeplink?no=${text}&date=" + CommonUtils.getCurrentData()
                }

                8 -> {
                    "$deeplink?nu=${text}"
                }

                else -> {
                    null
                }
            }?.plus(fragment)
        }
    }
}
