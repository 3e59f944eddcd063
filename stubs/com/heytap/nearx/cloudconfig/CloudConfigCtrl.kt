package com.heytap.nearx.cloudconfig

import android.content.Context
import com.heytap.nearx.cloudconfig.api.ConfigParser
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import java.io.File

/**
 * Stand-in for the cloud-config SDK: no server; a config is the local file files/cloudconfig/<config code>
 * (where a fetched config would be kept), and the default parser names each service's code and version.
 */
class CloudConfigCtrl private constructor(
    private val context: Context,
    val productId: String,
    private val parser: ConfigParser?,
    val buildInfo: ApkBuildInfo?
) {
    fun configInfo(service: Class<*>): Pair<String, Int> = parser?.configInfo(service) ?: ("" to -1)

    /** The config's text, or null when there is none. */
    fun configText(configCode: String): String? =
        File(File(context.filesDir, "cloudconfig"), configCode).takeIf { it.isFile }?.readText()

    class Builder {
        private var productId = ""
        private var parser: ConfigParser? = null
        private var buildInfo: ApkBuildInfo? = null

        fun productId(id: String) = apply { productId = id }

        fun defaultConfigs(parser: ConfigParser, vararg services: Class<*>) = apply { this.parser = parser }

        fun setBuildInfo(info: ApkBuildInfo) = apply { buildInfo = info }

        fun build(context: Context) = CloudConfigCtrl(context, productId, parser, buildInfo)
    }
}
