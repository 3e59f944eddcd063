/*
 * A read-only content provider that answers queries with key and value rows from the
 * scene_settings preferences file. Insert, update and delete change nothing.
 */
package com.oplus.sceneservice.frameworks.drivers.providers

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

/**
 * content://com.coloros.sceneservice.scenesprovider/Settings: the scene settings as key/value rows, read
 * from the one settings store the settings screens write (e.g. scene_service_statement_state, "true"/"false").
 */
class ScenesProvider : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val values = context!!.getSharedPreferences(SETTINGS_FILE, android.content.Context.MODE_PRIVATE).all
        // Only the exact selection "key=?" with args filters the rows, to those keys. Any other
        // selection, or none, returns every stored key.
        val keys = if (selection == "key=?" && args != null) args.toList() else values.keys.toList()
        return MatrixCursor(arrayOf("key", "value")).apply {
            // Asked-for keys with no stored value give no row. Each value is turned into text, so
            // a stored true comes back as "true".
            keys.forEach { key -> values[key]?.let { addRow(arrayOf(key, it.toString())) } }
        }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        const val SETTINGS_FILE = "scene_settings"
    }
}
