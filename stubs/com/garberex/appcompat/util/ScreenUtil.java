package com.garberex.appcompat.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Stand-in for the UI library's screen helper.
 */
public final class ScreenUtil {
    private ScreenUtil() {
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
