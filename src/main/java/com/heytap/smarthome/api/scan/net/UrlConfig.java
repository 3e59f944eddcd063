/*
 * Holds the server base URL and path prefixes, switches between two hosts through setEnv, and
 * builds query strings for GET requests.
 */
package com.heytap.smarthome.api.scan.net;

import com.heytap.smarthome.api.scan.util.LogUtil;

import java.util.Map;

public class UrlConfig {
    public static final int ENV_RELEASE = 0;
    public static final int ENV_DEBUG = 3;

    private static int mEnv = ENV_RELEASE;

    public static String URL_RELEASE = "https://release.example"; //线上
    public static String URL_DEV = "http://test.example"; //测试

    /**
     * The transactions read this each time they build a URL, so setEnv affects every request built
     * afterwards.
     */
    public static String URL_BASE = URL_RELEASE;
    public static String URL_VERSION = "/v1/c2s";
    public static String URL_VERSION_V2 = "/v2/c2s";


    /**
     * Adds ? before the first pair unless baseUrl already has one, and & before every other pair:
     * "a/b" with x=1,y=2 gives "a/b?x=1&y=2", and "a?z=0" gives "a?z=0&x=1&y=2"; an empty map
     * returns baseUrl unchanged.
     */
    public static String generateUrl(String baseUrl,Map<String,String> params){
        StringBuilder ret = new StringBuilder(baseUrl);
        int it = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String k = entry.getKey();
            String v = entry.getValue();
            if (!baseUrl.contains("?") && it == 0) {
                ret.append("?");
            } else {
                ret.append("&");
            }
            ret.append(k).append("=").append(v);
            it++;
        }
        return ret.toString();
    }

    public static int getEnv() {
        return mEnv;
    }

    public static boolean isDebug(){
        return getEnv() == ENV_DEBUG;
    }

    /**
     * Any value other than ENV_RELEASE or ENV_DEBUG is stored but leaves URL_BASE as it was.
     */
    public static void setEnv(int env) {
        mEnv = env;
        switch (mEnv) {
            case ENV_RELEASE:

                URL_BASE = URL_RELEASE;
                LogUtil.d(NetHelper.TAG, "getEnv : " + URL_BASE + ",release");
                break;
            case ENV_DEBUG:
                URL_BASE = URL_DEV;
                LogUtil.d(NetHelper.TAG, "getEnv : " + URL_BASE + ",debug");
                break;
        }
    }
}
