package com.garberex.appcompat.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the UI library's draggable sheet container: a vertical layout topped by a drag handle.
 */
public class COUIDraggableVerticalLinearLayout extends LinearLayout {
    private final View dragView;

    public COUIDraggableVerticalLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        dragView = new View(context);
        dragView.setBackgroundColor(Color.LTGRAY);
        float density = context.getResources().getDisplayMetrics().density;
        LayoutParams params = new LayoutParams((int) (32 * density), (int) (4 * density));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = (int) (8 * density);
        addView(dragView, params);
    }

    public View getDragView() {
        return dragView;
    }
}
