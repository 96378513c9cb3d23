/*
 * Describes a place record for kotlinx.serialization, mapping camelCase properties to snake_case
 * JSON keys.
 */
package com.dravefen.placereminders.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * hitAt defaults to null, so decoding accepts JSON without it, and default Json settings leave a
 * null hitAt out when encoding.
 */
@Serializable
internal data class UpsertBody(
    val title: String,
    @SerialName("place_name") val placeName: String,
    val lat: Double,
    val lng: Double,
    @SerialName("radius_meters") val radiusMeters: Double,
    val status: String,
    @SerialName("alert_level") val alertLevel: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("hit_at") val hitAt: String? = null,
)
