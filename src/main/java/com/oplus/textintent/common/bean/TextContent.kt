package com.oplus.textintent.common.bean

import androidx.annotation.Keep

/**
 * One detected text: its type (4 address, 5 schedule, 6/7/8 flight/train/express, 15 translate,
 * 17 share token, 21 conversion), its content and the data its type carries.
 */
@Keep
class TextContent(
    val type: Int,
    var content: String,
    var scheduleData: ScheduleData? = null,
    var commandData: CommandData? = null
) {
    var timingData: TimingData? = null
    var appSwitchTag: Boolean = false

    /**
     * Leaves out scheduleData, timingData and appSwitchTag.
     */
    override fun toString(): String = "TextContent(type=$type, content=$content, commandData=$commandData)"
}

@Keep
data class ScheduleData(
    var title: String?,
    val startTime: String?,
    val endTime: String?,
    val address: String?
)

/** A share token's rule: platform, supplier, the rule that matched and the rules tried. */
@Keep
data class CommandData(
    val platform: Int,
    val supplier: String?,
    val regular: String? = null,
    val matchedList: List<String>? = null
)
