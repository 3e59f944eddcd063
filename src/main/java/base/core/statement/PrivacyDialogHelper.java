package base.core.statement;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.oplus.ointent.api.R;

/**
 * Tells a person who has not agreed yet to read the statement and answer it.
 */
public final class PrivacyDialogHelper {
    private PrivacyDialogHelper() {
    }

    public static void show(Activity activity) {
        // A finishing activity can't host a dialog, so nothing is shown then.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.statement_outer_title)
                .setMessage(R.string.statement_dialog_message)
                .setPositiveButton(R.string.statement_dialog_ok, null)
                .show();
    }
}
