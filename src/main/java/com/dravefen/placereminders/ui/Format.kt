package com.dravefen.placereminders.ui

import com.dravefen.placereminders.place.distanceMeters
import com.dravefen.placereminders.reminder.Radius
import java.text.DateFormat
import java.util.Date

/**
 * Format a length in meters as a short mile distance, e.g. "0.95 mi", "5 mi".
 * At most two decimals, trailing zeros dropped.
 */
fun formatMiles(meters: Double): String {
    val miles = Radius.metersToMiles(meters)
    // Rounds to hundredths, ties going to the even hundredth: 0.954 mi gives 95.4, then 95, then
    // 0.95.
    val rounded = (Math.rint(miles * 100) / 100)
    // Whole-mile values print with no decimals, so 5.0 shows "5 mi" rather than "5.00 mi".
    val text = if (kotlin.math.abs(rounded - rounded.toInt()) < 1e-3) {
        rounded.toInt().toString()
    } else {
        "%.2f".format(rounded).trimEnd('0').trimEnd('.')
    }
    return "$text mi"
}

/** "nearby" or e.g. "0.3 mi away", "4 mi away" from a distance in meters. */
fun formatDistance(meters: Double): String {
    val miles = meters / Radius.METERS_PER_MILE
    return when {
        // Under 0.1 mi (about 161 m) shows "nearby"; under half a mile keeps one decimal.
        miles < 0.1 -> "nearby"
        miles < 0.5 -> "%.1f mi away".format(miles)
        else -> "%.0f mi away".format(miles)
    }
}

/** A firing time as a medium date with a short time. */
fun formatWhen(millis: Long): String =
    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(millis))

/** e.g. "4 mi from <fromName>". */
fun distanceLabel(fromLat: Double, fromLng: Double, lat: Double, lng: Double, fromName: String): String =
    "${formatDistance(distanceMeters(fromLat, fromLng, lat, lng))} from $fromName"
