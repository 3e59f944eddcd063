package com.garberex.appcompat.widget.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

/**
 * Stand-in for the UI library's toolbar: an AppCompat toolbar that can centre its title.
 */
public class COUIToolbar extends Toolbar {
    private boolean titleCenter;

    public COUIToolbar(Context context) {
        this(context, null);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs, androidx.appcompat.R.attr.toolbarStyle);
    }

    public void setIsTitleCenterStyle(boolean center) {
        titleCenter = center;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!titleCenter || getTitle() == null) {
            return;
        }
        int limit = getWidth();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ActionMenuView && getChildAt(i).getWidth() > 0) {
                limit = getChildAt(i).getLeft();
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && getTitle().equals(((TextView) child).getText())) {
                // centred, but kept clear of the menu on the right
                int left = Math.max(child.getLeft(), Math.min((getWidth() - child.getWidth()) / 2, limit - child.getWidth()));
                child.offsetLeftAndRight(left - child.getLeft());
            }
        }
    }
}
