/*
 * Carries one geocoding result as an immutable value: coordinates, a millisecond timestamp and
 * nullable address parts.
 */
package com.coloros.service.common.map.geocoder

import androidx.annotation.Keep

@Keep
data class GeoCoderEntity(
        val latitude: Double,
        val longitude: Double,
        val curTimeMillis: Long,
        val city: String?,
        val cityCode: Int,
        val address: String?,
        val addressTitle: String?,
        val street: String?,
        val province: String?,
        val country: String?,
        val district: String?,
        val countryCode: String?,
        val level: Int
)
