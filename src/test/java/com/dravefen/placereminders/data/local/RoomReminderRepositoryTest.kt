/*
 * Tests the Room-backed reminder repository. It checks that every field round-trips, that a second
 * container sees the same rows, how pending-delete rows are filtered, how a snapshot resolves an
 * id that is both upserted and deleted, and that a version-1 database keeps its rows through
 * MIGRATION_1_2.
 */
package com.dravefen.placereminders.data.local

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravefen.placereminders.app
import com.dravefen.placereminders.di.AppContainer
import com.dravefen.placereminders.io
import com.dravefen.placereminders.reminder.AlertLevel
import com.dravefen.placereminders.reminder.Reminder
import com.dravefen.placereminders.reminder.ReminderStatus
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class RoomReminderRepositoryTest {
    /**
     * Uses the repository owned by the app's container, so these tests read and write the app's
     * own database.
     */
    private val repo = app.container.repo

    /**
     * The flags decide more than one column. hitAt picks HIT over OPEN, and dirty also picks HIGH
     * over QUIET. For example, stop("hit", 1_500L, true, true) is HIT and HIGH, with both dirty
     * and pendingDelete set.
     */
    private fun stop(
        id: String,
        hitAt: Long? = null,
        dirty: Boolean = false,
        pendingDelete: Boolean = false,
    ) = Reminder(
        id, "Cheese $id", "Meister Cheese", 52.52, 13.40, 150.0,
        if (hitAt == null) ReminderStatus.OPEN else ReminderStatus.HIT,
        if (dirty) AlertLevel.HIGH else AlertLevel.QUIET, 1_000L, hitAt, 2_000L, dirty, pendingDelete,
    )

    @Test
    fun everyFieldRoundTripsAndSurvivesARestart() = io {
        val hit = stop("hit", hitAt = 1_500L, dirty = true, pendingDelete = true)
        val open = stop("open")
        repo.upsert(hit)
        repo.upsert(open)
        assertEquals(hit, repo.get("hit"))
        assertEquals(open, repo.get("open"))
        // A second AppContainer built on the same app must return both rows, so the rows are read
        // from storage, not held by the first instance.
        assertEquals(setOf(hit, open), AppContainer(app).repo.all().toSet())
    }

    @Test
    fun pendingDeleteRowsAreHiddenFromActiveQueries() = io {
        val gone = stop("gone", dirty = true, pendingDelete = true)
        val kept = stop("kept", dirty = true)
        repo.upsert(gone)
        repo.upsert(kept)
        // A pending-delete row is left out of observeActive, openReminders and dirtyReminders even
        // when it is dirty. Only pendingDeletes returns it, while all() and count() include it.
        assertEquals(listOf(kept), repo.observeActive().first())
        assertEquals(listOf(kept), repo.openReminders())
        assertEquals(listOf(kept), repo.dirtyReminders())
        assertEquals(listOf(gone), repo.pendingDeletes())
        assertEquals(setOf(gone, kept), repo.all().toSet())
        assertEquals(2, repo.count())
    }

    @Test
    fun snapshotIdBothUpsertedAndDeletedEndsDeleted() = io {
        // "x" is both upserted and deleted in one snapshot and must end up absent; "y" is kept as
        // given.
        repo.applySnapshot(listOf(stop("x"), stop("y")), listOf("x"))
        assertNull(repo.get("x"))
        assertEquals(listOf(stop("y")), repo.all())
    }

    @Test
    fun migrationFromVersion1KeepsRows() = io {
        // Creates a version-1 database by hand. Its table has no dirty or pending-delete columns.
        val file = app.getDatabasePath("v1.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL(
                "CREATE TABLE reminders (id TEXT NOT NULL, title TEXT NOT NULL, place_name TEXT NOT NULL, " +
                    "lat REAL NOT NULL, lng REAL NOT NULL, radius_meters REAL NOT NULL, status TEXT NOT NULL, " +
                    "alert_level TEXT NOT NULL, created_at INTEGER NOT NULL, hit_at INTEGER, " +
                    "updated_at INTEGER NOT NULL, PRIMARY KEY(id))",
            )
            it.execSQL(
                "INSERT INTO reminders VALUES (?,?,?,?,?,?,?,?,?,?,?)",
                arrayOf("old", "Cheese old", "Meister Cheese", 52.52, 13.40, 150.0, "open", "quiet", 1_000L, null, 2_000L),
            )
            // Setting user_version to 1 makes Room run MIGRATION_1_2 when the builder below opens
            // the file.
            it.version = 1
        }
        val db = Room.databaseBuilder(app, AppDatabase::class.java, "v1.db")
            .addMigrations(AppDatabase.MIGRATION_1_2).build()
        // stop("old") has dirty and pendingDelete false and level QUIET, matching the inserted
        // "quiet" row. So the migration must fill the new columns with false.
        assertEquals(listOf(stop("old")), RoomReminderRepository(db).all())
        db.close()
    }
}
