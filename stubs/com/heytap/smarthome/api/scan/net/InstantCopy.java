package com.heytap.smarthome.api.scan.net;

import android.content.Context;

/**
 * Stand-in for the quick-app platform's version query. No quick-app platform runs on this host,
 * so the version is "-1" (unknown), which the caller turns into "0/0/0".
 */
public final class InstantCopy {
    private InstantCopy() {
    }

    public static String getVersion(Context context) {
        return "-1";
    }
}
