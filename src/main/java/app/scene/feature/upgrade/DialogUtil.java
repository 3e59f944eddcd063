/*
 * Builds the dialogs of the self-upgrade flow from the caller's activity and listeners, with
 * labels taken from the upgrade string resources. The methods only create dialogs; showing,
 * updating and dismissing them is left to the caller. Which listener answers which button, and
 * whether back can close the dialog, differs from one dialog to the next.
 */
package app.scene.feature.upgrade;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.widget.ProgressBar;

import com.garberex.appcompat.dialog.app.COUIAlertDialog;
import com.garberex.appcompat.dialog.app.COUIProgressSpinnerDialog;
import com.heytap.upgrade.UpgradeManager;
import com.oplus.ointent.api.R;

import base.core.foundation.app.AppContextHolder;

/**
 * The self-upgrade's dialogs.
 */
public final class DialogUtil {
    private DialogUtil() {
    }

    /** A message with a spinner that can't be cancelled. */
    public static COUIAlertDialog createLoadingDialog(Activity activity, String msg) {
        // Because the dialog can't be cancelled, back presses and outside taps do nothing, and
        // only code can close it.
        return new COUIAlertDialog.Builder(activity).withMessage(msg).withView(new ProgressBar(activity))
                .withCancelable(false).create();
    }

    /** The download's progress (percent), with a cancel button that calls onCancel. */
    public static COUIProgressSpinnerDialog createDownloadDialog(Activity activity, UpgradeManager manager,
                                                                 final DialogInterface.OnClickListener onCancel) {
        COUIProgressSpinnerDialog dialog = new COUIProgressSpinnerDialog(activity);
        dialog.setTitle(activity.getString(R.string.upgrade_dialog_title_downloading));
        dialog.cancelable = true;
        // Cancelling with back is passed to onCancel as a negative-button click, so the caller
        // handles back and the cancel button in the same way.
        dialog.cancelListener = cancelledDialog -> onCancel.onClick(cancelledDialog, DialogInterface.BUTTON_NEGATIVE);
        dialog.setOnCancelListener(dialog.cancelListener);
        // Outside taps don't cancel the dialog; only back does.
        dialog.setCanceledOnTouchOutside(false);
        // With a maximum of 100 the progress reads as a percent. The manager's value is read once
        // here, so later changes need setProgress calls from the caller.
        dialog.setMax(100);
        dialog.setProgress(manager.getDownloadProgress());
        return dialog;
    }

    public static COUIAlertDialog createMessageDialog(Activity activity, String msg,
                                                      DialogInterface.OnClickListener ok) {
        // One OK button and no cancelling, so for the user the ok listener is the only way out.
        return new COUIAlertDialog.Builder(activity).withMessage(msg)
                .withPositiveButtonRes(R.string.upgrade_button_ok, ok).withCancelable(false).create();
    }

    public static COUIAlertDialog createChoiceDialog(Activity activity, String msg, DialogInterface.OnClickListener ok,
                                                     DialogInterface.OnClickListener cancel,
                                                     DialogInterface.OnCancelListener onCancel) {
        // This dialog is not marked uncancelable, so back cancels it and runs onCancel instead of
        // the cancel listener.
        return new COUIAlertDialog.Builder(activity).withMessage(msg)
                .withPositiveButtonRes(R.string.upgrade_button_upgrade, ok)
                .withNegativeButtonRes(R.string.upgrade_button_cancel, cancel)
                .withOnCancelListener(onCancel).create();
    }

    public static COUIAlertDialog createConfirmDialog(Activity activity, String msg, DialogInterface.OnClickListener ok,
                                                      DialogInterface.OnClickListener cancel) {
        // The positive button is Stop and the negative one is Continue, so ok runs when the user
        // chooses to stop. Back is blocked, so the user must pick one of the two.
        return new COUIAlertDialog.Builder(activity).withMessage(msg)
                .withPositiveButtonRes(R.string.upgrade_button_stop, ok)
                .withNegativeButtonRes(R.string.upgrade_button_continue, cancel).withCancelable(false).create();
    }

    /** Size for people, e.g. "1.2 MB". */
    public static String formatFileSize(long size) {
        // Uses the platform formatter, which formats the size with the app context's locale.
        return Formatter.formatFileSize(AppContextHolder.getContext(), size);
    }
}
