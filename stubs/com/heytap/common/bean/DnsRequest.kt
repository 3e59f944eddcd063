package com.heytap.common.bean

/**
 * Stand-in for the network SDK's DNS lookup request.
 */
class DnsRequest(val host: String, val port: Int)
