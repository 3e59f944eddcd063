/*
 * Turns a JSON array string describing a detected text intent into a TextContent, choosing an
 * integer type code and a payload from the intentType field. textContent accepts only
 * single-element arrays and passes that element to parseJsonObject. parseJsonObject compares
 * intentType with IntentType names and attaches ScheduleData for schedule intents and CommandData
 * for token intents. scheduleData, commandData and commandContent can also be called directly on a
 * JSON object. Parse failures inside parseJsonObject are logged and returned as null.
 */
package com.oplus.textintent.detect

import com.oplus.ointent.api.config.IntentType
import com.oplus.textintent.common.bean.CommandData
import com.oplus.textintent.common.bean.ScheduleData
import com.oplus.textintent.common.bean.TextContent
import com.oplus.textintent.common.utils.LogUtil
import org.json.JSONArray
import org.json.JSONObject

object DataParseHandle {

    private const val TAG = "DataParseHandle"

    private const val DATA_TEXT = "text"
    private const val COMMAND_CONTENT = "content"
    private const val COMMAND_PLATFORM = "platform"
    private const val COMMAND_SUPPLIER = "supplier"
    private const val COMMAND_REGULAR = "regular"
    private const val COMMAND_MATCHED_LIST = "matchedList"
    private const val COMMAND_PLATFORM_TYPE = "platformType"

    private const val SCHEDULE_TITLE = "title"
    private const val SCHEDULE_LOC = "location"
    private const val SCHEDULE_START_TIME = "startTime"
    private const val SCHEDULE_START = "startTimeMills"
    private const val SCHEDULE_END = "endTimeMills"

    /**
     * Arrays with more than one element are logged and return null. An empty array reaches
     * getJSONObject(0), which throws JSONException, and invalid JSON throws from the JSONArray
     * constructor; neither call is inside parseJsonObject's try.
     */
    @JvmStatic
    fun textContent(jsonString: String): TextContent? {
        LogUtil.travelInfo(TAG, "textContent, jsonString: $jsonString", false)
        val jsonArray = JSONArray(jsonString)
        if (jsonArray.length() > 1) {
            LogUtil.d(TAG, "distributeData: jsonObj.length > 1")
        } else {
            val jsonObject = jsonArray.getJSONObject(0)
            return parseJsonObject(jsonObject, jsonString)
        }
        return null
    }

    /**
     * A missing intentType or a missing required text field throws inside the try, so the caller
     * gets null rather than an exception, and an unmatched intentType also returns null. Only the
     * translate branch uses jsonString, keeping the whole raw array string.
     */
    private fun parseJsonObject(jsonObject: JSONObject, jsonString: String): TextContent? {
        try {
            val intentType = jsonObject.getString("intentType")

            LogUtil.d(TAG, "distributeData: intentType: $intentType")
            return when {
                intentType == IntentType.ADDRESS.toString() -> {
                    val address = jsonObject.getString(DATA_TEXT)
                    TextContent(4, address)
                }

                intentType == IntentType.SCHEDULE.toString() -> {
                    // optString returns empty text for absent fields, and trim drops the leftover
                    // space, so startTime "10:00" with no title gives "10:00".
                    val startTime = jsonObject.optString(SCHEDULE_START_TIME)
                    val title = jsonObject.optString(SCHEDULE_TITLE)
                    val scheduleData = scheduleData(jsonObject)
                    val text = "$startTime $title".trim()
                    TextContent(5, text, scheduleData = scheduleData)
                }

                intentType == IntentType.FIGHT_NUM.toString() -> {
                    val flightNum = jsonObject.getString(DATA_TEXT)
                    TextContent(6, flightNum)
                }

                intentType == IntentType.TRAIN_NUM.toString() -> {
                    val trainNum = jsonObject.getString(DATA_TEXT)
                    TextContent(7, trainNum)
                }

                intentType == IntentType.EXPRESS_NUM.toString() -> {
                    val expressNum = jsonObject.getString(DATA_TEXT)
                    TextContent(8, expressNum)
                }

                intentType == IntentType.TRANSLATE.toString() -> {
                    TextContent(15, jsonString)
                }

                intentType == IntentType.TOKEN.toString() -> {
                    // A missing or non-array matchedList leaves the list null, and optString
                    // converts non-string entries to text.
                    val matchedList = jsonObject.optJSONArray(COMMAND_MATCHED_LIST)?.let { jArray ->
                        val list = ArrayList<String>()
                        for (i in 0 until jArray.length()) {
                            list.add(jArray.optString(i))
                        }
                        list
                    }
                    // The platform type is read leniently here from platformType, with optInt
                    // defaulting to 0, whereas commandData below requires the platform field.
                    val commandData = CommandData(
                        jsonObject.optInt(COMMAND_PLATFORM_TYPE),
                        jsonObject.optString(COMMAND_SUPPLIER),
                        jsonObject.optString(COMMAND_REGULAR),
                        matchedList
                    )
                    TextContent(
                        17,
                        jsonObject.getString(DATA_TEXT),
                        commandData = commandData
                    )
                }
                // Currency and unit conversions; pressure is not included
                ((intentType == IntentType.CURRENCY_RATE.toString()
                        || intentType == IntentType.UNIT_LENGTH.toString()
                        || intentType == IntentType.UNIT_AREA.toString() || intentType == IntentType.UNIT_WEIGHT.toString()
                        || intentType == IntentType.UNIT_VOLUME.toString() || intentType == IntentType.UNIT_TEMPERATURE.toString()
                        || intentType == IntentType.UNIT_POWER.toString() || intentType == IntentType.UNIT_SPEED.toString())
                ) && intentType != IntentType.UNIT_PRESSURE.toString()
                -> {
                    // Conversion intents carry the re-serialized single object rather than the raw
                    // array string that translate keeps.
                    return TextContent(21, jsonObject.toString())
                }

                else -> {
                    null
                }
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "distributeData: fromJson failed. " + e.message)
            return null
        }
    }

    /**
     * Reads the start and end millisecond fields as strings, and absent fields become empty
     * strings rather than throwing.
     */
    @JvmStatic
    fun scheduleData(jsonObject: JSONObject) = ScheduleData(
        jsonObject.optString(SCHEDULE_TITLE),
        jsonObject.optString(SCHEDULE_START),
        jsonObject.optString(SCHEDULE_END),
        jsonObject.optString(SCHEDULE_LOC),
    )

    /**
     * getInt throws JSONException when platform is missing or cannot be read as an int, and
     * nothing here catches it.
     */
    @JvmStatic
    fun commandData(jsonObject: JSONObject) =
        CommandData(jsonObject.getInt(COMMAND_PLATFORM), jsonObject.optString(COMMAND_SUPPLIER))

    /**
     * Throws JSONException when content is absent.
     */
    @JvmStatic
    fun commandContent(jsonObject: JSONObject): String = jsonObject.getString(COMMAND_CONTENT)
}
