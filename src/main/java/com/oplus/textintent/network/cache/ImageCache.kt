package com.oplus.textintent.network.cache

import android.content.Context
import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.network.domain.data.di.NetworkModule
import java.io.File

/**
 * Icons by URL, kept as files in the cache folder: the local path, downloaded first when asked.
 */
object ImageCache {
    private const val TAG = "ImageCache"

    fun getLocalPath(context: Context, url: String?, download: Boolean = false): String? {
        if (url.isNullOrEmpty()) return null
        // Files are named by the URL's hash code in hex, so URLs with equal hash codes share one
        // file. A hash of -1 gives "ffffffff".
        val file = File(File(context.cacheDir, "text_intent_images"), Integer.toHexString(url.hashCode()))
        if (!file.exists() && download) {
            val ok = runCatching { NetworkModule.noEncryptInstance.download(url, file) }.getOrDefault(false)
            LogUtil.d(TAG, "download $url: $ok")
            // A failed or thrown download can leave part of a file behind; deleting it keeps
            // exists() from reporting it as cached.
            if (!ok) file.delete()
        }
        return if (file.exists()) file.path else null
    }
}
