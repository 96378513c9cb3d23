/*
 * Schedules background sync and geofence refresh through WorkManager, using unique work names so
 * repeated calls replace or update existing jobs rather than stacking duplicates.
 */
package com.dravefen.placereminders.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.dravefen.placereminders.geofence.GeofenceRefreshWorker
import java.util.concurrent.TimeUnit

class WorkScheduler(private val context: Context) {

    /**
     * Hourly sync runs only while a network is connected, while the geofence refresh has no
     * constraint; UPDATE revises an existing job of the same name instead of adding another.
     */
    fun schedulePeriodic() {
        val sync = PeriodicWorkRequestBuilder<SyncWorker>(1, TimeUnit.HOURS)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        val refresh = PeriodicWorkRequestBuilder<GeofenceRefreshWorker>(1, TimeUnit.HOURS).build()
        val wm = WorkManager.getInstance(context)
        wm.enqueueUniquePeriodicWork("periodic-sync", ExistingPeriodicWorkPolicy.UPDATE, sync)
        wm.enqueueUniquePeriodicWork("periodic-geofences", ExistingPeriodicWorkPolicy.UPDATE, refresh)
    }

    fun enqueueSync() {
        val req = OneTimeWorkRequestBuilder<SyncWorker>()
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        // REPLACE cancels any pending or running sync-now request, so rapid calls collapse into
        // one fresh sync.
        WorkManager.getInstance(context).enqueueUniqueWork("sync-now", ExistingWorkPolicy.REPLACE, req)
    }

    /** Runs the geofence refresh once more, five minutes from now. */
    fun enqueueGeofenceRetry() {
        // REPLACE restarts the five-minute delay on every call, so repeated calls keep pushing the
        // retry back.
        val req = OneTimeWorkRequestBuilder<GeofenceRefreshWorker>()
            .setInitialDelay(5, TimeUnit.MINUTES)
            .build()
        WorkManager.getInstance(context)
            .enqueueUniqueWork("geofence-retry", ExistingWorkPolicy.REPLACE, req)
    }
}
