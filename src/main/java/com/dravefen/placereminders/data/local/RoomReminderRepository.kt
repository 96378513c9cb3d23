/*
 * Adapts the database's reminder DAO to the reminder repository contract, converting each entity
 * row with toReminder on reads and each reminder with toEntity on writes; for the live active
 * list, every list the DAO flow emits is converted as a whole.
 */
package com.dravefen.placereminders.data.local

import androidx.room.withTransaction
import com.dravefen.placereminders.reminder.Reminder
import com.dravefen.placereminders.reminder.ReminderRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The Room-backed [ReminderRepository]. [applySnapshot] upserts the given reminders and then
 * deletes the given ids, all inside a single transaction.
 */
class RoomReminderRepository(
    private val db: AppDatabase,
) : ReminderRepository {

    /**
     * The DAO is fetched once at construction and reused, while db is kept for opening
     * transactions.
     */
    private val dao: ReminderDao = db.reminderDao()

    override fun observeActive(): Flow<List<Reminder>> =
        dao.observeActive().map { list -> list.map { it.toReminder() } }

    override suspend fun get(id: String): Reminder? = dao.get(id)?.toReminder()

    override suspend fun upsert(reminder: Reminder) = dao.upsert(reminder.toEntity())

    override suspend fun openReminders(): List<Reminder> = dao.open().map { it.toReminder() }

    override suspend fun dirtyReminders(): List<Reminder> = dao.dirty().map { it.toReminder() }

    override suspend fun pendingDeletes(): List<Reminder> =
        dao.pendingDeletes().map { it.toReminder() }

    override suspend fun all(): List<Reminder> = dao.all().map { it.toReminder() }

    override suspend fun deleteLocal(id: String) = dao.delete(id)

    override suspend fun count(): Int = dao.count()

    override suspend fun applySnapshot(upserts: List<Reminder>, deleteIds: List<String>) {
        // If any upsert or delete throws, the whole batch rolls back; an id in both lists ends up
        // deleted because deletes run last.
        db.withTransaction {
            upserts.forEach { dao.upsert(it.toEntity()) }
            deleteIds.forEach { id -> dao.delete(id) }
        }
    }
}
