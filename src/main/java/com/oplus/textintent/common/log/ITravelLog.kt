package com.oplus.textintent.common.log

/**
 * A sink that takes over the travel log lines (LogUtil.travelInfo) when one is handed to init.
 */
interface ITravelLog {
    /**
     * Called instead of the app log, not in addition to it.
     */
    fun travelInfo(tag: String, msg: String)
}
