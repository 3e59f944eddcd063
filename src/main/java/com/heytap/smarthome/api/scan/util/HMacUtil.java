package com.heytap.smarthome.api.scan.util;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests: HMAC-SHA256, keyed with SECRET_KEY, over the headers sorted by name
 * ("name=value" joined by "&"), then the sorted query parameters, then the body; lowercase hex.
 * SECRET_KEY also keys the AES encryption of the IMEI header, so it is 16 bytes long.
 */
public class HMacUtil {
    /**
     * Public and not final. Changing it changes every signature and the IMEI encryption together.
     */
    public static String SECRET_KEY = "scansdk-sign-key";

    public static String getMacSha256(Map<String, String> headers, String body) {
        return getMacSha256(headers, null, body);
    }

    public static String getMacSha256(Map<String, String> headers, Map<String, String> query, String body) {
        // Headers and query are each sorted by name, so the maps' own order never changes the
        // signature.
        StringBuilder text = new StringBuilder(join(headers));
        // A null query adds nothing, but an empty one still appends a lone '&'.
        if (query != null) {
            text.append('&').append(join(query));
        }
        // A null body adds nothing, while an empty body still appends '&'.
        if (body != null) {
            text.append('&').append(body);
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            LogUtil.e("HMacUtil", "sign: " + e.getMessage());
            // On failure the signature is an empty string instead of an exception.
            return "";
        }
    }

    private static String join(Map<String, String> map) {
        StringBuilder text = new StringBuilder();
        // Header names must not be null, because TreeMap sorts by natural order and throws on a
        // null key.
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return text.toString();
    }
}
