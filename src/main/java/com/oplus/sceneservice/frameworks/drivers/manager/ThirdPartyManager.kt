/*
 * Keeps the PDD app's install state current and switches ThirdPartyProvider on or off by region.
 * Overseas, it updates the state once, disables the provider and registers no listeners.
 * Elsewhere, it enables the provider and refreshes PddController when the network becomes
 * available. If the device supports it, it queries the install state once. It then registers a
 * package add/remove receiver whose checks run on a background executor before they refresh or
 * re-query state.
 */
package com.oplus.sceneservice.frameworks.drivers.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.coloros.service.common.network.SceneConnectivityManager
import com.oplus.sceneservice.frameworks.drivers.providers.ThirdPartyProvider
import com.oplus.sceneservice.interfaces.adapters.PddController
import app.scene.common.base.util.ComponentSwitcher
import base.core.foundation.app.concurrent.ExecutorUtil
import lib.base.scene.core.util.DataMasker
import com.oplus.textintent.common.utils.LogUtil
import lib.feature.scene.thirdparty.PackageStateHelper

internal class ThirdPartyManager() {
    /**
     * 注册应用安装，卸载广播接收者
     */
    fun registerPackageReceiver(context: Context) {
        // This early return skips the network listener, the initial query and the receiver
        // registration.
        if (PddController.isOversea()) {
            PackageStateHelper.updateInstallState(context)
            ComponentSwitcher.disableComponent(ThirdPartyProvider::class.java)
            return
        }
        ComponentSwitcher.enableComponent(ThirdPartyProvider::class.java)
        // Only a transition to available triggers a refresh, and losing the network does nothing.
        SceneConnectivityManager.getInstance().addNetworkListener { available, _ ->
            if (available) {
                PddController.refreshState()
            }
        }

        //首次获取第三方应用安装状态
        if (!PddController.isNotSupportPddVa()) {
            PackageStateHelper.queryInstallState(context)
        }

        //注册包添加，删除广播接收者
        val pkgFilter = IntentFilter(Intent.ACTION_PACKAGE_REMOVED).apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addDataScheme("package")
        }
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context?, intent: Intent?) {
                // Only the two registered actions are handled, and a null intent falls through
                // both branches.
                when (intent?.action) {
                    Intent.ACTION_PACKAGE_REMOVED -> {
                        handlePackageRemoved(intent)

                        //更新第三方应用安装状态
                        PackageStateHelper.updateInstallState(context)
                    }
                    Intent.ACTION_PACKAGE_ADDED -> {
                        handlePackageAdded(intent, context)
                    }
                }
            }
        }, pkgFilter)
    }

    private fun handlePackageAdded(intent: Intent?, context: Context) {
        // For a "package:" data URI the scheme-specific part is the bare package name. If the
        // intent or its data is missing, null is passed on to isPddPackage.
        val packageName = intent?.data?.schemeSpecificPart
        LogUtil.debug(TAG, "package add:" + DataMasker.mask(packageName))
        ExecutorUtil.execute(Runnable {
            val isPddPackage = PddController.isPddPackage(packageName)
            // The added-package path uses the same gates as the initial query: not overseas, and
            // VA supported.
            if (isPddPackage && !PddController.isOversea() && !PddController.isNotSupportPddVa()) {
                PackageStateHelper.queryInstallState(context)
            }
        })
    }

    private fun handlePackageRemoved(intent: Intent?) {
        val packageName = intent?.data?.schemeSpecificPart
        LogUtil.debug(TAG, "package remove:" + DataMasker.mask(packageName))
        ExecutorUtil.execute(Runnable {
            val isPddPackage = PddController.isPddPackage(packageName)
            // Unlike the added path, removal refreshes without checking isNotSupportPddVa.
            if (isPddPackage && !PddController.isOversea()) {
                PddController.refreshState()
            }
        })
    }

    companion object {
        private const val TAG = "ThirdPartyProvider"
    }
}
