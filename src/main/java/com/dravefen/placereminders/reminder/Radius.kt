package com.dravefen.placereminders.reminder

/**
 * Radius is stored in metres and shown to the user in miles. One mile = 1609.344 m. Default
 * 0.75 mi, range 0.25–2 mi. Conversion and clamp logic lives here.
 */
object Radius {
    const val METERS_PER_MILE = 1609.344
    const val DEFAULT_MILES = 0.75
    const val MIN_MILES = 0.25
    const val MAX_MILES = 2.0

    fun milesToMeters(miles: Double): Double = miles * METERS_PER_MILE
    fun metersToMiles(meters: Double): Double = meters / METERS_PER_MILE
    fun clampMiles(miles: Double): Double = miles.coerceIn(MIN_MILES, MAX_MILES)
    fun defaultMeters(): Double = milesToMeters(DEFAULT_MILES)
}
