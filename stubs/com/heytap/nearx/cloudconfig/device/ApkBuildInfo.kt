package com.heytap.nearx.cloudconfig.device

/**
 * Stand-in for the cloud-config SDK's build info of the app asking for configs.
 */
class ApkBuildInfo(val channelId: String, val buildNo: String)
