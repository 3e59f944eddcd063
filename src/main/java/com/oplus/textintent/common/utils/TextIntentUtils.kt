/*
 * Small helpers for the text-intent code: package and top-activity lookups, link extraction and
 * the install placeholder, a date stamp, app meta-data flags, and card click counters kept in
 * their own preferences file.
 */
package com.oplus.textintent.common.utils

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import lib.base.scene.core.util.TopComponentTracker
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PackageUtil {
    @JvmStatic
    fun isInstalled(context: Context, pkg: String?): Boolean {
        // A null or empty name answers false without asking the package manager.
        if (pkg.isNullOrEmpty()) return false
        return try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that case maps to false.
            context.packageManager.getPackageInfo(pkg, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun getTopComponentName(): ComponentName? = TopComponentTracker.getTopComponent()
}

object UrlUtils {
    /** Placeholder in track links for whether the target app is installed (1) or not (0). */
    const val PARA_INSTALL = "\$is\$"
    private val URL = Regex("https?://[A-Za-z0-9._~:/?#@!&'()*+;=%-]+")

    /**
     * Every placeholder in the link is replaced. For example, "a?i=$is$" with isInstall true
     * becomes "a?i=1".
     */
    fun replaceUrl(url: String?, isInstall: Boolean): String? = url?.replace(PARA_INSTALL, if (isInstall) "1" else "0")

    /**
     * Returns the first http or https link in the text. The link ends at the first character
     * outside the allowed set, such as a space.
     */
    fun obtainUrl(text: String?): String? = text?.let { URL.find(it)?.value }
}

object Constant {
    object KuaiShou {
        val app = listOf("com.smile.gifmaker", "com.kuaishou.nebula")
    }
}

object CommonUtils {
    /**
     * Today's date as yyyy-MM-dd in the default time zone, with US-locale digits.
     */
    fun getCurrentData(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
}

object MetaDataUtils {
    fun getBoolean(context: Context, pkg: String, key: String): Boolean = try {
        // A missing package, a missing meta-data bundle or an absent key all read as false.
        context.packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA).metaData?.getBoolean(key) ?: false
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * Counts the card statistics: shown and clicked cards per card type and platform, and where they came from.
 */
object UserDataCollectionUtilManager {
    private const val FILE = "text_intent_statistics"
    private var context: Context? = null
    var clickH5Tag = false
    var showH5Tag = false
    var cardType = "kouling"

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun clickCardCollection(context: Context, cardType: String, platform: String) {
        val prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        // One counter per card type and platform; for example, card type kouling on platform 11
        // counts under click_kouling_11.
        val key = "click_${cardType}_$platform"
        // The app-switch flag is overwritten on each click, so it reflects only the latest click.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).putBoolean("click_from_app_switch", clickH5Tag).apply()
        LogUtil.d("UserDataCollection", "$key from app switch: $clickH5Tag")
    }
}
