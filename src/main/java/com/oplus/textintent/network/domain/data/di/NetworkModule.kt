/*
 * Talks HTTP to the two servers through HttpURLConnection. Each Api method either builds its URL
 * from a base supplier or takes a full URL. It sends the request object as a JSON POST, or does a
 * plain GET, and turns the reply into a NetResponse parsed by the shared Gson. Envelope lookups
 * return only the parsed body, so callers get null when the status is 400 or above or the body is
 * empty. The base URLs are read at the moment of each call, so they must be set before any call is
 * made.
 */
package com.oplus.textintent.network.domain.data.di

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.oplus.textintent.network.domain.data.remote.dto.request.GetAdDataReq
import com.oplus.textintent.network.domain.data.remote.dto.request.GetKouLingDeepLinkReq
import com.oplus.textintent.network.domain.data.remote.dto.request.NLPServiceLinkVo
import com.oplus.textintent.network.domain.data.remote.dto.response.AdvertisingResponseData
import com.oplus.textintent.network.domain.data.remote.dto.response.CpsTrackLinkResponse
import com.oplus.textintent.network.domain.data.remote.dto.response.GetDeepLinkData
import com.oplus.textintent.network.domain.data.remote.dto.response.PosMapData
import com.oplus.textintent.network.domain.data.remote.dto.response.PosMapDataDeserializer
import com.oplus.textintent.network.domain.data.remote.dto.response.ServiceKouLingLinkVo
import java.io.File
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL

/**
 * The text-intent servers: the text-intent server (share-token and deep-link lookups, short URLs, model) at
 * [baseUrl] and the ad server at [adBaseUrl]; track and ad links are full URLs the servers hand out.
 */
object NetworkModule {
    /** Base URLs of the servers; the setting that points the app at them. */
    @JvmStatic
    var baseUrl: String = ""

    @JvmStatic
    var adBaseUrl: String = ""

    /**
     * Used for both request and reply JSON. The adapter makes any Map<String, PosMapData> in a
     * reply go through PosMapDataDeserializer.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(object : TypeToken<Map<String, PosMapData>>() {}.type, PosMapDataDeserializer())
        .create()

    /**
     * The lambda reads baseUrl on every call, so a base set after first use still applies. Paths
     * are appended directly, so the base must end with a slash.
     */
    val noEncryptInstance: Api by lazy { Api { baseUrl } }
    val noEncryptAdvertisingInstance: Api by lazy { Api { adBaseUrl } }

    /** One HTTP answer: status, the server's request id, the parsed body. */
    class NetResponse<T>(val code: Int, val requestId: String?, val msg: String?, val data: T?) {
        /**
         * A missing body or an empty text body counts as empty. isSuccess needs a 2xx status and a
         * body, so a 204 reply is not a success.
         */
        val isBodyEmpty: Boolean get() = data == null || data == ""
        val isSuccess: Boolean get() = code in 200..299 && !isBodyEmpty
    }

    class Api(private val base: () -> String) {
        /**
         * A GET of a full link the server handed out; the reply body comes back as raw text.
         */
        fun adLinksReport(url: String): NetResponse<String>? = call(url, null, String::class.java)

        fun tracksLinkUrlReport(url: String): CpsTrackLinkResponse<Any>? =
            call<CpsTrackLinkResponse<Any>>(url, null, envelope(Any::class.java)).data

        fun getAdData(req: GetAdDataReq): NetResponse<AdvertisingResponseData> =
            call(base() + "ad/offer", req, AdvertisingResponseData::class.java)

        fun getKouLingDeepLink(req: GetKouLingDeepLinkReq): CpsTrackLinkResponse<List<ServiceKouLingLinkVo>>? =
            call<CpsTrackLinkResponse<List<ServiceKouLingLinkVo>>>(
                base() + "kouling/deeplink", req,
                envelope(TypeToken.getParameterized(List::class.java, ServiceKouLingLinkVo::class.java).type)
            ).data

        fun getDeepLinkIntent(req: NLPServiceLinkVo): CpsTrackLinkResponse<GetDeepLinkData>? =
            call<CpsTrackLinkResponse<GetDeepLinkData>>(base() + "deeplink/intent", req, envelope(GetDeepLinkData::class.java)).data

        fun getShortUrlDeepLink(shortUrl: String): CpsTrackLinkResponse<String>? =
            call<CpsTrackLinkResponse<String>>(base() + "shorturl", mapOf("url" to shortUrl), envelope(String::class.java)).data

        /** Downloads [path] of the server into [file]; true when the whole body was written. */
        fun download(path: String, file: File): Boolean {
            // A path starting with http is used as it is. Any other path goes after the base, so
            // icons/a.png becomes the base followed by icons/a.png.
            val conn = URL(if (path.startsWith("http")) path else base() + path).openConnection() as HttpURLConnection
            try {
                // A reply outside 2xx returns false and leaves the file as it was.
                if (conn.responseCode !in 200..299) return false
                file.parentFile?.mkdirs()
                // An exception during the copy propagates to the caller, and any bytes already
                // written stay in the file.
                conn.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
                return true
            } finally {
                conn.disconnect()
            }
        }

        /**
         * Wraps a body type in CpsTrackLinkResponse, so Gson types the generic field. For example,
         * List of ServiceKouLingLinkVo becomes CpsTrackLinkResponse<List<ServiceKouLingLinkVo>>.
         */
        private fun envelope(type: Type): Type = TypeToken.getParameterized(CpsTrackLinkResponse::class.java, type).type

        /**
         * A non-null body makes the call a JSON POST; a null body leaves the default GET. Connect
         * and read each get TIMEOUT.
         */
        private fun <T> call(url: String, body: Any?, type: Type): NetResponse<T> {
            val conn = URL(url).openConnection() as HttpURLConnection
            try {
                conn.connectTimeout = TIMEOUT
                conn.readTimeout = TIMEOUT
                if (body != null) {
                    conn.requestMethod = "POST"
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json")
                    conn.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
                }
                val code = conn.responseCode
                // From status 400 up the body is in the error stream, which can be null; that
                // gives empty text.
                val stream = if (code < 400) conn.inputStream else conn.errorStream
                val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
                // Error or empty replies give null data. A String target takes the raw text, since
                // Gson would expect a quoted JSON string. Every other type is parsed.
                val data: T? = when {
                    text.isEmpty() || code >= 400 -> null
                    type == String::class.java -> @Suppress("UNCHECKED_CAST") (text as T)
                    else -> gson.fromJson<T>(text, type)
                }
                return NetResponse(code, conn.getHeaderField("X-Request-Id"), conn.responseMessage, data)
            } finally {
                conn.disconnect()
            }
        }
    }

    /**
     * In milliseconds, so connect and read may each wait up to 10 seconds.
     */
    private const val TIMEOUT = 10_000
}
