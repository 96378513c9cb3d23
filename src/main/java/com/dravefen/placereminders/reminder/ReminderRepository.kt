package com.dravefen.placereminders.reminder

import kotlinx.coroutines.flow.Flow

/** Storage for reminders, including the local outbox state ([Reminder.dirty], [Reminder.pendingDelete]). */
interface ReminderRepository {
    /** Observe the active reminders as a Flow. */
    fun observeActive(): Flow<List<Reminder>>

    suspend fun get(id: String): Reminder?
    suspend fun all(): List<Reminder>
    suspend fun count(): Int
    suspend fun openReminders(): List<Reminder>

    /** Reminders with local changes not yet synced. */
    suspend fun dirtyReminders(): List<Reminder>

    /** Reminders marked for deletion. */
    suspend fun pendingDeletes(): List<Reminder>

    suspend fun upsert(reminder: Reminder)

    /** Delete a reminder locally. */
    suspend fun deleteLocal(id: String)

    /** Apply a remote delta: upsert [upserts] and delete [deleteIds]. */
    suspend fun applySnapshot(upserts: List<Reminder>, deleteIds: List<String>)
}
