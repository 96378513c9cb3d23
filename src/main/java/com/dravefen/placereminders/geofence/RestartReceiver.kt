/*
 * Registers the fences again when RestartPolicy accepts the action and data.
 * refreshGeofences(force = true) runs on the app's scope, and goAsync holds the broadcast open
 * until finish runs in finally, even after a failure.
 */
package com.dravefen.placereminders.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dravefen.placereminders.PlaceRemindersApp
import kotlinx.coroutines.launch

/**
 * Registers the fences again after the broadcasts [RestartPolicy] accepts.
 */
class RestartReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    if (!RestartPolicy.shouldHandle(intent.action, intent.data?.schemeSpecificPart)) return
    val container = (context.applicationContext as PlaceRemindersApp).container
    val pending = goAsync()
    container.scope.launch {
      try {
        container.reminders.refreshGeofences(force = true)
      } finally {
        pending.finish()
      }
    }
  }
}
