/*
 * Extends the time-limit picker so that a registered listener hears when each touch gesture ends,
 * and so that ancestor views cannot take over the picker's drags. dispatchTouchEvent checks the
 * action and calls the listener on up, cancel or outside. It then asks any parent not to
 * intercept, and only after that passes the event on to the picker itself.
 */
package com.coloros.sceneservice.settings.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.garberex.appcompat.widget.COUITimeLimitPicker;

public class LocalTimePicker extends COUITimeLimitPicker {
    /**
     * Null means no one is told. It is set through setOnTouchEndListener and read on every
     * dispatched event.
     */
    public OnTouchEndListener touchEndListener;

    public interface OnTouchEndListener {
        void onTouchEnd(LocalTimePicker localTimePicker);
    }

    public LocalTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchEnd(boolean isTouchEnd) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A secondary finger lifting does not equal ACTION_UP, so the listener fires only when the
        // last finger lifts or the gesture is cancelled or lands outside.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (touchEndListener != null) {
                    touchEndListener.onTouchEnd(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (touchEndListener != null) {
                    touchEndListener.onTouchEnd(this);
                }
                break;
        }
        // Keep the parent from intercepting the picker's scroll gestures
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnTouchEndListener(OnTouchEndListener listener) {
        touchEndListener = listener;
    }
}
