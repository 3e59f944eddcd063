/*
 * Checks whether the scene service privacy statement has been accepted, using the
 * scene_service_statement_state setting, and opens the statement page on request.
 */
package com.oplus.textintent.detect.helper

import android.content.Context
import android.content.Intent
import com.oplus.textintent.common.utils.LogUtil

object StatementHelper {

    private const val TAG = "StatementHelper"

    private const val SCENE_SERVICE_STATEMENT_STATE = "scene_service_statement_state"

    private const val SWITCH_ON = "true"

    private const val SCENE_SERVICE_STATEMENT_SWITCH_ON = "1"

    private const val ACTION_STATEMENT_PAGE = "oplus.intent.action.SCENE_SERVICE_STATEMENT"

    @JvmStatic
    fun checkPrivacyIsAgree(): Boolean {
        val result = ScenesSettingsProvider.getKeyValue(SCENE_SERVICE_STATEMENT_STATE, null)
        LogUtil.d(TAG, "checkPrivacyIsAgree result:$result")
        // Either "true" or "1" counts as agreed; a missing row gives null and therefore false.
        return SWITCH_ON == result || SCENE_SERVICE_STATEMENT_SWITCH_ON == result
    }

    @JvmStatic
    fun guidePrivacy(context: Context) {
        val intent = Intent(ACTION_STATEMENT_PAGE)
        intent.putExtra("from_type", context.packageName)
        // NEW_TASK lets the page start from a non-Activity context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Skipping the launch when no activity handles the action avoids an
        // ActivityNotFoundException.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }
}
