package com.garberex.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the COUI UI library's horizontal progress bar: a horizontal ProgressBar.
 */
public class COUIHorizontalProgressBar extends ProgressBar {
    public COUIHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
