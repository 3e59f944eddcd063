package com.oplus.oshare;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the OEM file-share (oshare) service: its switch is the system setting "oshare_state".
 */
public final class OplusOshareServiceUtil {
    private OplusOshareServiceUtil() {
    }

    public static boolean isOshareOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "oshare_state", 0) == 1;
    }
}
