package com.heytap.ipswitcher

import com.heytap.common.Event
import com.heytap.common.bean.DnsResponse
import com.heytap.common.interceptor.ICommonInterceptor
import com.heytap.ipswitcher.config.HostService
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter
import com.oplus.textintent.common.utils.LogUtil
import org.json.JSONException
import org.json.JSONObject
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the network SDK's IP switcher: a lookup interceptor that filters and orders the addresses
 * found by the strategy from the cloud config of HostService, a JSON object
 * {"version": 2, "hosts": {"<host>": {"prefer": ["<address prefix>", ...], "block": ["<address prefix>", ...]}}}:
 * blocked addresses are dropped, the rest ordered by the first prefer prefix they match (unmatched after),
 * and addresses reported as failed (Event.CONNECTION_FAILED) go last.
 */
class IPSwitcher private constructor() : ICommonInterceptor {
    companion object {
        private const val TAG = "IPSwitcher"

        fun create() = IPSwitcher()
    }

    private var cloudConfig: CloudConfigCtrl? = null
    private var attached: HeyCenter? = null
    private var configCode = ""
    @Volatile private var version = -1
    @Volatile private var hosts = JSONObject()
    private val failed = ConcurrentHashMap.newKeySet<String>()

    @Synchronized
    fun attach(cloudConfig: CloudConfigCtrl, heyCenter: HeyCenter) {
        if (this.cloudConfig !== cloudConfig) {
            this.cloudConfig = cloudConfig
            reload()
        }
        if (attached !== heyCenter) {
            attached = heyCenter
            heyCenter.dispatcher().addListener { event, _, args ->
                if (event == Event.CONNECTION_FAILED) {
                    args.filterIsInstance<InetAddress>().forEach { failed.add(it.hostAddress) }
                }
            }
        }
        heyCenter.addLookupInterceptors(this)
    }

    fun getStrategyVersion(): Pair<String, Int> = configCode to version

    @Synchronized
    fun notifyStrategyVersionUpdated(version: Int) {
        if (version > this.version) {
            reload()
        }
    }

    override fun intercept(chain: ICommonInterceptor.Chain): DnsResponse {
        val request = chain.request()
        val found = chain.proceed(request).ipList
        val rule = hosts.optJSONObject(request.host) ?: return DnsResponse.Builder(request).ipList(found).build()
        val prefer = strings(rule, "prefer")
        val block = strings(rule, "block")
        fun address(info: okhttp3.httpdns.IpInfo) = info.inetAddress?.hostAddress ?: ""
        val kept = found.filter { info -> block.none { address(info).startsWith(it) } }
            .sortedWith(compareBy({ address(it) in failed },
                { info -> prefer.indexOfFirst { address(info).startsWith(it) }.let { if (it < 0) prefer.size else it } }))
        return DnsResponse.Builder(request).ipList(kept).build()
    }

    private fun reload() {
        val config = cloudConfig ?: return
        val (code, defaultVersion) = config.configInfo(HostService::class.java)
        configCode = code
        try {
            val json = config.configText(code)?.let { JSONObject(it) }
            version = json?.optInt("version", defaultVersion) ?: defaultVersion
            hosts = json?.optJSONObject("hosts") ?: JSONObject()
        } catch (e: JSONException) {
            LogUtil.e(TAG, "strategy $code: $e")
        }
        LogUtil.d(TAG, "strategy $code version $version")
    }

    private fun strings(rule: JSONObject, key: String): List<String> {
        val array = rule.optJSONArray(key) ?: return emptyList()
        return (0 until array.length()).map { array.getString(it) }
    }
}
