package com.dravefen.placereminders.place

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Searches OpenStreetMap's Nominatim. The base address is the public service unless the system
 * property `placereminders.nominatim.url` names another. A non-2xx answer throws IOException.
 */
class NominatimPlaceLookup(
    private val http: OkHttpClient,
) : PlaceLookup {

    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun search(query: String): List<PlaceCandidate> = withContext(Dispatchers.IO) {
        val base = System.getProperty("placereminders.nominatim.url") ?: "https://nominatim.openstreetmap.org"
        val url = base.toHttpUrl().newBuilder()
            .addPathSegment("search")
            .addQueryParameter("q", query.trim())
            .addQueryParameter("format", "jsonv2")
            .addQueryParameter("limit", "5")
            .build()
        // Nominatim's usage policy asks for an identifying User-Agent, the same one osmdroid sends.
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "PlaceReminders/1.0 (personal location reminders; contact@mail.example)")
            .build()
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Nominatim returned ${response.code}")
            json.decodeFromString(ListSerializer(NominatimPlace.serializer()), response.body?.string().orEmpty())
                .map { PlaceCandidate(it.displayName, it.lat.toDouble(), it.lon.toDouble(), "OpenStreetMap") }
        }
    }
}

/** One Nominatim result; lat and lon come as strings. */
@Serializable
private class NominatimPlace(
    @SerialName("display_name") val displayName: String,
    val lat: String,
    val lon: String,
)
