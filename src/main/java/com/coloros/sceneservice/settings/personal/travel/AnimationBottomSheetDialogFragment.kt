/*
 * A bottom sheet whose dismissal is logged and passed on to the hosting activity through
 * DismissCallback.onDismiss, but only when that activity implements DismissCallback.
 */
package com.coloros.sceneservice.settings.personal.travel

import android.content.DialogInterface

import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialogFragment

import com.oplus.textintent.common.utils.LogUtil
import scene.shared.settings.ui.panel.DismissCallback

class AnimationBottomSheetDialogFragment : COUIBottomSheetDialogFragment() {
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // The listener is attached in onStart because the dialog exists by then, and the null
            // check skips any fragment started without a dialog.
            dialog.setOnDismissListener(DialogInterface.OnDismissListener { di ->
                LogUtil.d("AnimationBottomSheetDialogFragment", "onStart: dialog dismiss.")
                val activity = activity
                if (activity is DismissCallback) {
                    activity.onDismiss()
                }
            })
        }
    }
}
