package com.heytap.nearx.cloudconfig.api

/**
 * Stand-in for the cloud-config SDK's parser: names the config code and default version of a service.
 */
interface ConfigParser {
    fun configInfo(service: Class<*>): Pair<String, Int>
}
