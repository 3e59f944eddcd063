/*
 * Keeps one process-wide list of listeners. The first time a listener is added, it registers a
 * single default-network callback with ConnectivityManager. On onAvailable the callback calls
 * every current listener with true and the network; on onLost it calls them with false.
 */
package com.coloros.service.common.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import base.core.foundation.app.AppContextHolder
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells listeners when the default network comes (true) and goes (false).
 */
class SceneConnectivityManager private constructor() {
    private val listeners = CopyOnWriteArrayList<(Boolean, Network?) -> Unit>()
    /**
     * Checked and set inside the synchronized add, so concurrent first adds still register only
     * one callback; the copy-on-write list lets callbacks iterate while listeners are added.
     */
    private var registered = false

    @Synchronized
    fun addNetworkListener(listener: (available: Boolean, network: Network?) -> Unit) {
        listeners.add(listener)
        if (!registered) {
            registered = true
            val cm = AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) = listeners.forEach { it(true, network) }
                override fun onLost(network: Network) = listeners.forEach { it(false, network) }
            })
        }
    }

    companion object {
        private val INSTANCE by lazy { SceneConnectivityManager() }

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
