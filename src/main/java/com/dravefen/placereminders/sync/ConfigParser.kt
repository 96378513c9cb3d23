/*
 * Turns pasted JSON setup text into an AppConfig and reports each problem as a Result failure with
 * a message meant for the user. parseAppConfig finds an optional google-services object, refuses a
 * bare google-services.json, and checks the base URL and token. It then fills each Firebase field
 * from the firebase block first and from google-services values second. readGoogleServices picks
 * the client that matches PACKAGE_NAME, and the str and obj helpers read keys leniently by trying
 * aliases in order.
 */
package com.dravefen.placereminders.sync

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

private const val PACKAGE_NAME = "com.dravefen.placereminders"

/**
 * Reads the setup block: apiBaseUrl, apiToken and the Firebase settings, taken
 * from a "firebase" block or from an embedded google-services.json.
 */
fun parseAppConfig(raw: String): Result<AppConfig> {
    // Text that fails to parse, or parses to a non-object such as an array or a number, gets the
    // same invalid-JSON failure.
    val root = runCatching { Json.parseToJsonElement(raw.trim()) }.getOrNull() as? JsonObject
        ?: return Result.failure(IllegalArgumentException("That isn't valid JSON."))

    // An explicit googleServices or google_services object wins; the root itself counts as
    // google-services.json only when it has both project_info and a client array.
    val google = when {
        root["googleServices"] is JsonObject -> root["googleServices"] as JsonObject
        root["google_services"] is JsonObject -> root["google_services"] as JsonObject
        root["project_info"] is JsonObject && root["client"] is JsonArray -> root
        else -> null
    }

    // The identity check means google-services.json was pasted alone with no base URL or token, so
    // it is refused with a hint instead of a later "Missing apiBaseUrl".
    if (google === root && root.str("apiBaseUrl", "api_base_url", "apiToken", "api_token") == null) {
        return Result.failure(IllegalArgumentException("This is only google-services.json. Use the setup block that also has apiBaseUrl and apiToken."))
    }

    val firebase = root["firebase"] as? JsonObject
    // When the root is itself google-services.json, its values are ignored, so the Firebase fields
    // must come from a firebase block.
    val fromGoogle = google?.let { g ->
        if (g === root) null else readGoogleServices(g).getOrElse {
            // google-services.json couldn't be used. Only an error if the
            // firebase block can't cover it either.
            if (firebase == null) return Result.failure(it)
            null
        }
    }

    val baseUrl = root.str("apiBaseUrl", "api_base_url")
        ?: return Result.failure(IllegalArgumentException("Missing apiBaseUrl."))
    if (!baseUrl.trimEnd('/').startsWith("https://")) {
        return Result.failure(IllegalArgumentException("apiBaseUrl has to start with https://"))
    }
    val apiToken = root.str("apiToken", "api_token", "token")
        ?: return Result.failure(IllegalArgumentException("Missing apiToken."))
    if (apiToken.length < 16) {
        return Result.failure(IllegalArgumentException("apiToken looks too short."))
    }

    // Each field falls back separately, so the firebase block and google-services can be mixed.
    val projectId = firebase?.str("projectId", "project_id") ?: fromGoogle?.projectId
    val appId = firebase?.str("applicationId", "application_id", "mobilesdk_app_id") ?: fromGoogle?.applicationId
    val apiKey = firebase?.str("apiKey", "api_key") ?: fromGoogle?.apiKey
    val senderId = firebase?.str("gcmSenderId", "gcm_sender_id", "project_number", "senderId") ?: fromGoogle?.gcmSenderId

    // All blank or absent fields are reported together, for example "Missing firebase.apiKey,
    // firebase.gcmSenderId.", which also makes the !! below non-null.
    val missing = listOf(
        "firebase.projectId" to projectId,
        "firebase.applicationId" to appId,
        "firebase.apiKey" to apiKey,
        "firebase.gcmSenderId" to senderId,
    ).filter { it.second.isNullOrBlank() }.map { it.first }
    if (missing.isNotEmpty()) {
        return Result.failure(IllegalArgumentException("Missing ${missing.joinToString(", ")}."))
    }

    return Result.success(
        AppConfig(
            apiBaseUrl = baseUrl.trimEnd('/'),
            apiToken = apiToken,
            firebaseProjectId = projectId!!,
            firebaseApplicationId = appId!!,
            firebaseApiKey = apiKey!!,
            firebaseGcmSenderId = senderId!!,
        ),
    )
}

private fun readGoogleServices(google: JsonObject): Result<GoogleBits> {
    val projectInfo = google["project_info"] as? JsonObject
    val clients = google["client"] as? JsonArray ?: JsonArray(emptyList())
    val clientList = clients.mapNotNull { it as? JsonObject }
    if (clientList.isEmpty()) {
        return Result.failure(IllegalArgumentException("google-services.json has no Android app."))
    }

    // Only an exact package-name match is accepted; otherwise the failure names the first client's
    // package, which can print as null.
    val client = clientList.firstOrNull { c ->
        c.obj("client_info")?.obj("android_client_info")?.str("package_name") == PACKAGE_NAME
    } ?: clientList.first().let { c ->
        val actual = c.obj("client_info")?.obj("android_client_info")?.str("package_name")
        return Result.failure(IllegalArgumentException("That file is for $actual, not $PACKAGE_NAME."))
    }

    val apiKeys = client["api_key"] as? JsonArray
    return Result.success(
        GoogleBits(
            projectId = projectInfo?.str("project_id"),
            applicationId = client.obj("client_info")?.str("mobilesdk_app_id"),
            apiKey = apiKeys?.firstOrNull()?.let { it as? JsonObject }?.str("current_key"),
            gcmSenderId = projectInfo?.str("project_number"),
        ),
    )
}

/**
 * Returns the first alias with a non-empty trimmed primitive; objects, arrays and the text "null"
 * are skipped, so a blank apiToken falls through to api_token.
 */
private fun JsonObject.str(vararg options: String): String? =
    options.firstNotNullOfOrNull { key ->
        (this[key] as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() && it != "null" }
    }

private fun JsonObject.obj(key: String): JsonObject? = this[key] as? JsonObject
