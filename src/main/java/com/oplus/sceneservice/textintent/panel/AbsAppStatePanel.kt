/*
 * A base class for a bottom-sheet panel that shows app state and reacts to apps being installed or
 * removed. Subclasses supply a layout through getLayoutRes, fill it in onContentViewReady and
 * handle onPackageChanged. show inflates the content only when the dialog is not already visible,
 * then registers a package broadcast receiver; dismiss closes the dialog and unregisters that
 * receiver. The ResultData entries in appStates are searched per package for exposure, click or
 * download links and for a download token. These feed reports sent through a weakly held view
 * model and the token passed to AppInstaller.
 */
package com.oplus.sceneservice.textintent.panel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialog
import com.garberex.appcompat.widget.toolbar.COUIToolbar
import com.oplus.sceneservice.textintent.viewmodel.InstallAppDialogViewModel
import com.oplus.sceneservice.textintent.viewmodel.InstallAppDialogViewModel.ResultData
import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.distribution.R
import com.oplus.textintent.distribution.inflate
import com.oplus.textintent.distribution.inflateNoRoot
import shared.text.intent.distribution.install.AppInstaller
import java.lang.ref.WeakReference

abstract class AbsAppStatePanel(protected val context: Context) {

    /**
     * Inflated without a parent and used as the dialog content; the toolbar and container are
     * looked up inside it during init.
     */
    private val rootView: View = inflateNoRoot(context, R.layout.dialog_root_layout)

    /**
     * The sheet cannot be cancelled by an outside touch or dragged, and its window does not take
     * input focus.
     */
    private val dialog = COUIBottomSheetDialog(context, R.style.DefaultBottomSheetDialog)
        .apply {
            setCanceledOnTouchOutside(false)
            window?.apply {
                addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
            setContentView(rootView)

            behavior.setDraggable(false)
            d0()
                ?.dragView
                ?.apply {
                    // INVISIBLE hides the drag handle but keeps its space in the layout.
                    visibility = View.INVISIBLE
                }
        }

    private var toolbar: COUIToolbar? = null
    private var container: ViewGroup? = null
    /**
     * Makes registerReceiver and unregisterReceiver idempotent, so show can run repeatedly without
     * registering twice.
     */
    private var receiverRegistered = false

    var currentPackage: String? = null
    private val packageChangeReceiver = PackageChangeReceiver()
    var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * A null value makes every link and token lookup return null.
     */
    var appStates: MutableList<ResultData>? = null

    /**
     * Weak, so the panel does not keep the view model alive; it is set only when the context is an
     * InstallAppDialogActivity, and otherwise no reports are sent.
     */
    var viewModelRef: WeakReference<InstallAppDialogViewModel>? = null


    init {
        toolbar = rootView.findViewById(R.id.title)
        container = rootView.findViewById(R.id.container)
        toolbar?.setIsTitleCenterStyle(true)
        // Every dismissal, whatever its cause, runs the external listener first and then the
        // subclass hook.
        dialog.setOnDismissListener { dispatchDismiss(it) }

        if (context is InstallAppDialogActivity) {
            viewModelRef = WeakReference(context.requireViewModel())
        }
    }

    private fun dispatchDismiss(dialogInterface: DialogInterface?) {
        dismissListener?.onDismiss(dialogInterface)
        onDismiss()
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        dismissListener = listener
    }

    protected fun setTitle(title: String) {
        toolbar?.title = title
    }

    /**
     * The layout must be in the container before onContentViewReady, so that subclasses can find
     * their views.
     */
    protected fun inflateContent() {
        inflateLayout(getLayoutRes())
        onContentViewReady(container)
    }

    /**
     * On an already visible dialog this skips inflation, but it still runs registerReceiver, which
     * does nothing if already registered, and calls onShow again.
     */
    open fun show() {
        if (!dialog.isShowing) {
            inflateContent()

            dialog.show()
        }
        registerReceiver()
        onShow()

        LogUtil.d(TAG, "show")
    }


    /**
     * Exceptions are swallowed; if unregistering throws, receiverRegistered stays true.
     */
    private fun unregisterReceiver() {
        try {
            if (receiverRegistered) {
                LogUtil.d(TAG, "unRegisterReceiver")
                context.unregisterReceiver(packageChangeReceiver)
                receiverRegistered = false
            }
        } catch (e: Throwable) {
            // failures while unregistering are ignored
        }
    }

    /**
     * The receiver is unregistered even if the dialog was not showing.
     */
    fun dismiss() {
        LogUtil.d(TAG, "dismiss")
        if (dialog.isShowing) dialog.dismiss()
        unregisterReceiver()
    }

    protected fun <T : View> findContainerView(@IdRes id: Int): T? {
        return container?.findViewById(id)
    }

    /**
     * The first non-empty list wins; if none is found, it returns what the last entry gave, which
     * is null or an empty list.
     */
    private fun getClickLinks(packageName: String): List<String>? {
        var links: List<String>? = null
        appStates?.forEach {
            links = getLinks(packageName, it, 2)
            if (!links.isNullOrEmpty()) {
                return links
            }
        }
        return links
    }

    /**
     * Same search as getClickLinks, using download links.
     */
    private fun getDownloadLinks(packageName: String): List<String>? {
        var links: List<String>? = null
        appStates?.forEach {
            links = getLinks(packageName, it, 3)
            if (!links.isNullOrEmpty()) {
                return links
            }
        }
        return links
    }

    /**
     * The first non-empty token wins; otherwise it returns the last entry's result, which may be
     * null or empty.
     */
    private fun getDownloadToken(packageName: String): String? {
        LogUtil.d(TAG, "getDownloadToken(), packageName:$packageName")
        var token: String? = null
        appStates?.forEach {
            token = getDownloadTokenFor(packageName, it)
            if (!token.isNullOrEmpty()) {
                return token
            }
        }
        return token
    }


    /**
     * Same search as getClickLinks, using exposure links.
     */
    private fun getExposureLinks(pkg: String): List<String>? {
        var links: List<String>? = null
        appStates?.forEach {
            links = getLinks(pkg, it, 1)
            if (!links.isNullOrEmpty()) {
                return links
            }
        }
        return links
    }

    /**
     * linkType picks the list: 1 exposure, 2 click, 3 download; any other value yields null. Error
     * entries and entries with no package name never match.
     */
    private fun getLinks(
        packageName: String,
        data: ResultData?,
        linkType: Int
    ): List<String>? {
        if (data == null || data.isError) return null
        data.data?.let {
            // Entries with a null or empty package name are rejected before the comparison.
            if (data.data?.packageName().isNullOrEmpty()) return null
            if (packageName == it.packageName()) {
                return when (linkType) {
                    1 -> it.exposureLinks()
                    2 -> it.clickLinks()
                    3 -> it.downloadLinks()
                    else -> null
                }
            }
            return null
        }
        return null
    }

    /**
     * Uses the same matching rules as getLinks but returns the entry's download token.
     */
    private fun getDownloadTokenFor(packageName: String, data: ResultData?): String? {
        if (data == null || data.isError) return null
        data.data?.let {
            if (data.data?.packageName().isNullOrEmpty()) return null
            if (packageName == it.packageName()) {
                return it.downloadToken()
            }
            return null
        }
        return null
    }

    protected fun launchInstall(packageName: String) {
        // The token is null when no entry in appStates matches the package.
        AppInstaller.install(context, packageName, getDownloadToken(packageName))
    }

    private fun registerReceiver() {
        if (!receiverRegistered) {
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_PACKAGE_ADDED)
                addAction(Intent.ACTION_PACKAGE_REMOVED)
                // Package broadcasts carry a "package:" data URI, so the filter needs this scheme
                // to match them.
                addDataScheme("package")
            }
            context.registerReceiver(packageChangeReceiver, filter)
            receiverRegistered = true
            LogUtil.d(TAG, "registerReceiver")
        }
    }

    protected open fun onShow() {}


    @LayoutRes
    protected abstract fun getLayoutRes(): Int

    protected open fun onContentViewReady(container: View?) {}

    protected fun inflateLayout(@LayoutRes layout: Int) {
        // Does nothing if the container view was not found in the root layout.
        container?.let { it.context.inflate(layout, it) }
    }

    protected open fun onDismiss() {}

    /**
     * Receives the bare package name; isAdd is true for ACTION_PACKAGE_ADDED and false for
     * ACTION_PACKAGE_REMOVED.
     */
    protected abstract fun onPackageChanged(packageName: String, isAdd: Boolean)

    fun reportExposureLink(packageName: String) {
        val links = getExposureLinks(packageName)
        // Only null stops the report; an empty list is still sent.
        if (links != null) {
            viewModelRef?.get()?.sendExposureLinkReport(links)
        }
    }

    protected fun reportClickLink(packageName: String) {
        val links = getClickLinks(packageName)
        if (links != null) {
            viewModelRef?.get()?.sendClickLinkReport(links)
        }
    }

    protected fun reportDownloadLink(packageName: String) {
        val links = getDownloadLinks(packageName)
        if (links != null) {
            viewModelRef?.get()?.sendDownloadLinkReport(links)
        }
    }

    inner class PackageChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            LogUtil.d(TAG, "onReceive")
            // A null intent or any other action is ignored.
            intent ?: return
            when (intent.action) {
                Intent.ACTION_PACKAGE_ADDED -> {
                    LogUtil.d(TAG, "package is add: ${intent.dataString}")
                    // The data URI is "package:com.example"; its scheme-specific part is the package.
                    intent.data?.schemeSpecificPart?.let { onPackageChanged(it, true) }
                }

                // During an app update Android broadcasts REMOVED and then ADDED for the same
                // package, so subclasses may receive both calls.
                Intent.ACTION_PACKAGE_REMOVED -> {
                    LogUtil.d(TAG, "package is removed: ${intent.dataString}")
                    intent.data?.schemeSpecificPart?.let { onPackageChanged(it, false) }
                }
            }
        }
    }

    companion object {
        private const val TAG = "AbsAppStatePanel"
    }
}
