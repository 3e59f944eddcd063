package com.garberex.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Stand-in for the UI library's time picker: an hour wheel (0-23) and a minute wheel (0-59).
 */
public class COUITimeLimitPicker extends LinearLayout {
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;

    public COUITimeLimitPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        hourPicker = wheel(context, 23);
        TextView colon = new TextView(context);
        colon.setText(":");
        colon.setTextSize(20);
        addView(colon);
        minutePicker = wheel(context, 59);
    }

    private NumberPicker wheel(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(value -> String.format(java.util.Locale.ROOT, "%02d", value));
        addView(picker);
        return picker;
    }

    public int getCurrentHour() {
        return hourPicker.getValue();
    }

    public int getCurrentMinute() {
        return minutePicker.getValue();
    }

    public void setCurrentHour(int hour) {
        hourPicker.setValue(hour);
    }

    public void setCurrentMinute(int minute) {
        minutePicker.setValue(minute);
    }
}
