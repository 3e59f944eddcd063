package com.garberex.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import coui.support.appcompat.R;

/**
 * Stand-in for the UI library's draggable sheet container: a vertical layout whose first child is
 * the drag handle.
 */
public class COUIDraggableVerticalLinearLayout extends LinearLayout {
    private final View dragView;

    public COUIDraggableVerticalLinearLayout(Context context) {
        this(context, null);
    }

    public COUIDraggableVerticalLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        dragView = new View(context);
        GradientDrawable handle = new GradientDrawable();
        handle.setColor(context.getColor(R.color.settings_drag_handle));
        handle.setCornerRadius(2 * density);
        dragView.setBackground(handle);
        LayoutParams params = new LayoutParams((int) (32 * density), (int) (4 * density));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = params.bottomMargin = (int) (8 * density);
        addView(dragView, params);
    }

    public View getDragView() {
        return dragView;
    }
}
