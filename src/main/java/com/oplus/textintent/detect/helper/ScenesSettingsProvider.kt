/*
 * Reads one string setting by key from a content provider's Settings table. getKeyValue builds the
 * query URI, runs query under this process's own binder identity, then reads the key and value
 * columns of the first row through getString and closes the cursor. Every failure along the way is
 * logged and turns into the caller's default value.
 */
package com.oplus.textintent.detect.helper

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.network.utils.NetworkModuleUtil
import java.io.Closeable

object ScenesSettingsProvider {

    private const val TAG = "ScenesProviderUtils"

    private const val URI_STRING = "content://com.coloros.sceneservice.scenesprovider/Settings"

    //不通知标记
    private const val URI_STRING_NO_NOTIFY = "content://com.coloros.sceneservice.scenesprovider/Settings?notify=false"

    private const val NO_NOTIFY_SUFFIX = "?notify=false"

    private const val KEY = "key"

    private const val VALUE = "value"

    /**
     * Close failures are only logged, so they never replace a value that was already read.
     */
    private fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Throwable) {
            LogUtil.d(TAG, "close error:${e.message}")
        }
    }

    fun getKeyValue(key: String?, defaultValue: String?): String? {
        var cursor: Cursor? = null
        var value: String? = defaultValue
        try {
            // The key is passed as a selection argument rather than concatenated into the
            // selection, and getQueryUri() with its default picks the notifying URI.
            cursor = query(getQueryUri(), null, "key=?", arrayOf(key), null)
            cursor?.run {
                if (count > 0) {
                    // Only the first matching row is read, and any further rows with the same key
                    // are ignored.
                    moveToNext()
                    val recordKey = getString(this, KEY)
                    value = getString(this, VALUE)
                    LogUtil.d(TAG, "getKeyValue key: $recordKey, value: $value")
                }
            }
        } catch (e: Throwable) {
            LogUtil.e(TAG, "queryAll error: ${e.message}")
        }
        closeQuietly(cursor)
        // A row whose value column is null or missing also falls back to defaultValue.
        return value ?: defaultValue
    }

    /**
     * Returns null instead of throwing when the column does not exist, which lets getKeyValue fall
     * back to the default.
     */
    private fun getString(cursor: Cursor, key: String): String? {
        return try {
            cursor.getString(cursor.getColumnIndexOrThrow(key))
        } catch (e: Throwable) {
            null
        }
    }

    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    private fun query(uri: Uri?, projection: Array<String>?, selection: String?, selectionArgs: Array<String?>?, sortOrder: String?): Cursor? {
        LogUtil.d(TAG, "query, uri：$uri, selection: $selection, selectionArgs: $selectionArgs")

        // Clearing the calling identity makes the provider see this app's identity rather than
        // that of any binder client being served; the identity is restored before returning.
        val identity = Binder.clearCallingIdentity()
        var result: Cursor? = null

        if (uri != null) {
            var contentResolver: ContentResolver? = null
            val appContext = NetworkModuleUtil.getApplicationContext()
            // With no application context or resolver, result stays null and getKeyValue returns
            // the default.
            if (appContext != null) {
                contentResolver = appContext.contentResolver
            }
            if (contentResolver != null) {
                result = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)
            }
            LogUtil.d(TAG, "query, result：$result")
        }

        Binder.restoreCallingIdentity(identity)
        return result
    }

    private fun getQueryUri(enableNotify: Boolean = true): Uri {
        return Uri.parse(if (enableNotify) URI_STRING else URI_STRING_NO_NOTIFY)
    }
}
