package com.heytap.smarthome.api.autoscan.util;

/**
 * Shortens names such as SSIDs for the log: the first and last characters around "***".
 */
public class StringUtil {
    public static String getMinifyString(String value) {
        if (value == null || value.length() <= 2) {
            return value;
        }
        // For example, "HomeWifi" becomes "H***i", and the length of the name is not shown.
        return value.charAt(0) + "***" + value.charAt(value.length() - 1);
    }
}
