package app.scene.common.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active network, and whether a download on it needs the user's consent.
 */
public final class NetworkUtil {
    private NetworkUtil() {
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no connectivity service or no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /** True on a network other than mobile data, where a download needs no asking first. */
    public static boolean isNetworkAllowed(NetworkInfo info) {
        // Only the type is checked, not whether the network is connected; null counts as not
        // allowed.
        return info != null && info.getType() != ConnectivityManager.TYPE_MOBILE;
    }
}
