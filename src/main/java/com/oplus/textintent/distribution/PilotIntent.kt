/*
 * Picks the first candidate that is installed and passes arriveCheck. Then, on the main thread, it
 * puts that candidate's clip text, if any, on the clipboard and starts its intent. For address
 * texts it also stores the chosen package as the map favorite.
 */
package com.oplus.textintent.distribution

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.distribution.bean.TextIntent

/**
 * Opens a detected text: starts the first candidate whose app is installed and whose intent resolves.
 */
class PilotIntent(private val context: Context) {

    fun pilot(intents: List<TextIntent>): Boolean = pilot(-1, intents)

    fun pilot(type: Int, intents: List<TextIntent>): Boolean {
        // List order is priority, so the first candidate that passes wins.
        val target = intents.firstOrNull { it.isInstalled && it.arriveCheck(context) }
        LogUtil.d(TAG, "pilot type:$type, candidates:${intents.size}, target:$target")
        val intent = target?.intent ?: return false
        // clipboard and activity start belong to the main thread
        Handler(Looper.getMainLooper()).post {
            target.clipText?.let {
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText("token", it))
            }
            context.startActivity(intent)
        }
        // The favorite is stored right away, before the posted start runs. setMapFavorite ignores
        // a package that is not a known map type.
        if (type == TYPE_ADDRESS) {
            FavoriteSelectHandle.setMapFavorite(context, target.packageName)
        }
        return true
    }

    companion object {
        private const val TAG = "PilotIntent"
        private const val TYPE_ADDRESS = 4
    }
}
