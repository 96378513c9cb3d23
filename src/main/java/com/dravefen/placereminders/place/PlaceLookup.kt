package com.dravefen.placereminders.place

/** Finds places that match a free-text query. */
interface PlaceLookup {
    suspend fun search(query: String): List<PlaceCandidate>
}
