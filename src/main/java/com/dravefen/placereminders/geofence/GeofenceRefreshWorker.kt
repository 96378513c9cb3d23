/*
 * Background WorkManager job that forces a full geofence re-sync through the app container's
 * reminders object, and reports success once that refresh returns.
 */
package com.dravefen.placereminders.geofence

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.dravefen.placereminders.PlaceRemindersApp

class GeofenceRefreshWorker(
  context: Context,
  params: WorkerParameters,
) : CoroutineWorker(context, params) {
  override suspend fun doWork(): Result {
    // The cast needs the application class to be PlaceRemindersApp; any other class throws here.
    val app = applicationContext as PlaceRemindersApp
    app.container.reminders.refreshGeofences(force = true)
    return Result.success()
  }
}
