/*
 * Extracts a product id from an AP name shaped like "HeyThings.<pid>.<rest>".
 */
package com.heytap.smarthome.api.scan.util;

import android.text.TextUtils;

public class HeyThingsUtil {
    private static String HEY_THINGS = "HeyThings.";

    public static String getPidFromAp(String ap) {
        if (!TextUtils.isEmpty(ap) && ap.startsWith(HEY_THINGS)) {
            String[] names = ap.split("\\.");
            // "HeyThings.p1.x" yields "p1", while "HeyThings.p1" has only two parts and yields "".
            if (names.length >= 3) {
                return names[1];
            }
        }
        return "";
    }
}
