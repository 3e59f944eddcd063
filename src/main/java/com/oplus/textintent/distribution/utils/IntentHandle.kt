package com.oplus.textintent.distribution.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.oplus.textintent.common.utils.Constant
import com.oplus.textintent.common.utils.PackageUtil

/**
 * Intents for short-video share links.
 */
object IntentHandle {
    /** Whether the app opens the share's short links itself. */
    fun checkGifShowSupport(context: Context, pkg: String): Boolean =
        Intent(Intent.ACTION_VIEW, Uri.parse("https://v.kuaishou.com/")).setPackage(pkg)
            .resolveActivity(context.packageManager) != null

    /** Opens the link (a deep link or the short link) in the first installed app of the platform. */
    fun getGifShowIntent(context: Context, url: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
        // Only the first installed package in the list is used. When none is installed, the intent
        // keeps no package and the system chooses any handler of the link.
        Constant.KuaiShou.app.firstOrNull { PackageUtil.isInstalled(context, it) }?.let { setPackage(it) }
    }
}
