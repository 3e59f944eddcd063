/*
 * Reports a link through the unencrypted network instance and exposes the outcome as a cold flow:
 * Loading first, then one Success or Error. flowOn moves the request onto the IO dispatcher.
 */
package com.oplus.textintent.network.domain.datacase

import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.network.common.Resource
import com.oplus.textintent.network.domain.data.di.NetworkModule

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class AdLinksReport {

    companion object {
        private const val TAG = "AdLinksReport"
    }

    operator fun invoke(url: String): Flow<Resource<String>> = flow {
        try {
            emit(Resource.Loading())
            val result =
                NetworkModule.noEncryptInstance.adLinksReport(url)

            LogUtil.travelInfo(
                TAG,
                "invoke code: ${result?.code}, isBodyEmpty: ${result?.isBodyEmpty}, requestId: ${result?.requestId}, msg: ${result?.msg}"
            )
            // Success carries the response data. A response flagged as having an empty body still
            // counts as success, with an empty string. A null result or any other reply becomes an
            // Error.
            if (result?.isSuccess == true) {
                emit(Resource.Success(result.data))
            } else if (result?.isBodyEmpty == true) {
                emit(Resource.Success(""))
            } else {
                emit(Resource.Error("response data is null or Empty"))
            }

        } catch (e: Throwable) {
            // Any throwable, including a failed request, is logged and emitted as an Error
            // carrying its localized message, which may be null.
            val errorMessage = e.localizedMessage
            LogUtil.d(TAG, "invoke,onFailure, error message: $errorMessage")
            emit(Resource.Error(errorMessage))
        }

    }.flowOn(Dispatchers.IO)
}
