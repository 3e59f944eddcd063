/*
 * Logs the token and every tracking link of an ad data record, one line per URL. It only does so
 * in the dev environment. JvmName fixes the generated Java class name for these extensions.
 */
@file:JvmName("AdTrackLinkAndDownloadTokenDataKt")

package com.oplus.textintent.distribution.viewmodel

import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.network.utils.NetworkModuleUtil

/**
 * 转储AD数据，用于开发环境调试
 */
fun AdTrackLinkAndDownloadTokenData.dumpAdData(tag: String) {
    if (!NetworkModuleUtil.devEnvironment) {
        return
    }
    LogUtil.d(tag, "dump AD data: downloadType = $downloadToken")
    exposureLinks?.forEach { url ->
        LogUtil.d(tag, "dump exposureLinks: url = $url")
    }
    clickLinks?.forEach { url ->
        LogUtil.d(tag, "dump clickLinks: url = $url")
    }
    downloadLinks?.forEach { url ->
        LogUtil.d(tag, "dump downloadLinks: url = $url")
    }

}
