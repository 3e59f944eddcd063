package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the COUI UI library's spinner dialog: an alert that keeps a max and a progress
 * until its content exists, then hands them on (subclasses show them).
 */
public class COUISpinnerDialog extends COUIAlertDialog {
    protected int max = 100;
    protected int progress;
    protected boolean created;

    public COUISpinnerDialog(Context context) {
        super(context);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** Sets the progress (the library's short name for setProgress). */
    public void b(int progress) {
        setProgress(progress);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        setMax(max);
        setProgress(progress);
    }
}
