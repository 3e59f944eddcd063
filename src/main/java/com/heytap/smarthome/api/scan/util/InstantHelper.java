/*
 * Adds a product id taken from an AP name to a URL, and reads a version string with a fallback.
 */
package com.heytap.smarthome.api.scan.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.heytap.smarthome.api.scan.net.InstantCopy;
import com.heytap.smarthome.api.scan.net.UrlConfig;

import java.util.HashMap;
import java.util.Map;

public class InstantHelper {
    private static final String TAG = "InstantHelper";
    public static final String P_DIRECT_PID = "id";

    /**
     * The second dot-separated part of ap becomes the pid; only two parts are needed, so "a.p7"
     * gives "p7". The pid is appended as the "id" parameter only when the URL lacks one. ap must
     * be non-null.
     */
    public static String getApUrl(String ap, String url) {
        String[] names = ap.split("\\.");
        String pid = "";
        if (names.length >= 2) {
            pid = names[1];
        }
        if (!TextUtils.isEmpty(pid)) {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter(P_DIRECT_PID);
            if (TextUtils.isEmpty(id)) {
                Map<String, String> params = new HashMap<>();
                params.put(P_DIRECT_PID, pid);
                url = UrlConfig.generateUrl(url, params);
            }
        }
        return url;
    }

    /**
     * Falls back to the URI-encoded "0/0/0" when InstantCopy throws or returns an empty string or
     * "-1".
     */
    public static String getVersion(Context context) {
        String version = Uri.encode("0/0/0");
        try {
            version = InstantCopy.getVersion(context);
        } catch (Throwable e) {
            LogUtil.d(TAG, "getVersion error: "+e.getMessage());
        }
        if (TextUtils.isEmpty(version) || version.equals("-1")) {
            version = Uri.encode("0/0/0");
        }
        return version;
    }
}
