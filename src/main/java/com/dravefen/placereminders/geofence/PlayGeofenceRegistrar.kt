/*
 * Registers Play Services geofences for open reminders. replaceAll checks fine-location permission
 * and gets the last known location. It passes both to GeofenceSelector.select and reports
 * reminders not returned as skipped. It then clears every fence tied to the shared broadcast
 * PendingIntent and adds the selected ones. Each outcome comes back as a GeofenceSyncResult, and
 * only an unavailable-service error sets retry.
 */
package com.dravefen.placereminders.geofence

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.dravefen.placereminders.reminder.GeofenceSelector
import com.dravefen.placereminders.reminder.Reminder
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.tasks.await

class PlayGeofenceRegistrar(
  private val context: Context,
  private val locations: LastLocationProvider,
) : GeofenceRegistrar {
  private val client by lazy { LocationServices.getGeofencingClient(context) }
  /**
   * Built once and reused, so the removal in replaceAll targets the same fences added earlier.
   * FLAG_MUTABLE lets Play Services add transition extras to the delivered intent.
   */
  private val pendingIntent by lazy {
    val intent = Intent(context, GeofenceTransitionReceiver::class.java)
    val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
    PendingIntent.getBroadcast(context, 1001, intent, flags)
  }

  override suspend fun replaceAll(openReminders: List<Reminder>): GeofenceSyncResult {
    // Without fine location, every open reminder is reported as skipped, and existing fences are
    // neither removed nor added.
    if (!hasLocationPermission()) {
      return GeofenceSyncResult(emptyList(), openReminders.map { it.id }, "Location isn't allowed yet, so stops aren't being watched.")
    }
    // A missing location still goes to the selector, as null coordinates.
    val origin = locations.lastKnown()
    val active = GeofenceSelector.select(openReminders, origin?.lat, origin?.lng)
    val activeIds = active.map { it.id }.toSet()
    // Set difference, for example ids [a, b, c] minus active {a, c} leaves skipped [b].
    val skipped = openReminders.map { it.id } - activeIds
    // Clear previously registered fences; failures here are ignored.
    try {
      client.removeGeofences(pendingIntent).await()
    } catch (_: Exception) {
    }
    return try {
      // With nothing selected, no add call is made, so the earlier removal leaves no fences
      // watched.
      if (active.isNotEmpty()) {
        val request = GeofencingRequest.Builder()
          .setInitialTrigger(0)
          .addGeofences(active.map { it.toGeofence() })
          .build()
        client.addGeofences(request, pendingIntent).await()
      }
      GeofenceSyncResult(
        registeredIds = active.map { it.id },
        skippedIds = skipped,
        message = if (skipped.isNotEmpty()) "Android only watches 100 stops. The closest 100 are active. ${skipped.size} are waiting." else null,
      )
    } catch (error: Exception) {
      // On failure nothing counts as registered; retry is true only for GEOFENCE_NOT_AVAILABLE,
      // and any other error gets only a message.
      GeofenceSyncResult(emptyList(), openReminders.map { it.id }, geofenceError(error), (error as? ApiException)?.statusCode == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE)
    }
  }

  override suspend fun remove(ids: List<String>) {
    if (ids.isEmpty()) return
    // Removal errors are swallowed, so callers get no failure signal.
    try {
      client.removeGeofences(ids).await()
    } catch (_: Exception) {
    }
  }

  private fun hasLocationPermission(): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
}

/**
 * Builds an enter-only circular fence keyed by reminder id that never expires; 30_000 ms
 * responsiveness lets the system delay enter alerts by about 30 seconds.
 */
internal fun Reminder.toGeofence(): Geofence =
  Geofence.Builder()
    .setRequestId(id)
    .setCircularRegion(lat, lng, radiusMeters.toFloat())
    .setExpirationDuration(Geofence.NEVER_EXPIRE)
    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
    .setNotificationResponsiveness(30_000)
    .build()

/**
 * Maps ApiException status codes to user messages; any other exception, or an unlisted code, gets
 * the generic text.
 */
internal fun geofenceError(error: Exception): String =
  when ((error as? ApiException)?.statusCode) {
    GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> "Google Play Services isn't ready for stops. I'll try again shortly."
    GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> "Android can only watch 100 stops at a time."
    GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS -> "Too many stop watches were already set. I'll retry."
    else -> "Couldn't start watching stops."
  }
