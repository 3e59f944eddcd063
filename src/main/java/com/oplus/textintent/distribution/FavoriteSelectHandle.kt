package com.oplus.textintent.distribution

import android.content.Context
import com.oplus.textintent.distribution.bean.MapType

/**
 * The map app last used for an address, kept so the next address opens there directly.
 */
object FavoriteSelectHandle {
    private const val FILE = "text_intent_favorite"
    private const val KEY_MAP = "map_favorite"

    fun getMapFavorite(context: Context): String? = prefs(context).getString(KEY_MAP, null)

    fun setMapFavorite(context: Context, pkg: String?) {
        // Stores the enum name, not the package. A null or unknown package leaves the stored
        // favorite unchanged. Read it back with MapType.getMapType.
        MapType.values().firstOrNull { it.pkg == pkg }?.let { prefs(context).edit().putString(KEY_MAP, it.name).apply() }
    }

    fun clearMapFavorite(context: Context) {
        prefs(context).edit().remove(KEY_MAP).apply()
    }

    private fun prefs(context: Context) = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
}
