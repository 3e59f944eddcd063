package shared.text.intent.distribution.install

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.oplus.textintent.common.utils.LogUtil

/**
 * Hands an app's install to the app store: its details page, with the ad's download token when there is one.
 */
object AppInstaller {
    private const val TAG = "AppInstaller"

    @JvmStatic
    fun install(context: Context, pkg: String, downloadToken: String?) {
        val uri = Uri.parse("market://details").buildUpon().appendQueryParameter("id", pkg)
        if (!downloadToken.isNullOrEmpty()) uri.appendQueryParameter("token", downloadToken)
        // NEW_TASK lets a context that is not an activity start it.
        val intent = Intent(Intent.ACTION_VIEW, uri.build()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        LogUtil.d(TAG, "install $pkg")
        try {
            context.startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            LogUtil.w(TAG, "no app store for $pkg")
        }
    }
}
