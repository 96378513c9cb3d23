package com.dravefen.placereminders.reminder

import com.dravefen.placereminders.place.distanceMeters

/**
 * Picks which reminders become geofences. When more than [MAX_GEOFENCES] reminders are open, keeps
 * the ones nearest to the last known position, or the most recently created ones if there is no
 * known position.
 */
object GeofenceSelector {

    const val MAX_GEOFENCES = 100

    fun select(open: List<Reminder>, lastLat: Double?, lastLng: Double?): List<Reminder> {
        if (open.size <= MAX_GEOFENCES) return open
        if (lastLat != null && lastLng != null) {
            // Nearest first, keep the closest 100.
            return open
                .sortedBy { distanceMeters(lastLat, lastLng, it.lat, it.lng) }
                .take(MAX_GEOFENCES)
        }
        // No known position: keep the most recently created 100.
        return open.sortedByDescending { it.createdAt }.take(MAX_GEOFENCES)
    }
}
