/*
 * Builds the signed request headers used by the scan transactions. It collects app id, timestamp,
 * an optional token, a nonce and the encrypted IMEI, and signs them with HMacUtil.getMacSha256
 * together with the body or query parameters. It then adds version and country, writes every entry
 * to the OkHttp builder and returns the map. Missing listener values fall back to defaults or
 * empty strings.
 */
package com.heytap.smarthome.api.scan.net;

import android.content.Context;

import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.heytap.smarthome.api.scan.pref.PrefUtil;
import com.heytap.smarthome.api.scan.util.AESEncoder;
import com.heytap.smarthome.api.scan.util.AppInfoUtil;
import com.heytap.smarthome.api.scan.util.HMacUtil;

import okhttp3.Request;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HeaderUtil {
    /**
     * The fallback app id, used when the listener is absent or returns a null package name.
     */
    public static String APPID = "com.coloros.sceneservice";

    public static String HEADER_APPID = "appid";
    public static String HEADER_TIMESTAMP = "timestamp";
    public static String HEADER_TOKEN = "token";
    public static String HEADER_NONCE = "nonce";
    public static String HEADER_IMEI = "imei";
    public static String HEADER_SIGNATURE = "signature";
    public static String HEADER_VERSION = "version";
    public static String HEADER_LOCALE = "language";

    /**
     * Same as the five-argument form, with needToken set to true.
     */
    public static HashMap<String, String> getHeaderMap(Request.Builder builder, Context context, ScanDiscoveryListener listener, String requestJson) {
        return getHeaderMap(builder, context, true, listener, requestJson);
    }

    /**
     * Creates a new SecureRandom on each call; the result lies from 0 to Integer.MAX_VALUE - 1.
     */
    private static int getRandom() {
        return new SecureRandom().nextInt(Integer.MAX_VALUE);
    }

    public static HashMap<String, String> getHeaderMap(Request.Builder builder, Context context, boolean needToken, ScanDiscoveryListener listener, String requestJson) {
        HashMap<String, String> map = new HashMap<>();
        String appId = listener != null ? listener.onDiscoveryGetPkgName() : null;
        if (appId == null) {
            appId = APPID;
        }
        map.put(HEADER_APPID, appId);
        map.put(HEADER_TIMESTAMP, "" + System.currentTimeMillis());
        if (needToken) {
            String token = listener != null ? listener.onDiscoveryGetToken() : null;
            // A null token still yields a token header, set to the empty string.
            if (token == null) {
                token = "";
            }
            map.put(HEADER_TOKEN, token);
        }
        map.put(HEADER_NONCE, "" + getRandom());
        String imei = listener != null ? listener.onDiscoveryGetIMEI() : null;
        if (imei == null) {
            imei = "";
        }
        // The IMEI is sent only in encrypted form; a missing IMEI encrypts the empty string.
        map.put(HEADER_IMEI, AESEncoder.encrypt(HMacUtil.SECRET_KEY, imei));
        // The signature covers only the entries present at this point, plus the body. Version and
        // language are added afterwards and are not signed, so reordering these steps changes what
        // is signed.
        String sign = HMacUtil.getMacSha256(map, requestJson);
        map.put(HEADER_SIGNATURE, sign);
        int version = AppInfoUtil.getVersionCode(context);
        // A version code of 0 is replaced by the fixed default 11000.
        if (version == 0) {
            version = 11000;
        }
        map.put(HEADER_VERSION, "" + version);

        // Despite the header name, this is the country code, such as "US" for en_US, and it is
        // empty when the default locale has no country.
        String language = Locale.getDefault().getCountry();
        map.put(HEADER_LOCALE, language);

        // HashMap iteration order is unspecified, so the headers are added in no fixed order.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String value = entry.getValue();
            builder.addHeader(entry.getKey(), value);
        }

        return map;
    }

    /**
     * Variant whose signature can also cover query parameters; with null queryParams it signs the
     * same way as the five-argument form.
     */
    public static HashMap<String, String> getHeaderMap(Request.Builder builder, Context context, boolean needToken, ScanDiscoveryListener listener, String requestJson, Map<String,String> queryParams) {
        HashMap<String, String> map = new HashMap<>();
        String appId = listener != null ? listener.onDiscoveryGetPkgName() : null;
        if (appId == null) {
            appId = APPID;
        }
        map.put(HEADER_APPID, appId);

        long timestamp =  System.currentTimeMillis();
        map.put(HEADER_TIMESTAMP,  "" + timestamp);
        if (needToken) {
            String token = listener != null ? listener.onDiscoveryGetToken() : null;
            if (token == null) {
                token = "";
            }
            map.put(HEADER_TOKEN, token);
        }
        map.put(HEADER_NONCE, "" + getRandom());
        String imei = listener != null ? listener.onDiscoveryGetIMEI() : null;
        if (imei == null) {
            imei = "";
        }
        map.put(HEADER_IMEI, AESEncoder.encrypt(HMacUtil.SECRET_KEY, imei));

        String sign;
        if(queryParams == null){
             sign = HMacUtil.getMacSha256(map, requestJson);
        } else{
             sign = HMacUtil.getMacSha256(map, queryParams, requestJson);
        }

        map.put(HEADER_SIGNATURE, sign);
        int version = AppInfoUtil.getVersionCode(context);
        // Here a version code of 0 falls back to the app version stored in preferences, not to a
        // constant.
        if (version == 0) {
            version = PrefUtil.getAppVersion(context);
        }
        map.put(HEADER_VERSION, "" + version);

        String language = Locale.getDefault().getCountry();
        map.put(HEADER_LOCALE, language);

        for (Map.Entry<String, String> entry : map.entrySet()) {
            String value = entry.getValue();
            builder.addHeader(entry.getKey(), value);
        }

        return map;
    }
}
