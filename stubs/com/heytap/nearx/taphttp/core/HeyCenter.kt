package com.heytap.nearx.taphttp.core

import android.content.Context
import com.heytap.common.Event
import com.heytap.common.bean.DnsRequest
import com.heytap.common.bean.DnsResponse
import com.heytap.common.iinterface.ICall
import com.heytap.common.interceptor.ICommonInterceptor
import com.oplus.textintent.common.utils.LogUtil
import okhttp3.httpdns.IpInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the network SDK's lookup centre: a lookup runs through the lookup interceptors, the one
 * added last first (adding one again moves it to the front), and ends in the caller's local DNS;
 * events go to the dispatcher's listeners.
 */
class HeyCenter(val context: Context) {
    val logger = Logger()
    @Volatile private var interceptors = listOf<ICommonInterceptor>()
    private val dispatcher = Dispatcher()

    fun addLookupInterceptors(vararg interceptor: ICommonInterceptor) {
        // A lookup runs on the list it read, so a list is replaced whole and never seen half changed.
        synchronized(this) {
            interceptors = interceptor.reversed() + (interceptors - interceptor.toSet())
        }
    }

    fun lookup(host: String, port: Int, localDns: () -> List<IpInfo>): List<IpInfo> =
        Chain(interceptors, 0, DnsRequest(host, port), localDns).proceed(DnsRequest(host, port)).ipList

    fun dispatcher(): Dispatcher = dispatcher

    private class Chain(
        private val interceptors: List<ICommonInterceptor>,
        private val index: Int,
        private val request: DnsRequest,
        private val localDns: () -> List<IpInfo>
    ) : ICommonInterceptor.Chain {
        override fun request() = request

        override fun proceed(request: DnsRequest): DnsResponse = if (index < interceptors.size) {
            interceptors[index].intercept(Chain(interceptors, index + 1, request, localDns))
        } else {
            DnsResponse.Builder(request).ipList(localDns()).build()
        }
    }

    class Logger {
        fun d(tag: String, msg: String) = LogUtil.d(tag, msg)
    }

    class Dispatcher {
        private val listeners = CopyOnWriteArrayList<(Event, ICall, Array<out Any>) -> Unit>()

        fun addListener(listener: (Event, ICall, Array<out Any>) -> Unit) {
            listeners.add(listener)
        }

        fun onEvent(event: Event, call: ICall, vararg args: Any) {
            listeners.forEach { it(event, call, args) }
        }
    }
}
