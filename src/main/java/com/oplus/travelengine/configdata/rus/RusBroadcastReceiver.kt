/*
 * Handles the ROM update config success broadcast. When the intent carries a string list under
 * ROM_UPDATE_CONFIG_LIST, each of three known config names found in it is passed, with the
 * context, to e.k.o.h.c.c.e. Any other action, or a missing list, leads to no call beyond the
 * first c.a.
 */
package com.oplus.travelengine.configdata.rus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import e.k.o.g.d.c

class RusBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        c.a(TAG, "on receive rus broadcast, action is ${intent.action}")
        // The constant is on the left, so a null action just fails the match.
        if (ACTION_ROME_UPDATE_CONFIG_SUCCESS == intent.action) {
            // A missing extra gives null, and ?.let then skips all three checks. An empty list
            // matches none of them.
            intent.getStringArrayListExtra(ROM_UPDATE_CONFIG_LIST)?.let {
                // The checks are separate ifs, not else-if. A list naming all three keys makes
                // three calls, in this order: travelengine, security package name, shake.
                if (it.contains(RUS_CONFIG_APP_TRAVELENGINE)) {
                    c.a(TAG, "Travelengine config has been updated, parse config")
                    e.k.o.h.c.c.e(context, RUS_CONFIG_APP_TRAVELENGINE)
                }
                if (it.contains(RUS_CONFIG_SECURITY_PACKAGE_NAME)) {
                    c.a(TAG, "Security package name config updated.")
                    e.k.o.h.c.c.e(context, RUS_CONFIG_SECURITY_PACKAGE_NAME)
                }
                if (it.contains(RUS_CONFIG_APP_TRAVELENGINE_SHAKE)) {
                    c.a(TAG, "Travelengine shake has been updated, parse config")
                    e.k.o.h.c.c.e(context, RUS_CONFIG_APP_TRAVELENGINE_SHAKE)
                }
            }
        }
    }

    companion object {
        private const val TAG = "RusBroadcastReceiver"
        const val ACTION_ROME_UPDATE_CONFIG_SUCCESS = "oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS"
        const val ROM_UPDATE_CONFIG_LIST = "ROM_UPDATE_CONFIG_LIST"
        /**
         * contains compares by equals, so an entry differing in case or whitespace from these
         * strings is ignored.
         */
        private const val RUS_CONFIG_APP_TRAVELENGINE = "app_travelengine_rus_config"
        private const val RUS_CONFIG_SECURITY_PACKAGE_NAME = "security_package_name_config"
        private const val RUS_CONFIG_APP_TRAVELENGINE_SHAKE = "app_travelengine_perception_config"
    }
}
