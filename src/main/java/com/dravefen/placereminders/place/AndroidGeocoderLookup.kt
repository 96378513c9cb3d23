/*
 * Turns a free-text query into place candidates using the platform Geocoder, with all work on the
 * IO dispatcher. search trims the query and hands it to geocode, which asks for at most five
 * addresses. It uses the callback API from API 33 and the blocking call before that. A device
 * without a geocoder, a thrown lookup and a reported error all produce an empty list.
 */
package com.dravefen.placereminders.place

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.util.Locale
import kotlin.coroutines.resume

/**
 * Looks places up with the platform geocoder. Lookup failures yield no results, and
 * addresses without coordinates are skipped.
 */
class AndroidGeocoderLookup(
    private val context: Context,
) : PlaceLookup {

    @Suppress("TooGenericExceptionCaught")
    override suspend fun search(query: String): List<PlaceCandidate> = withContext(Dispatchers.IO) {
        if (!Geocoder.isPresent()) return@withContext emptyList()
        // Locale.US fixes the language of the returned addresses regardless of the phone's locale.
        val geocoder = Geocoder(context, Locale.US)
        val addresses = try {
            geocode(geocoder, query.trim())
        } catch (_: Exception) {
            emptyList()
        }
        addresses.mapNotNull { address ->
            val lat = address.latitude
            val lng = address.longitude
            // An address at exactly 0.0, 0.0 is treated as having no coordinates and is dropped.
            if (lat == 0.0 && lng == 0.0) return@mapNotNull null
            PlaceCandidate(
                name = displayName(address),
                lat = lat,
                lng = lng,
                sublabel = "On this phone",
            )
        }
    }

    private suspend fun geocode(geocoder: Geocoder, query: String): List<Address> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            suspendCancellableCoroutine { cont ->
                val listener = object : Geocoder.GeocodeListener {
                    override fun onGeocode(addresses: List<Address>) {
                        // The isActive check avoids resuming a coroutine that was already
                        // cancelled or resumed.
                        if (cont.isActive) cont.resume(addresses)
                    }

                    override fun onError(errorMessage: String?) {
                        if (cont.isActive) cont.resume(emptyList())
                    }
                }
                // 5 is the maximum number of addresses requested, the same limit as the older call
                // below.
                geocoder.getFromLocationName(query, 5, listener)
            }
        } else {
            // This call blocks until the lookup finishes, which is why search runs on
            // Dispatchers.IO. A null return becomes an empty list.
            @Suppress("DEPRECATION")
            geocoder.getFromLocationName(query, 5) ?: emptyList()
        }
    }
}
