package com.oplus.textintent.network.domain.data.remote.dto.response

import androidx.annotation.Keep

/** Deep-link intent lookup answer: the links of the services that handle the text. */
@Keep
data class GetDeepLinkData(val serviceLinks: List<ServiceLink>?) {
    /**
     * Gson leaves absent fields null, so both serviceLinks and each link can be null.
     */
    @Keep
    data class ServiceLink(val link: String?)
}
