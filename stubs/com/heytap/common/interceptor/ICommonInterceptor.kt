package com.heytap.common.interceptor

import com.heytap.common.bean.DnsRequest
import com.heytap.common.bean.DnsResponse

/**
 * Stand-in for the network SDK's DNS lookup interceptor: answers itself or passes on down the chain.
 */
interface ICommonInterceptor {
    fun intercept(chain: Chain): DnsResponse

    interface Chain {
        fun request(): DnsRequest

        fun proceed(request: DnsRequest): DnsResponse
    }
}
