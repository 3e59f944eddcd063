/*
 * Declares the address-filtering contract: filter lookup results for a host, report failed
 * addresses and track strategy versions; the companion's create builds an IPSwitcherLogic with
 * empty channel and build defaults.
 */
package com.heytap.ipswitcher

import android.content.Context
import java.net.InetAddress
import java.net.UnknownHostException

interface IPLogic {
    @Throws(UnknownHostException::class)
    fun filterIPList(host: String, list: List<InetAddress>): List<InetAddress>

    fun getStrategyVersion(): Pair<String, Int>

    fun markIpFailed(ipAddress: InetAddress)

    fun notifyStrategyVersionUpdated(version: Int)

    companion object {
        fun create(context: Context, productId: String, configCode: String, channelId: String = "", buildNo: String = ""): IPLogic {
            return IPSwitcherLogic(context = context, productId = productId, configCode = configCode, channelId = channelId, buildNo = buildNo)
        }
    }
}
