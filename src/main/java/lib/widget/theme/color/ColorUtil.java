package lib.widget.theme.color;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * Colours from the current theme.
 */
public final class ColorUtil {
    private ColorUtil() {
    }

    /** The colour the theme gives to attr, or black when the theme has none. */
    public static int resolveAttrColor(Context context, int attr) {
        // obtainStyledAttributes reads attr from the context's theme. The array is recycled in
        // finally, even when getColor throws.
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, Color.BLACK);
        } finally {
            array.recycle();
        }
    }
}
