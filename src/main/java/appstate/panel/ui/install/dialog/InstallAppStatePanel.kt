/*
 * Shows an install prompt for the text intent's package and waits for that package to be added.
 * The base panel supplies currentPackage, the container view lookup and package-change callbacks.
 * This class sets the package when it is built, fills the views once the layout is ready, and
 * loads the icon on a worker thread.
 */
package appstate.panel.ui.install.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.oplus.sceneservice.textintent.panel.AbsAppStatePanel
import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.distribution.R
import com.oplus.textintent.distribution.bean.TextIntent
import com.oplus.textintent.network.cache.ImageCache
import kotlin.concurrent.thread

/**
 * The install panel of a share's target app: its icon, name and an Install button that hands the app to
 * the store. When the app has been added, [onInstalled] runs and the panel closes.
 */
class InstallAppStatePanel(
    context: Context,
    private val textIntent: TextIntent,
    private val appName: String?,
    private val downloadIcon: String?,
    private val onInstalled: () -> Unit
) : AbsAppStatePanel(context) {

    init {
        // Both the click handler and onPackageChanged compare against this package.
        currentPackage = textIntent.packageName
    }

    override fun getLayoutRes(): Int = R.layout.panel_install_app

    override fun onContentViewReady(container: View?) {
        // With no app name and package "a.b", both the title and the label show "a.b".
        val name = appName ?: textIntent.packageName ?: ""
        setTitle(context.getString(R.string.text_intent_install_title, name))
        findContainerView<TextView>(R.id.app_name)?.text = name
        findContainerView<Button>(R.id.install_button)?.setOnClickListener {
            // If no package is set, a tap does nothing; otherwise the install starts before the
            // click and download links are reported.
            val pkg = currentPackage ?: return@setOnClickListener
            launchInstall(pkg)
            reportClickLink(pkg)
            reportDownloadLink(pkg)
        }
        val iconView = findContainerView<ImageView>(R.id.app_icon)
        thread {
            // This runs off the main thread because download = true lets the cache fetch the icon.
            // A missing path or an unreadable file leaves the icon unchanged.
            val path = ImageCache.getLocalPath(context, downloadIcon, download = true)
            val icon = path?.let { Drawable.createFromPath(it) } ?: return@thread
            // Views may only be touched on the main thread, so the drawable is posted there.
            Handler(Looper.getMainLooper()).post { iconView?.setImageDrawable(icon) }
        }
    }

    override fun onPackageChanged(packageName: String, isAdd: Boolean) {
        LogUtil.d(TAG, "onPackageChanged $packageName, isAdd:$isAdd")
        // Removals and other packages are only logged; the callback runs before the panel closes.
        if (isAdd && packageName == currentPackage) {
            onInstalled()
            dismiss()
        }
    }

    companion object {
        private const val TAG = "InstallAppStatePanel"
    }
}
