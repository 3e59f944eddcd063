package com.heytap.common.bean

/**
 * Stand-in for the network SDK's DNS source types.
 */
enum class DnsType(private val value: Int) {
    TYPE_LOCAL(0);

    fun value(): Int = value
}
