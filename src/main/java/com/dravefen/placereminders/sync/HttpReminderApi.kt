/*
 * Implements the reminder sync contract over HTTP with OkHttp and kotlinx JSON. Each call first
 * reads the current link config and fails with code 0 when none exists. It then builds a request
 * against that config's base URL, adds the bearer token and fixed headers, and runs the request
 * synchronously. Non-success responses become ApiCallException, carrying the HTTP code and either
 * the server's message or a generic one.
 */
package com.dravefen.placereminders.sync

import com.dravefen.placereminders.reminder.Reminder
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** OkHttp implementation of [ReminderApi] over JSON. */
class HttpReminderApi(
    private val client: OkHttpClient,
    /** Source of the current base URL and bearer token; null while the phone isn't linked. */
    private val configStore: ConfigStore,
) : ReminderApi {

    /**
     * Ignoring unknown keys lets the server add fields without breaking decoding; encodeDefaults
     * also writes properties left at their default values.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val media = "application/json; charset=utf-8".toMediaType()

    @Throws(ApiCallException::class)
    override suspend fun list(): List<Reminder> = withConfig { config ->
        val text = execute(config, Request.Builder().url("${config.apiBaseUrl}/v1/reminders").get().build())
        // Decodes the envelope, then maps each wire item to a domain reminder; a malformed
        // timestamp in any one item fails the whole list.
        json.decodeFromString(ListResponse.serializer(), text).reminders.map { it.toReminder() }
    }

    @Throws(ApiCallException::class)
    override suspend fun upsert(reminder: Reminder): Reminder = withConfig { config ->
        val body = reminder.toWireBody()
        // The reminder id travels only in the path; the body carries the remaining fields.
        val request = Request.Builder()
            .url("${config.apiBaseUrl}/v1/reminders/${reminder.id}")
            .put(json.encodeToString(UpsertBody.serializer(), body).toRequestBody(media))
            .build()
        // Returns the server's copy rather than the input, so updatedAt comes from the response
        // and dirty is cleared.
        json.decodeFromString(WireReminder.serializer(), execute(config, request)).toReminder()
    }

    override suspend fun delete(id: String) {
        // Reads the config and sends through client directly, bypassing execute so that a 404 can
        // be accepted; it therefore has to add the auth headers itself.
        val config = configStore.current() ?: throw ApiCallException(0, "Phone isn't linked.")
        val request = Request.Builder().url("${config.apiBaseUrl}/v1/reminders/$id").delete().build()
            .authorized(config)
        client.newCall(request).execute().use { response ->
            // A reminder that is already gone counts as deleted.
            if (!response.isSuccessful && response.code != 404) {
                throw ApiCallException(response.code, errorMessage(response.body?.string(), response.code))
            }
        }
    }

    @Throws(ApiCallException::class)
    override suspend fun registerDevice(token: String, label: String) = withConfig { config ->
        val body = json.encodeToString(DeviceBody.serializer(), DeviceBody(token, label))
        execute(
            config,
            Request.Builder().url("${config.apiBaseUrl}/v1/devices").post(body.toRequestBody(media)).build(),
        )
        // The response body is discarded; only the success check inside execute matters here.
        Unit
    }

    @Throws(ApiCallException::class)
    private suspend fun <T> withConfig(block: (AppConfig) -> T): T {
        val config = configStore.current() ?: throw ApiCallException(0, "Phone isn't linked.")
        return block(config)
    }

    private fun execute(config: AppConfig, request: Request): String {
        client.newCall(request.authorized(config)).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throw ApiCallException(response.code, errorMessage(body, response.code))
            }
            return body
        }
    }

    /**
     * Returns a copy with these headers set, replacing any existing values under the same names.
     */
    private fun Request.authorized(config: AppConfig): Request = newBuilder()
        .header("Authorization", "Bearer ${config.apiToken}")
        .header("Accept", "application/json")
        .header("User-Agent", "ExamplePlaceReminders/1.0 (Android)")
        .build()

    /**
     * Uses the error field from the server's JSON when the body parses; otherwise, for example
     * with a plain-text body on a 502, it yields "Server returned 502".
     */
    private fun errorMessage(body: String?, code: Int): String =
        body?.let { runCatching { json.decodeFromString(ErrorBody.serializer(), it).error }.getOrNull() }
            ?: "Server returned $code"

    companion object {
        /**
         * The 25-second call timeout bounds the whole call, from connecting through reading the
         * body.
         */
        fun client(): OkHttpClient = OkHttpClient.Builder()
            .callTimeout(25, TimeUnit.SECONDS)
            .build()
    }
}
