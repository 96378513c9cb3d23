@file:JvmName("PlayGeofenceRegistrarKt")

package com.dravefen.placereminders.geofence

import com.dravefen.placereminders.reminder.Reminder
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes

/**
 * The request id is the reminder id, so events and remove(ids) map back to reminders. Only entry
 * fires. Delivery may lag up to 30 seconds.
 */
internal fun Reminder.toGeofence(): Geofence =
  Geofence.Builder()
    .setRequestId(id)
    .setCircularRegion(lat, lng, radiusMeters.toFloat())
    .setExpirationDuration(Geofence.NEVER_EXPIRE)
    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
    .setNotificationResponsiveness(30_000)
    .build()

internal fun geofenceError(error: Exception): String =
  when ((error as? ApiException)?.statusCode) {
    GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> "Google Play Services isn't ready for stops. I'll try again shortly."
    GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> "Android can only watch 100 stops at a time."
    GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS -> "Too many stop watches were already set. I'll retry."
    else -> "Couldn't start watching stops."
  }
