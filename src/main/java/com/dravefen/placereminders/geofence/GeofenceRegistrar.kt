/*
 * Contract for installing reminder geofences, reporting which were registered or skipped, and
 * removing them by id.
 */
package com.dravefen.placereminders.geofence

import com.dravefen.placereminders.reminder.Reminder

interface GeofenceRegistrar {
  suspend fun replaceAll(openReminders: List<Reminder>): GeofenceSyncResult

  suspend fun remove(ids: List<String>)
}
