package com.dravefen.placereminders.place

/**
 * Searches the device first and asks the network only when the device finds fewer than
 * three places. A failing lookup counts as no results.
 */
class ChainedPlaceLookup(
    private val onDevice: PlaceLookup,
    private val nominatim: PlaceLookup,
) : PlaceLookup {

    @Suppress("TooGenericExceptionCaught")
    override suspend fun search(query: String): List<PlaceCandidate> {
        val fromDevice = try {
            onDevice.search(query)
        } catch (_: Throwable) {
            emptyList()
        }
        // Three or more device results skip the network. Both paths dedupe and keep at most 8,
        // with device results listed first.
        if (fromDevice.size >= 3) return fromDevice.dedupePlaces().take(8)
        val fromNetwork = try {
            nominatim.search(query)
        } catch (_: Throwable) {
            emptyList()
        }
        return (fromDevice + fromNetwork).dedupePlaces().take(8)
    }
}
