package com.heytap.common.bean

import okhttp3.httpdns.IpInfo

/**
 * Stand-in for the network SDK's DNS lookup answer: the request and the addresses found.
 */
class DnsResponse private constructor(val request: DnsRequest, val ipList: List<IpInfo>) {
    class Builder(private val request: DnsRequest) {
        private var ipList: List<IpInfo> = emptyList()

        fun ipList(list: List<IpInfo>) = apply { ipList = list }

        fun build() = DnsResponse(request, ipList)
    }
}
