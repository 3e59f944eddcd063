/*
 * Forwards two system broadcasts to the read-mode collector singleton: screen off calls
 * onScreenOff and user present calls onUserPresent. Nothing arrives until register is called with
 * a context.
 */
package com.coloros.dataengine.datacollect

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Hands screen off and user present to the read-mode collector; screen off reaches only runtime receivers.
 */
class ScreenStateReceiver : BroadcastReceiver() {
    companion object {
        @JvmStatic
        fun register(context: Context) {
            val filter = IntentFilter(Intent.ACTION_SCREEN_OFF).apply { addAction(Intent.ACTION_USER_PRESENT) }
            // Each call registers a new instance, so calling register twice delivers every
            // broadcast twice.
            context.registerReceiver(ScreenStateReceiver(), filter)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action matches no branch and is ignored.
        when (intent.action) {
            Intent.ACTION_SCREEN_OFF -> ReadModeDataCollect.instance.onScreenOff()
            Intent.ACTION_USER_PRESENT -> ReadModeDataCollect.instance.onUserPresent()
        }
    }
}
