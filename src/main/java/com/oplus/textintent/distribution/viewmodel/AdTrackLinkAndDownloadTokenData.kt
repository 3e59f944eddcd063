/*
 * Carries one package's ad download token together with its exposure, click and download link
 * lists.
 */
package com.oplus.textintent.distribution.viewmodel

data class AdTrackLinkAndDownloadTokenData(
    val packageName: String?,
    val downloadToken: String?,
    val exposureLinks: List<String>?,
    val clickLinks: List<String>?,
    val downloadLinks: List<String>?
)
