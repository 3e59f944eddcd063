/*
 * A string-keyed map of string arrays whose toString emits JSON via Gson; every other override
 * simply delegates to HashMap.
 */
package com.oplus.travelengine.configdata.data

import com.google.gson.Gson

/**
 * Array values compare by identity, so containsValue and remove(key, value) match only the same
 * array instance, not equal contents.
 */
class DataBroadcastFeature : HashMap<String, Array<String>>() {
    override val entries: MutableSet<MutableMap.MutableEntry<String, Array<String>>>
        get() = super.entries

    override val keys: MutableSet<String>
        get() = super.keys

    override val size: Int
        get() = super.size
    override val values: MutableCollection<Array<String>>
        get() = super.values

    /**
     * Builds a new Gson on each call, giving a JSON object that maps each key to its string array.
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }

    override fun containsValue(value: Array<String>): Boolean = super.containsValue(value)
    override fun containsKey(key: String): Boolean = super.containsKey(key)
    override fun get(key: String): Array<String>? = super.get(key)
    override fun getOrDefault(key: String, defaultValue: Array<String>): Array<String> =
        super.getOrDefault(key, defaultValue)

    override fun remove(key: String): Array<String>? = super.remove(key)
    override fun remove(key: String, value: Array<String>): Boolean = super.remove(key, value)
}
