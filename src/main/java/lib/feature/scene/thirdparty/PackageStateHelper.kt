package lib.feature.scene.thirdparty

import android.content.Context
import android.content.pm.PackageManager
import com.oplus.sceneservice.frameworks.drivers.providers.ThirdPartyProvider
import com.oplus.sceneservice.interfaces.adapters.PddController

/**
 * The install state of the watched third-party app, kept for ThirdPartyProvider to serve.
 */
object PackageStateHelper {
    const val FILE = "third_party_state"
    const val KEY_INSTALLED = "installed"
    const val KEY_VERSION = "version"

    /** Records whether the app is installed. */
    @JvmStatic
    fun updateInstallState(context: Context) {
        // Only the installed flag is written; KEY_VERSION keeps whatever was stored before.
        prefs(context).edit().putBoolean(KEY_INSTALLED, installedVersion(context) != null).apply()
        // Observers of ThirdPartyProvider.URI are told to re-read after the new state is queued
        // for writing.
        context.contentResolver.notifyChange(ThirdPartyProvider.URI, null)
    }

    /** Records whether the app is installed and which version. */
    @JvmStatic
    fun queryInstallState(context: Context) {
        val version = installedVersion(context)
        // Not installed stores installed=false and version -1.
        prefs(context).edit().putBoolean(KEY_INSTALLED, version != null).putLong(KEY_VERSION, version ?: -1L).apply()
        context.contentResolver.notifyChange(ThirdPartyProvider.URI, null)
    }

    fun prefs(context: Context) = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * NameNotFoundException means the package is not installed, so null.
     */
    private fun installedVersion(context: Context): Long? = try {
        context.packageManager.getPackageInfo(PddController.PDD_PACKAGE, 0).longVersionCode
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
