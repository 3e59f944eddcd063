package com.garberex.appcompat.widget.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the UI library's toolbar: a title bar whose title can be centred.
 */
public class COUIToolbar extends TextView {
    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsTitleCenterStyle(boolean center) {
        setGravity(center ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public CharSequence getTitle() {
        return getText();
    }

    public void setTitle(CharSequence title) {
        setText(title);
    }
}
