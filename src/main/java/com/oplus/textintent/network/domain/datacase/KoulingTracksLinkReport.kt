/*
 * Reports a tracking link through the unencrypted network instance. It emits Loading, then either
 * Success with the whole response object or an Error naming the url. The request runs on the IO
 * dispatcher.
 */
package com.oplus.textintent.network.domain.datacase

import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.network.common.Resource
import com.oplus.textintent.network.domain.data.di.NetworkModule
import com.oplus.textintent.network.domain.data.remote.dto.response.CpsTrackLinkResponse
import com.oplus.textintent.network.utils.toJson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class KoulingTracksLinkReport {

    companion object {
        private const val TAG = "KoulingTracksLinkReport"
    }

    operator fun invoke(url: String): Flow<Resource<CpsTrackLinkResponse<Any>>> = flow {
        try {
            emit(Resource.Loading())
            val data = NetworkModule.noEncryptInstance.tracksLinkUrlReport(url)
            // If the call returns null, nothing follows Loading and the flow simply completes.
            data?.let {
                LogUtil.d(TAG, "data:${it.toJson()}")
                if(it.isSuccess) {
                    emit(Resource.Success(it))
                }else {
                    emit(Resource.Error("tracks link report failed: $url"))
                }
            }
        } catch (e: Throwable) {
            // Thrown failures become an Error with the localized message, without being logged.
            emit(Resource.Error(e.localizedMessage))
        }
    }.flowOn(Dispatchers.IO)
}
