package com.oplus.textintent.network.domain.datacase

import com.oplus.textintent.network.common.Resource
import com.oplus.textintent.network.domain.data.di.NetworkModule
import com.oplus.textintent.network.domain.data.remote.dto.request.GetKouLingDeepLinkReq
import com.oplus.textintent.network.domain.data.remote.dto.request.NLPServiceLinkVo
import com.oplus.textintent.network.domain.data.remote.dto.response.CpsTrackLinkResponse
import com.oplus.textintent.network.domain.data.remote.dto.response.GetDeepLinkData
import com.oplus.textintent.network.domain.data.remote.dto.response.ServiceKouLingLinkVo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/** Runs one server lookup as a cold flow: Loading, then Success with the envelope's data or Error. */
private fun <T> lookup(name: String, call: () -> CpsTrackLinkResponse<T>?): Flow<Resource<T>> = flow {
    // Loading is emitted before the call, so collectors see it even when the call fails.
    emit(Resource.Loading())
    // Any Throwable, timeouts and IO errors included, ends the flow with a single Error; no
    // Success follows.
    val result = try {
        call()
    } catch (e: Throwable) {
        emit(Resource.Error("$name: ${e.localizedMessage}"))
        return@flow
    }
    // Success needs a non-null envelope that reports isSuccess and carries non-null data. Anything
    // else is an Error whose message ends in "null" when the envelope is missing.
    if (result != null && result.isSuccess && result.data != null) {
        emit(Resource.Success<T>(result.data))
    } else {
        emit(Resource.Error("$name failed: ${result?.msg}"))
    }
}.flowOn(Dispatchers.IO)

/** Share-token lookup: the platforms and deep links the server knows for the token. */
class GetKouLingDeepLink {
    operator fun invoke(req: GetKouLingDeepLinkReq): Flow<Resource<List<ServiceKouLingLinkVo>>> =
        lookup("kouling") { NetworkModule.noEncryptInstance.getKouLingDeepLink(req) }
}

/** Deep-link intent lookup for flight, train and express numbers. */
class GetDeepLinkIntentCase {
    operator fun invoke(req: NLPServiceLinkVo): Flow<Resource<GetDeepLinkData>> =
        lookup("deeplink") { NetworkModule.noEncryptInstance.getDeepLinkIntent(req) }
}

/** Short-video short URL resolved to the app's deep link. */
class GetGifShowDeepLink {
    operator fun invoke(shortUrl: String): Flow<Resource<String>> =
        lookup("shorturl") { NetworkModule.noEncryptInstance.getShortUrlDeepLink(shortUrl) }
}
