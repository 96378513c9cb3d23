/*
 * Hands geofence entry events to the reminder controller without blocking the broadcast. Events
 * that fail to parse, report an error, are not ENTER or list no fences are dropped. Otherwise the
 * request ids go to onEntered on the app's scope, and goAsync keeps the broadcast alive until
 * finish runs in finally, even if onEntered throws.
 */
package com.dravefen.placereminders.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dravefen.placereminders.PlaceRemindersApp
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import kotlinx.coroutines.launch

/**
 * Target of PlayGeofenceRegistrar's PendingIntent. Only ENTER events reach the controller; the
 * request ids are reminder ids.
 */
class GeofenceTransitionReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val event = GeofencingEvent.fromIntent(intent) ?: return
    if (event.hasError() || event.geofenceTransition != Geofence.GEOFENCE_TRANSITION_ENTER) return
    val ids = event.triggeringGeofences?.map { it.requestId } ?: return
    val container = (context.applicationContext as PlaceRemindersApp).container
    val pending = goAsync()
    container.scope.launch {
      try {
        container.reminders.onEntered(ids)
      } finally {
        pending.finish()
      }
    }
  }
}
