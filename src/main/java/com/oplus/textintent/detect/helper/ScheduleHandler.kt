/*
 * Prepares schedule text for distribution. When the AI unit package does not report the
 * title-filter meta-data flag, the text and the schedule title are blanked. createActionData then
 * serializes scheduleData to JSON inside an ActionData.
 */
package com.oplus.textintent.detect.helper

import android.content.Context
import com.oplus.textintent.common.bean.ScheduleData
import com.oplus.textintent.common.bean.TextContent
import com.oplus.textintent.common.utils.GsonUtil
import com.oplus.textintent.common.utils.MetaDataUtils
import com.oplus.textintent.distribution.bean.ActionData

object ScheduleHandler {
    private const val SCHEDULE_TITLE_META_KEY = "com.oplus.aiunit.text.filter"
    private const val AI_UNIT_PACKAGE = "com.oplus.aiunit"
    private fun checkScheduleTitleSupport(context: Context): Boolean {
        return MetaDataUtils
            .getBoolean(context, AI_UNIT_PACKAGE, SCHEDULE_TITLE_META_KEY)
    }

    /**
     * Returns null when scheduleData is null.
     */
    fun createActionData(context: Context, textContent: TextContent): ActionData? {
        val content: ScheduleData? = filterSensitiveWords(context, textContent).scheduleData
        return content?.let {
            val contentJson = GsonUtil.toJson(it)
            ActionData(textContent.type, contentJson)
        }
    }

    /**
     * Mutates and returns the same TextContent object, so callers holding it also see the cleared
     * fields.
     */
    fun filterSensitiveWords(context: Context, textContent: TextContent): TextContent {
        if (!checkScheduleTitleSupport(context)) {
            textContent.content = ""
            textContent.scheduleData?.title = ""
        }
        return textContent
    }

}
