package com.dravefen.placereminders.sync

import android.util.Log
import com.dravefen.placereminders.reminder.ReminderRepository
import com.dravefen.placereminders.reminder.mergeServerSnapshot
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Pushes local edits to the server and pulls a fresh snapshot — but only when a server
 * has actually been linked. With no server the app runs purely offline and unchanged.
 */
class SyncCoordinator(
    private val repo: ReminderRepository,
    private val api: ReminderApi,
    private val configStore: ConfigStore,
    private val fcmToken: suspend () -> String?,
) {
    private val _reports = MutableStateFlow<SyncReport?>(null)
    val reports: StateFlow<SyncReport?> = _reports.asStateFlow()

    fun isLinked(): Boolean = configStore.current() != null

    /**
     * Push our pending changes, then replace local state with the server's view.
     * Safe to call anytime; it's a no-op (with an explanation) when no server is linked.
     */
    suspend fun syncNow(): SyncReport {
        if (!isLinked()) {
            return publish(SyncReport(ok = true, message = "Saved on this phone. Link the server when you're ready."))
        }

        return try {
            registerDevice()

            // 1) Push pending deletions. 404 just means the server never saw it — treat as success.
            for (gone in repo.pendingDeletes()) {
                try {
                    api.delete(gone.id)
                    // The local row is dropped only after the server confirms, so a failed call
                    // leaves it queued.
                    repo.deleteLocal(gone.id)
                } catch (e: ApiCallException) {
                    // Any other error code is rethrown, ending this run before the pull, so
                    // remaining deletes stay pending.
                    if (e.code == 404) repo.deleteLocal(gone.id) else throw e
                }
            }

            // 2) Push pending creates/edits.
            for (reminder in repo.dirtyReminders()) {
                val stored = api.upsert(reminder)
                // Clearing dirty keeps the row out of the next push loop.
                repo.upsert(stored.copy(dirty = false, pendingDelete = false))
            }

            // 3) Pull the server's view and reconcile, deletions included.
            val serverList = api.list()
            // Runs only after both push loops, so the server list already holds this run's edits
            // and deletions, and the merge cannot bring back stale copies of them.
            val merged = mergeServerSnapshot(repo.all(), serverList)
            repo.applySnapshot(merged.upserts, merged.deleteIds)

            publish(SyncReport(ok = true, message = "Synced."))
        } catch (e: IOException) {
            Log.w(TAG, "sync failed", e)
            publish(SyncReport(ok = false, message = e.message ?: "Couldn't reach the server.", retry = true))
        }
    }

    /** Register this handset's push token with the server. Best-effort. */
    private suspend fun registerDevice() {
        // A failing or null token lookup skips registration without failing the sync.
        val token = runCatching { fcmToken() }.getOrNull() ?: return
        if (token.isBlank()) return
        runCatching { api.registerDevice(token, "Demo Phone") }
            .onFailure { Log.w(TAG, "device register failed", it) }
    }

    private fun publish(report: SyncReport): SyncReport {
        // Observers of reports and the caller get the same report.
        _reports.value = report
        return report
    }

    companion object {
        private const val TAG = "PlaceReminders"
    }
}
