/*
 * Bottom sheet dialog fragment that calls w0(true) on its dialog when that dialog is a
 * COUIBottomSheetDialog. When the dialog is dismissed, it finishes the host activity without an
 * animation.
 */
package com.coloros.sceneservice.settings.base

import android.app.Dialog
import android.os.Bundle
import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialog
import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialogFragment
import com.oplus.textintent.common.utils.LogUtil
import scene.shared.settings.ui.panel.DismissCallback

class MaxHeightPanelFragment : COUIBottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Dialogs of other types are returned unchanged after a log.
        if (dialog is COUIBottomSheetDialog) {
            dialog.w0(true)
        } else {
            LogUtil.d(TAG, "dialog not instance of COUIBottomSheetDialog!!")
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        // Setting the listener in onStart replaces any dismiss listener set earlier; the host is
        // finished only if it implements DismissCallback.
        dialog?.setOnDismissListener {
            LogUtil.d(TAG, "onStart: dialog dismiss.")
            val activity = activity
            if (activity is DismissCallback) {
                activity.finishSilently()
            }
        }
    }

    private companion object {
        private const val TAG = "MaxHeightPanelFragment"
    }
}
