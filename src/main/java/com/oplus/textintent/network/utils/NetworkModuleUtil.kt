package com.oplus.textintent.network.utils

import android.content.Context
import com.oplus.textintent.common.utils.GsonUtil

/**
 * Holds what the network layer needs from the app: its context and whether it runs against dev servers.
 */
object NetworkModuleUtil {
    private var appContext: Context? = null
    var devEnvironment: Boolean = false
        private set

    fun init(context: Context, isDev: Boolean) {
        // Keeps the application context rather than the one passed in, so no activity is held. It
        // is null until init runs.
        appContext = context.applicationContext
        devEnvironment = isDev
    }

    fun getApplicationContext(): Context? = appContext
}

fun Any.toJson(): String = GsonUtil.toJson(this)
