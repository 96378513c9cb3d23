package com.dravefen.placereminders.place

import android.location.Address
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The feature name followed by the address lines, joined with ", ". The feature name is left out
 * when the first line already starts with it, as it does for a house number.
 */
fun displayName(address: Address): String {
    val lines = (0..address.maxAddressLineIndex).mapNotNull { address.getAddressLine(it) }
    val feature = address.featureName?.takeUnless { lines.firstOrNull()?.startsWith(it) == true }
    return (listOfNotNull(feature) + lines).joinToString(", ")
}

/** Keeps the first of candidates within 50 m of each other, in their order. */
fun List<PlaceCandidate>.dedupePlaces(): List<PlaceCandidate> {
    val kept = mutableListOf<PlaceCandidate>()
    for (c in this) {
        if (kept.none { distanceMeters(it.lat, it.lng, c.lat, c.lng) < 50.0 }) kept += c
    }
    return kept
}

/** Great-circle distance in metres (haversine, mean Earth radius). */
fun distanceMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2).pow(2) +
        cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
    return 2 * 6_371_008.8 * asin(sqrt(a.coerceAtMost(1.0)))
}
