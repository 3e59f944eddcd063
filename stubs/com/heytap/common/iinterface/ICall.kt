package com.heytap.common.iinterface

/**
 * Stand-in for the network SDK's call handle, as passed with events.
 */
interface ICall {
    fun <T> tag(type: Class<out T>): T?
}
