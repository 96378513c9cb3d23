package com.dravefen.placereminders.sync

import kotlinx.serialization.Serializable

/**
 * Runtime config for the sync API and Firebase.
 */
@Serializable
data class AppConfig(
    val apiBaseUrl: String,
    val apiToken: String,
    val firebaseProjectId: String,
    val firebaseApplicationId: String,
    val firebaseApiKey: String,
    val firebaseGcmSenderId: String,
)
