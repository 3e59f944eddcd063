package com.oplus.sceneservice.interfaces.adapters

import android.os.SystemProperties
import base.core.foundation.app.AppContextHolder
import com.oplus.textintent.common.utils.PackageUtil
import lib.feature.scene.thirdparty.PackageStateHelper

/**
 * The watched third-party shopping app: which package it is, whether this is an overseas build, and
 * whether the installed app supports the voice-assistant (VA) entry.
 */
object PddController {
    const val PDD_PACKAGE = "com.xunmeng.pinduoduo"
    private const val REGION_PROPERTY = "ro.vendor.oplus.regionmark"

    @JvmStatic
    fun isOversea(): Boolean = SystemProperties.get(REGION_PROPERTY, "CN") != "CN"

    /** VA support needs the app installed. */
    @JvmStatic
    fun isNotSupportPddVa(): Boolean = !PackageUtil.isInstalled(AppContextHolder.getContext(), PDD_PACKAGE)

    @JvmStatic
    fun refreshState() {
        PackageStateHelper.queryInstallState(AppContextHolder.getContext())
    }

    @JvmStatic
    fun isPddPackage(pkg: String?): Boolean = pkg == PDD_PACKAGE
}
