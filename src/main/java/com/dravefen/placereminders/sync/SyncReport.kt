/*
 * Sync outcome; when retry is set, SyncWorker asks WorkManager to retry.
 */
package com.dravefen.placereminders.sync

data class SyncReport(val ok: Boolean, val message: String, val retry: Boolean = false)
