package okhttp3.httpdns

import java.net.InetAddress

/**
 * Stand-in for the network SDK's DNS result entry: an address found for host, and where it came from.
 */
class IpInfo(val host: String, val dnsType: Int) {
    var inetAddress: InetAddress? = null

    override fun toString() = "IpInfo(host=$host, dnsType=$dnsType, inetAddress=$inetAddress)"
}
