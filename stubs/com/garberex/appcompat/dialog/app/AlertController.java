/*
 * In this stub, the setters only store a dialog's title or custom title, icon, message, custom
 * view with optional padding, list, and up to three buttons. installContent inflates
 * coui_alert_dialog, or the set layout, and fills it, hiding the empty parts. Buttons are indexed
 * 0 to 2 from the DialogInterface constants. A click runs the button's listener, or else sends a
 * copy of its message, and then dismisses the dialog.
 */
package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import coui.support.appcompat.R;

/**
 * Stand-in for the COUI UI library's alert controller: holds a dialog's title, icon, message,
 * custom view, list and three buttons, and builds them into the dialog (layout coui_alert_dialog)
 * when the dialog is created. A button click calls its listener (or sends its message), then
 * dismisses the dialog.
 */
public class AlertController {
    private static final int[] BUTTON_IDS = {R.id.coui_alert_button_positive, R.id.coui_alert_button_negative,
            R.id.coui_alert_button_neutral};

    protected final Context context;
    protected final AppCompatDialog dialog;
    protected final Window window;
    int layout;
    private CharSequence title;
    private View customTitle;
    private int iconId;
    private Drawable icon;
    private CharSequence message;
    private View view;
    private int[] viewSpacing;
    ListView listView;
    private final CharSequence[] buttonTexts = new CharSequence[3];
    private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
    private final Message[] buttonMessages = new Message[3];
    private final Drawable[] buttonIcons = new Drawable[3];
    private final Button[] buttons = new Button[3];
    private ScrollView scrollView;
    private TextView messageView;

    public AlertController(Context context, AppCompatDialog dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
    }

    /** Index of a DialogInterface.BUTTON_* constant (-1, -2, -3). */
    private static int index(int whichButton) {
        return -1 - whichButton;
    }

    public void installContent() {
        View root = LayoutInflater.from(context).inflate(layout != 0 ? layout : R.layout.coui_alert_dialog, null);
        dialog.setContentView(root);
        TextView titleView = root.findViewById(R.id.coui_alert_title);
        ImageView iconView = root.findViewById(R.id.coui_alert_icon);
        ViewGroup titlePanel = root.findViewById(R.id.coui_alert_title_panel);
        if (customTitle != null) {
            titlePanel.removeAllViews();
            titlePanel.addView(customTitle);
        } else {
            titleView.setText(title);
            if (icon != null) {
                iconView.setImageDrawable(icon);
            } else if (iconId != 0) {
                iconView.setImageResource(iconId);
            } else {
                iconView.setVisibility(View.GONE);
            }
            titlePanel.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        }
        scrollView = root.findViewById(R.id.coui_alert_scroll);
        messageView = root.findViewById(R.id.coui_alert_message);
        messageView.setText(message);
        scrollView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        FrameLayout custom = root.findViewById(R.id.coui_alert_custom);
        if (listView != null) {
            custom.addView(listView);
        }
        if (view != null) {
            if (viewSpacing != null) {
                view.setPadding(viewSpacing[0], viewSpacing[1], viewSpacing[2], viewSpacing[3]);
            }
            custom.addView(view);
        }
        custom.setVisibility(custom.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        for (int i = 0; i < 3; i++) {
            buttons[i] = root.findViewById(BUTTON_IDS[i]);
            final int which = -1 - i;
            buttons[i].setText(buttonTexts[i]);
            buttons[i].setCompoundDrawablesWithIntrinsicBounds(buttonIcons[i], null, null, null);
            buttons[i].setVisibility(buttonTexts[i] == null && buttonIcons[i] == null ? View.GONE : View.VISIBLE);
            buttons[i].setOnClickListener(v -> onButtonClick(which));
        }
    }

    private void onButtonClick(int whichButton) {
        int i = index(whichButton);
        if (buttonListeners[i] != null) {
            buttonListeners[i].onClick(dialog, whichButton);
        } else if (buttonMessages[i] != null) {
            Message.obtain(buttonMessages[i]).sendToTarget();
        }
        dialog.dismiss();
    }

    public Button getButton(int whichButton) {
        int i = index(whichButton);
        return i >= 0 && i < 3 ? buttons[i] : null;
    }

    public ListView getListView() {
        return listView;
    }

    /** Lets the message scroll with the keys. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener,
                          Message msg, Drawable icon) {
        int i = index(whichButton);
        if (i < 0 || i > 2) {
            throw new IllegalArgumentException("Button does not exist");
        }
        buttonTexts[i] = text;
        buttonListeners[i] = listener;
        buttonMessages[i] = msg;
        buttonIcons[i] = icon;
    }

    public void setCustomTitle(View customTitleView) {
        customTitle = customTitleView;
    }

    public void setIcon(int resId) {
        iconId = resId;
        icon = null;
    }

    public void setIconDrawable(Drawable drawable) {
        icon = drawable;
        iconId = 0;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /** The message's text view, once the content is installed. */
    public TextView getMessageView() {
        return messageView;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setView(View view) {
        this.view = view;
        viewSpacing = null;
    }

    public void setView(View view, int left, int top, int right, int bottom) {
        this.view = view;
        viewSpacing = new int[]{left, top, right, bottom};
    }
}
