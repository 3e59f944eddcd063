/*
 * Draws link text in the settings tint colour, which is read once in the constructor, with no
 * underline. A tap does nothing until a callback is set. setCallback can be called after the span
 * is attached, because onClick reads the field at tap time.
 */
package base.ui.support.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.oplus.ointent.api.R;

/**
 * A link span in the app's tint colour that hands taps to its callback.
 */
public class ClickSpan extends ClickableSpan {
    public interface Callback {
        void onClick();
    }

    private final int color;
    private Callback callback;

    public ClickSpan(Context context) {
        color = context.getColor(R.color.settings_tint);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (callback != null) {
            callback.onClick();
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint paint) {
        paint.setColor(color);
        paint.setUnderlineText(false);
    }
}
