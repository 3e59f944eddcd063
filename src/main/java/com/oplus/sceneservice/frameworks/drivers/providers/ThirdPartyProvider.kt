/*
 * A read-only content provider whose query always returns one row for the watched package: its
 * name, 1 or 0 for the installed flag and its version, as last stored through PackageStateHelper.
 * Query ignores the URI and selection, and insert, update and delete change nothing.
 */
package com.oplus.sceneservice.frameworks.drivers.providers

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.oplus.sceneservice.interfaces.adapters.PddController
import lib.feature.scene.thirdparty.PackageStateHelper

/**
 * Serves the watched third-party app's install state: one row of package, installed (1/0) and version.
 */
class ThirdPartyProvider : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val prefs = PackageStateHelper.prefs(context!!)
        return MatrixCursor(arrayOf("package", "installed", "version")).apply {
            // The row shows the stored state, not a live package check. With nothing stored, it
            // reads installed 0 and version -1.
            addRow(arrayOf<Any>(PddController.PDD_PACKAGE, if (prefs.getBoolean(PackageStateHelper.KEY_INSTALLED, false)) 1 else 0,
                prefs.getLong(PackageStateHelper.KEY_VERSION, -1L)))
        }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        val URI: Uri = Uri.parse("content://com.coloros.sceneservice.thirdparty/state")
    }
}
