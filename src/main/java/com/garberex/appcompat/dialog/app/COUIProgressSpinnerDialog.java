/*
 * Shows a horizontal progress bar inside the dialog's custom view, and holds max and progress
 * values that are set before the bar exists. onCreate inflates the layout and pads its body
 * according to whether the dialog is cancelable. When it is cancelable, onCreate also adds a
 * positive button labelled with the platform cancel string that forwards to cancelListener. The
 * cancelable field must be set before onCreate runs to have any effect.
 */
package com.garberex.appcompat.dialog.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garberex.appcompat.widget.COUIHorizontalProgressBar;

import coui.support.appcompat.R;

/**
 * Spinner dialog that displays its progress in a horizontal progress bar.
 */
public class COUIProgressSpinnerDialog extends COUISpinnerDialog {

    public COUIHorizontalProgressBar progressBar;
    public DialogInterface.OnCancelListener cancelListener;
    public LinearLayout body;

    /**
     * Read only in onCreate, so changing it after creation leaves the padding and buttons as they
     * were.
     */
    public boolean cancelable = false;

    public COUIProgressSpinnerDialog(Context context) {
        super(context);
    }

    @Override
    public void setMax(int max) {
        // Until onCreate inflates the layout, the bar is null, so the value is kept in the
        // inherited max field instead.
        if (progressBar != null) {
            progressBar.setMax(max);
        } else {
            this.max = max;
        }
    }

    @Override
    public void setProgress(int progress) {
        // This checks the inherited created flag rather than the bar itself; until that flag is
        // set, the value is kept in the inherited progress field.
        if (created) {
            progressBar.setProgress(progress);
        } else {
            this.progress = progress;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.coui_progress_dialog_horizontal, null);

        progressBar = view.findViewById(R.id.progress);
        body = view.findViewById(R.id.body);
        Resources res = getContext().getResources();

        // Cancelable dialogs take their bottom padding from a separate dimension resource; the top
        // padding is the same in both cases.
        if (cancelable) {
            body.setPadding(0, res.getDimensionPixelSize(R.dimen.coui_progress_dialog_padding_top),
                    0, res.getDimensionPixelSize(R.dimen.coui_progress_cancelable_dialog_padding_bottom));
        } else {
            body.setPadding(0, res.getDimensionPixelSize(R.dimen.coui_progress_dialog_padding_top),
                    0, res.getDimensionPixelSize(R.dimen.coui_progress_dialog_padding_bottom));
        }

        setView(view);
        if (cancelable) {
            setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The button only notifies cancelListener, so with a null listener a click
                    // does nothing in this handler.
                    if (cancelListener != null) {
                        cancelListener.onCancel(dialog);
                    }
                }
            });
        }
        super.onCreate(savedInstanceState);
    }


}
