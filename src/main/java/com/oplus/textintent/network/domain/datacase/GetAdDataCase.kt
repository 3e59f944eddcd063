/*
 * Fetches ad data for a given code id. It gathers device, locale, network and identity details
 * into a GetAdDataReq, sends it through the unencrypted advertising instance, and emits Loading
 * followed by one Success or Error. flowOn shifts the whole flow body onto the IO dispatcher.
 * Nothing runs until the flow is collected, so each collection builds a fresh request with a new
 * timestamp and random request id.
 */
package com.oplus.textintent.network.domain.datacase

import android.os.Build
import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.network.common.Resource
import com.oplus.textintent.network.domain.data.di.NetworkModule
import com.oplus.textintent.network.domain.data.remote.dto.request.GetAdDataReq
import com.oplus.textintent.network.domain.data.remote.dto.response.AdvertisingResponseData
import com.oplus.textintent.network.utils.DeviceInfoUtil
import com.oplus.textintent.network.utils.NetworkModuleUtil
import com.oplus.textintent.network.utils.NetworkUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import java.util.UUID

class GetAdDataCase {

    companion object {
        private const val TAG = "GetAdDataCase"
        private const val SEC_PACKAGE: String = "com.coloros.sceneservice"
    }

    operator fun invoke(downloadPackage: String): Flow<Resource<AdvertisingResponseData>> = flow {
        try {
            emit(Resource.Loading())

            val androidVersion = DeviceInfoUtil.androidVersion
            val timeMillis = System.currentTimeMillis()
            // Each field that needs the application context falls back to an empty string when no
            // context is available, so the request is still built and sent rather than failing
            // here.
            val duid: String = NetworkModuleUtil.getApplicationContext()?.let { DeviceInfoUtil.getDUID(it) } ?: ""
            val requestId = UUID.randomUUID().toString()
            val language = DeviceInfoUtil.language()
            val productBrand = DeviceInfoUtil.getProductBrand()
            val model = DeviceInfoUtil.model
            val netWorkType =
                NetworkModuleUtil.getApplicationContext()?.let { NetworkUtil.getNetWorkType(it) } ?: ""
            val ouid = NetworkModuleUtil.getApplicationContext()?.let { DeviceInfoUtil.getOUID(it) } ?: ""
            val sdkVersion = Build.VERSION.SDK_INT
            // Without a context, the package name defaults to SEC_PACKAGE instead of an empty
            // string.
            val packageName = NetworkModuleUtil.getApplicationContext()?.packageName ?: SEC_PACKAGE

            val req = GetAdDataReq(
                aosVer = androidVersion,
                reqTS = timeMillis,
                duid = duid,
                reqId = requestId,
                lang = language,
                brand = productBrand,
                model = model,
                network = netWorkType,
                ouid = ouid,
                androidApi = sdkVersion,
                pnm = packageName,
                codeId = downloadPackage
            )
            // The downloadPackage argument is sent as codeId in the request above.
            LogUtil.d(TAG, "invoke, package = $downloadPackage")
            val result = NetworkModule.noEncryptAdvertisingInstance.getAdData(req)
            LogUtil.travelInfo(TAG, "invoke code: ${result.code}, requestId: ${result.requestId}, msg: ${result.msg}")

            if (result.isSuccess) {
                emit(Resource.Success(result.data))
            } else {
                // On a non-success response, the server's msg becomes the error text. Thrown
                // exceptions are caught below and reported the same way through their localized
                // message.
                emit(Resource.Error(result.msg))
            }
        } catch (e: Throwable) {
            val errorMessage = e.localizedMessage
            LogUtil.d(TAG, "invoke,onFailure, error message: $errorMessage")
            emit(Resource.Error(errorMessage))
        }
    }.flowOn(Dispatchers.IO)
}
