package com.garberex.appcompat.dialog.panel;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.garberex.appcompat.widget.COUIDraggableVerticalLinearLayout;

/**
 * Stand-in for the UI library's bottom sheet: a dialog at the bottom of the screen whose content sits
 * under a drag handle.
 */
public class COUIBottomSheetDialog extends Dialog {
    private final Behavior behavior = new Behavior();
    private final COUIDraggableVerticalLinearLayout draggable;

    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme);
        draggable = new COUIDraggableVerticalLinearLayout(getContext());
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void setContentView(View view) {
        draggable.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(draggable);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public Behavior getBehavior() {
        return behavior;
    }

    /** The draggable container that holds the drag handle. */
    public COUIDraggableVerticalLinearLayout d0() {
        return draggable;
    }

    public static class Behavior {
        private boolean draggable = true;

        public void setDraggable(boolean draggable) {
            this.draggable = draggable;
        }
    }
}
