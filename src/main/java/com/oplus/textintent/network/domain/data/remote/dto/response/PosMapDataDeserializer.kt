/*
 * Turns a JSON object into a map from each key to a PosMapData, handing each value to the Gson
 * context for parsing. Any exception, such as input that is not an object, is logged at debug
 * level and gives null.
 */
package com.oplus.textintent.network.domain.data.remote.dto.response

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.oplus.textintent.common.utils.LogUtil
import java.lang.reflect.Type

class PosMapDataDeserializer : JsonDeserializer<Map<String, PosMapData>> {
    companion object {
        const val TAG = "PosMapDataDeserializer"
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Map<String, PosMapData>? {
        var map: MutableMap<String, PosMapData>? = null
        try {
            val jsonObject = json.asJsonObject
            // LinkedHashMap keeps the JSON key order, so keys "b" then "a" come back in that
            // order.
            map = LinkedHashMap()
            for ((key, value) in jsonObject.entrySet()) {
                val posMapData: PosMapData = context.deserialize(value, PosMapData::class.java)
                map.put(key, posMapData)
            }
        } catch (e: Exception) {
            LogUtil.d(TAG, "deserialize json data error, exception: $e")
            // Drops any entries already added, so a caller gets either the full map or null and
            // never a partial one.
            map = null
        }
        return map
    }
}
