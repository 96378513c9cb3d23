/*
 * Holds one reminder as sync JSON, with kotlinx.serialization mapping snake_case keys to
 * properties.
 */
package com.dravefen.placereminders.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Omitted hit_at decodes as null; timestamps, status and alert level stay plain strings.
 */
@Serializable
data class WireReminder(
    val id: String,
    val title: String,
    @SerialName("place_name") val placeName: String,
    val lat: Double,
    val lng: Double,
    @SerialName("radius_meters") val radiusMeters: Double,
    val status: String,
    @SerialName("alert_level") val alertLevel: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("hit_at") val hitAt: String? = null,
    @SerialName("updated_at") val updatedAt: String,
)
