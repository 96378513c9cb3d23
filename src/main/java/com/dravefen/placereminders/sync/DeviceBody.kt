/*
 * JSON body with the FCM token under "fcm_token" plus a label.
 */
package com.dravefen.placereminders.sync

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class DeviceBody(
    @SerialName("fcm_token") val fcmToken: String,
    val label: String,
)
