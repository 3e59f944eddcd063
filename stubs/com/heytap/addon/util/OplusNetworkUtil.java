package com.heytap.addon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Stand-in for the OEM add-on framework's network-state helper: the state codes and their lookup.
 */
public final class OplusNetworkUtil {
    public static final int NETWORK_CONNECT_OK_STR = 0;
    public static final int NO_NETWORK_CONNECT_STR = 1;
    public static final int AIRPLANE_MODE_ON_STR = 2;

    private OplusNetworkUtil() {
    }

    public static int getErrorString(Context context, Object network) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return NETWORK_CONNECT_OK_STR;
        }
        boolean airplane = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        return airplane ? AIRPLANE_MODE_ON_STR : NO_NETWORK_CONNECT_STR;
    }
}
