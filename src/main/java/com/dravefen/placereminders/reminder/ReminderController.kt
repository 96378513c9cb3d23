package com.dravefen.placereminders.reminder

import android.os.SystemClock
import com.dravefen.placereminders.alert.AlertNotifier
import com.dravefen.placereminders.geofence.GeofenceRegistrar
import com.dravefen.placereminders.geofence.GeofenceSyncResult
import com.dravefen.placereminders.sync.SyncCoordinator
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Applies user-driven reminder mutations and keeps geofence registration and sync in step with
 * them. Non-forced geofence refreshes are throttled to at most one replaceAll per 30 s.
 */
class ReminderController(
    private val repo: ReminderRepository,
    private val geofences: GeofenceRegistrar,
    private val alerts: AlertNotifier,
    private val sync: SyncCoordinator,
    private val scope: CoroutineScope,
    /** Schedules a geofence retry. */
    private val scheduleRetry: () -> Unit,
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    private var lastRefreshElapsed = 0L

    private val _geofenceStatus = MutableStateFlow<GeofenceSyncResult?>(null)
    val geofenceStatus: StateFlow<GeofenceSyncResult?> = _geofenceStatus.asStateFlow()

    /** Add or update. Marks dirty so the change syncs. */
    suspend fun save(reminder: Reminder) {
        repo.upsert(
            reminder.copy(
                updatedAt = now(),
                dirty = true,
                pendingDelete = false,
            ),
        )
        // Forcing bypasses the 30 s throttle so the edit reaches geofences immediately.
        refreshGeofences(force = true)
        // Sync runs without blocking save, and runCatching keeps its failures out of the scope.
        scope.launch { runCatching { sync.syncNow() } }
    }

    /**
     * Mark something done. Status becomes DONE and the item's geofence is removed; the row is kept
     * and marked dirty so it syncs.
     */
    suspend fun markDone(id: String) {
        val current = repo.get(id) ?: return
        repo.upsert(
            current.copy(
                status = ReminderStatus.DONE,
                updatedAt = now(),
                dirty = true,
            ),
        )
        geofences.remove(listOf(id))
        refreshGeofences(force = true)
        scope.launch { runCatching { sync.syncNow() } }
    }

    /** Delete. While linked this is tombstoned for sync; otherwise it is removed locally. */
    suspend fun delete(id: String) {
        val current = repo.get(id) ?: return
        geofences.remove(listOf(id))
        if (sync.isLinked()) {
            repo.upsert(current.copy(pendingDelete = true, updatedAt = now(), dirty = false))
            scope.launch { runCatching { sync.syncNow() } }
        } else {
            repo.deleteLocal(id)
        }
        refreshGeofences(force = true)
    }

    /**
     * Handles geofence ENTER results. Marks each open reminder HIT, posts an arrival alert, and then
     * removes the geofences for all given ids so they cannot fire twice.
     */
    suspend fun onEntered(ids: List<String>) {
        // One timestamp is shared, so every reminder in this batch gets identical hitAt and
        // updatedAt.
        val t = now()
        ids.forEach { id ->
            val current = repo.get(id) ?: return@forEach
            // Reminders that are already HIT, DONE or tombstoned are skipped, so a repeated ENTER
            // never re-alerts.
            if (current.pendingDelete || current.status != ReminderStatus.OPEN) return@forEach
            val updated = current.copy(
                status = ReminderStatus.HIT,
                hitAt = t,
                updatedAt = t,
                dirty = true,
            )
            repo.upsert(updated)
            alerts.showArrival(updated, t)
        }
        // Every given id is removed, including skipped or unknown ones.
        geofences.remove(ids)
        scope.launch { runCatching { sync.syncNow() } }
    }

    fun newId(): String = UUID.randomUUID().toString()

    /**
     * Re-registers geofences for all open reminders. Unless forced, a call within 30 s of the last
     * refresh returns the last result instead. Schedules a retry when the result asks for one.
     */
    suspend fun refreshGeofences(force: Boolean = false): GeofenceSyncResult {
        val now = SystemClock.elapsedRealtime()
        // Elapsed realtime is monotonic, so wall-clock changes cannot stretch or skip the
        // throttle. A refresh at 100_000 ms followed by a call at 125_000 ms gives a 25_000 ms
        // gap, so the call returns the cached status.
        if (!force && now - lastRefreshElapsed < 30_000L) {
            // If no refresh has run yet, this returns an empty result rather than null.
            return _geofenceStatus.value ?: GeofenceSyncResult(emptyList(), emptyList(), null)
        }
        // This is stamped before replaceAll, so if replaceAll throws, non-forced calls still wait
        // out the 30 s.
        lastRefreshElapsed = now
        val open = repo.openReminders()
        val result = geofences.replaceAll(open)
        _geofenceStatus.value = result
        if (result.retry) scheduleRetry()
        return result
    }
}
