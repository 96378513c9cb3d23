package com.dravefen.placereminders.place

/** One search result: a readable name, its point, and where it came from in [sublabel]. */
data class PlaceCandidate(
    val name: String,
    val lat: Double,
    val lng: Double,
    val sublabel: String,
)
