/*
 * In this stub, the window holds a full-size frame with the sheet pinned to its bottom and rounded
 * at the top. Touches on the frame go to the outside listener when one is set; otherwise an
 * ACTION_UP cancels the dialog if cancel-on-touch-outside is on. The sheet is clickable, so
 * touches on it stay there. Releasing a drag on the handle more than a quarter of the sheet's
 * height below its start dismisses the dialog, unless the drag listener returns true.
 * setContentView keeps the sheet's first child and replaces the rest.
 */
package com.garberex.appcompat.dialog.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialog;

import com.garberex.appcompat.widget.COUIDraggableVerticalLinearLayout;

import coui.support.appcompat.R;

/**
 * Stand-in for the UI library's bottom-sheet dialog: a full-window dialog whose content sits in a
 * sheet at the bottom, under a drag handle. A touch outside the sheet cancels it (or goes to the
 * outside listener); dragging the handle down dismisses it while the behaviour is draggable.
 * w0(true) lets the sheet take the whole height below a top margin; d0() is the sheet.
 */
public class COUIBottomSheetDialog extends AppCompatDialog {
    /** The sheet's drag setting. */
    public static final class Behavior {
        private boolean draggable = true;

        public void setDraggable(boolean draggable) {
            this.draggable = draggable;
        }

        public boolean isDraggable() {
            return draggable;
        }
    }

    private final FrameLayout root;
    private final COUIDraggableVerticalLinearLayout sheet;
    private final Behavior behavior = new Behavior();
    private boolean cancelOnTouchOutside = true;
    private View.OnTouchListener outsideTouchListener;
    private COUIPanelFragment.OnDragListener dragListener;
    private float dragStartY;

    @SuppressLint("ClickableViewAccessibility")
    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme != 0 ? theme : R.style.COUIBottomSheetDialog);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        root = new FrameLayout(getContext());
        sheet = new COUIDraggableVerticalLinearLayout(getContext());
        sheet.setClickable(true);
        GradientDrawable background = new GradientDrawable();
        background.setColor(getContext().getColor(R.color.settings_sheet_background));
        float radius = 16 * getContext().getResources().getDisplayMetrics().density;
        background.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        sheet.setBackground(background);
        root.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        root.setOnTouchListener((v, event) -> {
            if (outsideTouchListener != null) {
                return outsideTouchListener.onTouch(v, event);
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP && cancelOnTouchOutside) {
                cancel();
            }
            return true;
        });
        sheet.getDragView().setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                dragStartY = event.getRawY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP && behavior.isDraggable()
                    && event.getRawY() - dragStartY > sheet.getHeight() / 4f
                    && (dragListener == null || !dragListener.onDrag())) {
                dismiss();
            }
            return true;
        });
        super.setContentView(root);
    }

    @Override
    public void setContentView(View view) {
        while (sheet.getChildCount() > 1) {
            sheet.removeViewAt(1);
        }
        sheet.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResId, sheet, false));
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        cancelOnTouchOutside = cancel;
    }

    public void setOutsideTouchListener(View.OnTouchListener listener) {
        outsideTouchListener = listener;
    }

    public void setDragListener(COUIPanelFragment.OnDragListener listener) {
        dragListener = listener;
    }

    public Behavior getBehavior() {
        return behavior;
    }

    public COUIDraggableVerticalLinearLayout d0() {
        return sheet;
    }

    public void w0(boolean maxHeight) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sheet.getLayoutParams();
        params.height = maxHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.topMargin = maxHeight ? (int) (48 * getContext().getResources().getDisplayMetrics().density) : 0;
        sheet.requestLayout();
    }
}
