package com.oplus.textintent.network.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.util.Locale
import java.util.UUID

/**
 * The device details an ad request carries. The device ids come from the device itself: DUID is the
 * Android id, OUID an id made once per install.
 */
object DeviceInfoUtil {
    val androidVersion: String = Build.VERSION.RELEASE ?: ""
    val model: String = Build.MODEL ?: ""

    @SuppressLint("HardwareIds")
    fun getDUID(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun getOUID(context: Context): String {
        val prefs = context.getSharedPreferences("text_intent_device", Context.MODE_PRIVATE)
        // The first call makes the id and stores it; later calls return the stored one. apply
        // writes to disk in the background, but the in-memory preferences hold the value at once.
        return prefs.getString("ouid", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("ouid", it).apply()
        }
    }

    fun language(): String = Locale.getDefault().toLanguageTag()

    fun getProductBrand(): String = Build.BRAND ?: ""
}
