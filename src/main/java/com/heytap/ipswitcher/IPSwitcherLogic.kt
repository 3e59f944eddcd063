/*
 * Implements IPLogic by routing addresses through a HeyCenter and an IPSwitcher tied to cloud
 * configuration. filterIPList attaches the switcher, then feeds the caller's addresses to the
 * lookup as local DNS results. Failed addresses go out as connection-failed events, and strategy
 * version calls pass straight to the switcher.
 */
package com.heytap.ipswitcher

import android.content.Context
import com.heytap.common.Event
import com.heytap.common.bean.DnsType
import com.heytap.common.iinterface.ICall
import com.heytap.ipswitcher.config.HostService
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.api.ConfigParser
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.heytap.nearx.taphttp.core.HeyCenter
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.net.UnknownHostException

class IPSwitcherLogic constructor(
    context: Context,
    val productId: String,
    val configCode: String,
    val channelId: String = "",
    buildNo: String = "") : IPLogic {

    /**
     * Built on first use, which happens in the first filterIPList call; the default parser maps
     * HostService to configCode with version -1, and the application context is used.
     */
    private val cloudConfig: CloudConfigCtrl by lazy {
        CloudConfigCtrl.Builder().productId(productId)
            .defaultConfigs(object : ConfigParser {
                override fun configInfo(service: Class<*>): Pair<String, Int> = configCode to -1
            }, HostService::class.java)
            .setBuildInfo(ApkBuildInfo(channelId, buildNo))
            .build(context.applicationContext)
    }
    private val heyCenter: HeyCenter = HeyCenter(context)
    private val ipSwitcher: IPSwitcher = IPSwitcher.create()

    @Throws(UnknownHostException::class)
    override fun filterIPList(host: String, list: List<InetAddress>): List<InetAddress> {
        // The switcher works on the addresses supplied in list.
        ipSwitcher.attach(cloudConfig, heyCenter)
        // Port 80 is passed with the lookup. The given addresses answer it as local DNS results,
        // and results without an inetAddress are dropped.
        return heyCenter.lookup(host, 80) {
            list.map {
                // Each address becomes its own IpInfo of local DNS type carrying the host, so two
                // input addresses give two entries handed back to the lookup.
                IpInfo(host, DnsType.TYPE_LOCAL.value()).apply {
                    inetAddress = it
                    heyCenter.logger.d("RealDnsInterceptor", "use default local dns lookup $host:$this")
                }
            }
        }.mapNotNull { it.inetAddress }
    }

    override fun getStrategyVersion(): Pair<String, Int> {
        return ipSwitcher.getStrategyVersion()
    }


    override fun markIpFailed(ipAddress: InetAddress) {
        // The address is sent as a CONNECTION_FAILED event with a call stub whose tag always
        // returns null, so listeners get the address but no call tags.
        heyCenter.dispatcher().onEvent(Event.CONNECTION_FAILED, object : ICall {
            override fun <T> tag(type: Class<out T>): T? {
                return null
            }
        }, ipAddress)

    }

    override fun notifyStrategyVersionUpdated(version: Int) {
        ipSwitcher.notifyStrategyVersionUpdated(version)
    }
}
