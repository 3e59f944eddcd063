package com.heytap.common

/**
 * Stand-in for the network SDK's call events (the ones this app dispatches).
 */
enum class Event {
    CONNECTION_FAILED
}
