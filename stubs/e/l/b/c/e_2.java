package e.l.b.c;

import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.garberex.appcompat.dialog.app.COUIAlertDialog;

/**
 * Stand-in for the COUI UI library's obfuscated alert (e_2) and its builder (a): a COUIAlertDialog
 * with an OK button that closes it. a(context, theme) = builder, l(color) = message text colour,
 * i() = create, C() = show, getWindow() = the dialog's window.
 */
public class e_2 {
    private final COUIAlertDialog dialog;
    private final Integer messageColor;

    private e_2(COUIAlertDialog dialog, Integer messageColor) {
        this.dialog = dialog;
        this.messageColor = messageColor;
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    public void C() {
        dialog.show();
        TextView message = dialog.alertController.getMessageView();
        if (messageColor != null && message != null) {
            message.setTextColor(messageColor);
        }
    }

    public static class a extends COUIAlertDialog.Builder {
        private Integer messageColor;

        public a(Context context, int themeResId) {
            super(context, themeResId);
            withPositiveButtonRes(android.R.string.ok, null);
        }

        public a l(int color) {
            messageColor = color;
            return this;
        }

        public e_2 i() {
            return new e_2(create(), messageColor);
        }
    }
}
