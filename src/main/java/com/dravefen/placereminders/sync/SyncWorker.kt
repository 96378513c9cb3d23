/*
 * WorkManager job that syncs, refreshes geofences, then maps the report to a retry or success
 * result.
 */
package com.dravefen.placereminders.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dravefen.placereminders.PlaceRemindersApp

class SyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val app = applicationContext as PlaceRemindersApp
        val report = app.container.sync.syncNow()
        app.container.reminders.refreshGeofences(true)
        // A report with ok false but retry false still returns success.
        return if (report.retry) Result.retry() else Result.success()
    }
}
