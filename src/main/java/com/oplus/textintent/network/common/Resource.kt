package com.oplus.textintent.network.common

/**
 * The state of one network call as a flow emits it: loading, success with data, or error with a message.
 */
abstract class Resource<T>(val data: T? = null, val message: String? = null) {
    /**
     * Only Error carries a message; Success and Loading always leave it null.
     */
    class Success<T>(data: T?) : Resource<T>(data)
    class Error<T>(message: String?, data: T? = null) : Resource<T>(data, message)
    class Loading<T>(data: T? = null) : Resource<T>(data)
}
