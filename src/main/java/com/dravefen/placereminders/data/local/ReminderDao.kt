/*
 * Room implements these queries over the reminders table. observeActive, open and dirty hide rows
 * flagged pending_delete, while delete removes a row outright.
 */
package com.dravefen.placereminders.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** Queries over `reminders`; rows flagged pending_delete show only in get, pendingDeletes, all and count. */
@Dao
interface ReminderDao {
    /**
     * REPLACE makes inserting an existing id overwrite the whole row, so upsert also serves as an
     * update.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(reminder: ReminderEntity)

    @Query("DELETE FROM reminders WHERE id = :id")
    suspend fun delete(id: String)

    /**
     * The Flow emits again after any write to reminders, with the newest created first.
     */
    @Query("SELECT * FROM reminders WHERE pending_delete = 0 ORDER BY created_at DESC")
    fun observeActive(): Flow<List<ReminderEntity>>

    @Query("SELECT * FROM reminders WHERE id = :id")
    suspend fun get(id: String): ReminderEntity?

    @Query("SELECT * FROM reminders WHERE status = 'open' AND pending_delete = 0")
    suspend fun open(): List<ReminderEntity>

    @Query("SELECT * FROM reminders WHERE dirty = 1 AND pending_delete = 0")
    suspend fun dirty(): List<ReminderEntity>

    @Query("SELECT * FROM reminders WHERE pending_delete = 1")
    suspend fun pendingDeletes(): List<ReminderEntity>

    @Query("SELECT * FROM reminders")
    suspend fun all(): List<ReminderEntity>

    @Query("SELECT COUNT(*) FROM reminders")
    suspend fun count(): Int
}
