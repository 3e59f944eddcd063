/*
 * Masks uiMode to its night bits and compares the result with night-yes, so both undefined and
 * not-night count as light.
 */
package base.ui.support.theme;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Theme state of the app.
 */
public final class ThemeUtil {
    private ThemeUtil() {
    }

    public static boolean isDarkMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
