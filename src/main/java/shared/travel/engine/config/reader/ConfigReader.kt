package shared.travel.engine.config.reader

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.oplus.textintent.common.utils.LogUtil
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Reads the travel-engine configs: each is a JSON object whose entries (for example "addressDispatch",
 * "parseConfigs", "securityPackages", "dataBroadcastFeature") replace the stored entries of the same name.
 */
object ConfigReader {
    private const val TAG = "ConfigReader"
    private val gson = Gson()
    /**
     * Entries from every processData call are merged here and may be read by get on another
     * thread. Keys are never removed, and the last value parsed for a key wins.
     */
    private val entries = ConcurrentHashMap<String, JsonElement>()

    /** The asset's text, or null when it is missing. */
    @JvmStatic
    fun readAsset(context: Context, name: String): String? = try {
        context.assets.open(name).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        LogUtil.w(TAG, "readAsset $name: $e")
        null
    }

    /**
     * Parses one config and stores its top-level entries. Malformed text is logged and dropped,
     * leaving the stored entries as they were.
     */
    @JvmStatic
    fun processData(data: String?) {
        // Null or blank text changes nothing, so an empty asset cannot wipe earlier entries.
        if (data.isNullOrBlank()) {
            return
        }
        try {
            // The whole text is parsed before anything is stored, so a parse failure leaves no
            // partial update.
            val config = gson.fromJson(data, JsonObject::class.java)
            // Keys missing from this config keep their earlier values. Get deserializes afresh on
            // each call, and a shape that does not fit the bean type throws to its caller.
            config.entrySet().forEach { (key, value) -> entries[key] = value }
            LogUtil.d(TAG, "processData ${config.keySet()}")
        } catch (e: JsonParseException) {
            LogUtil.e(TAG, "processData $e")
        }
    }

    /** The stored entry named key as the given bean type, or null when absent. */
    @JvmStatic
    fun <T> get(key: String, type: Class<T>): T? = entries[key]?.let { gson.fromJson(it, type) }
}
