/*
 * Reads and writes ReminderEntity rows in the `reminders` table of a Room database. Writes take
 * one of two paths. One is an insert-or-replace adapter that binds all 13 columns; the other is a
 * shared DELETE statement. Each write runs inside a transaction through CoroutinesRoom.execute.
 * Every read builds a RoomSQLiteQuery and walks a cursor. It maps each row to ReminderEntity by
 * column name, then closes the cursor and releases the query in finally blocks. observeActive
 * returns a Flow that re-runs its query whenever the table changes, while the other readers run
 * once per call. Booleans are stored as 0/1 integers and hitAt as a nullable integer.
 */
package com.dravefen.placereminders.data.local

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Callable

/**
 * Only compiler warnings are silenced here; runtime behaviour is unaffected.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION")
public class ReminderDao_Impl(
  __db: RoomDatabase,
) : ReminderDao {
  /**
   * The one database handle that every adapter, statement, transaction and query in this class
   * runs against.
   */
  private val __db: RoomDatabase

  /**
   * Reused by every upsert call; it owns both the INSERT text and the mapping from entity fields
   * to placeholder positions.
   */
  private val __insertionAdapterOfReminderEntity: EntityInsertionAdapter<ReminderEntity>

  /**
   * Shared by all delete calls; each use must pair acquire with release, as delete does in its
   * outer finally block.
   */
  private val __preparedStmtOfDelete: SharedSQLiteStatement
  /**
   * Both helper objects are built here, before any method can run, and both capture the same
   * database that is stored in __db.
   */
  init {
    this.__db = __db
    this.__insertionAdapterOfReminderEntity = object : EntityInsertionAdapter<ReminderEntity>(__db) {
      // INSERT OR REPLACE drops any existing row that conflicts on a key or unique constraint and
      // writes the new one, so upsert overwrites every column rather than merging. The 13 column
      // names map by position to placeholders 1 to 13 in bind.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `reminders` (`id`,`title`,`place_name`,`lat`,`lng`,`radius_meters`,`status`,`alert_level`,`created_at`,`hit_at`,`updated_at`,`dirty`,`pending_delete`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binding indices are 1-based and must follow the column order in createQuery exactly;
      // adding a column means changing the list, the placeholder count and this method together.
      protected override fun bind(statement: SupportSQLiteStatement, entity: ReminderEntity) {
        statement.bindString(1, entity.id)
        statement.bindString(2, entity.title)
        statement.bindString(3, entity.placeName)
        statement.bindDouble(4, entity.lat)
        statement.bindDouble(5, entity.lng)
        statement.bindDouble(6, entity.radiusMeters)
        statement.bindString(7, entity.status)
        statement.bindString(8, entity.alertLevel)
        statement.bindLong(9, entity.createdAt)
        // A null hitAt is bound as SQL NULL, which the readers turn back into null through their
        // isNull check rather than reading a number.
        if (entity.hitAt == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, entity.hitAt)
        }
        statement.bindLong(11, entity.updatedAt)
        // Booleans become integers, so dirty = true binds 1 and false binds 0; the readers treat
        // any nonzero value as true.
        val _tmp: Int = if (entity.dirty) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        val _tmp_1: Int = if (entity.pendingDelete) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
      }
    }
    // Takes a single parameter, the reminder id, which delete binds at index 1 before each run.
    this.__preparedStmtOfDelete = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM reminders WHERE id = ?"
        return _query
      }
    }
  }

  /**
   * Runs on Room's write path with the inTransaction flag set, and the callable also opens its own
   * transaction around the insert. If insert throws, setTransactionSuccessful is skipped and
   * endTransaction rolls the write back.
   */
  public override suspend fun upsert(reminder: ReminderEntity): Unit = CoroutinesRoom.execute(__db,
      true, object : Callable<Unit> {
    public override fun call() {
      // The transaction must begin before the insert so that a failure leaves no partial row
      // behind.
      __db.beginTransaction()
      try {
        __insertionAdapterOfReminderEntity.insert(reminder)
        // Marked successful only after insert returns; without this call, endTransaction would
        // discard the write.
        __db.setTransactionSuccessful()
      } finally {
        // Runs even when insert throws, so the transaction is always closed and the database is
        // not left inside an open transaction.
        __db.endTransaction()
      }
    }
  })

  /**
   * Removes the row with the given id outright, which is not the same as setting pending_delete.
   * An id with no matching row changes zero rows and does not throw.
   */
  public override suspend fun delete(id: String): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      // Acquired before the try so that the outer finally can always hand the statement back, even
      // if binding or the transaction fails.
      val _stmt: SupportSQLiteStatement = __preparedStmtOfDelete.acquire()
      _stmt.bindString(1, id)
      try {
        __db.beginTransaction()
        try {
          // The returned count of removed rows is ignored, so callers cannot tell a real delete
          // from a missing id.
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      } finally {
        // Returns the statement to the shared holder so the next delete call can reuse it.
        __preparedStmtOfDelete.release(_stmt)
      }
    }
  })

  /**
   * Emits every row whose pending_delete is 0, newest created_at first. For example, rows created
   * at 300, 100 and 200 come out in the order 300, 200, 100. The query object is acquired once and
   * shared by every re-run, which is why call does not release it.
   */
  public override fun observeActive(): Flow<List<ReminderEntity>> {
    val _sql: String = "SELECT * FROM reminders WHERE pending_delete = 0 ORDER BY created_at DESC"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    // The false flag keeps reads out of a transaction. The table list means only writes to
    // reminders make the Flow query again.
    return CoroutinesRoom.createFlow(__db, false, arrayOf("reminders"), object :
        Callable<List<ReminderEntity>> {
      public override fun call(): List<ReminderEntity> {
        // The false argument asks for no copied cursor, and null means the query cannot be
        // cancelled.
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          // Column positions are looked up by name once per query rather than once per row.
          // getColumnIndexOrThrow fails loudly if a column is missing from the result.
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "title")
          val _cursorIndexOfPlaceName: Int = getColumnIndexOrThrow(_cursor, "place_name")
          val _cursorIndexOfLat: Int = getColumnIndexOrThrow(_cursor, "lat")
          val _cursorIndexOfLng: Int = getColumnIndexOrThrow(_cursor, "lng")
          val _cursorIndexOfRadiusMeters: Int = getColumnIndexOrThrow(_cursor,
              "radius_meters")
          val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
          val _cursorIndexOfAlertLevel: Int = getColumnIndexOrThrow(_cursor,
              "alert_level")
          val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "created_at")
          val _cursorIndexOfHitAt: Int = getColumnIndexOrThrow(_cursor, "hit_at")
          val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updated_at")
          val _cursorIndexOfDirty: Int = getColumnIndexOrThrow(_cursor, "dirty")
          val _cursorIndexOfPendingDelete: Int = getColumnIndexOrThrow(_cursor,
              "pending_delete")
          // Pre-sized to the row count. An empty table yields an empty list, never null.
          val _result: MutableList<ReminderEntity> = ArrayList<ReminderEntity>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: ReminderEntity
            val _tmpId: String
            _tmpId = _cursor.getString(_cursorIndexOfId)
            val _tmpTitle: String
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
            val _tmpPlaceName: String
            _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName)
            val _tmpLat: Double
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat)
            val _tmpLng: Double
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng)
            val _tmpRadiusMeters: Double
            _tmpRadiusMeters = _cursor.getDouble(_cursorIndexOfRadiusMeters)
            val _tmpStatus: String
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus)
            val _tmpAlertLevel: String
            _tmpAlertLevel = _cursor.getString(_cursorIndexOfAlertLevel)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt)
            // The column is checked for NULL before reading, so a stored NULL comes back as null
            // rather than as a numeric value.
            val _tmpHitAt: Long?
            if (_cursor.isNull(_cursorIndexOfHitAt)) {
              _tmpHitAt = null
            } else {
              _tmpHitAt = _cursor.getLong(_cursorIndexOfHitAt)
            }
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
            val _tmpDirty: Boolean
            // Any nonzero stored integer reads as true; for example, 2 maps to dirty = true.
            val _tmp: Int
            _tmp = _cursor.getInt(_cursorIndexOfDirty)
            _tmpDirty = _tmp != 0
            val _tmpPendingDelete: Boolean
            val _tmp_1: Int
            _tmp_1 = _cursor.getInt(_cursorIndexOfPendingDelete)
            _tmpPendingDelete = _tmp_1 != 0
            // Arguments are passed by position, so their order must match ReminderEntity's
            // constructor. The same mapping is repeated in every reader below and must change in
            // all of them together.
            _item = ReminderEntity(_tmpId,_tmpTitle,_tmpPlaceName,_tmpLat,_tmpLng,_tmpRadiusMeters,_tmpStatus,_tmpAlertLevel,_tmpCreatedAt,_tmpHitAt,_tmpUpdatedAt,_tmpDirty,_tmpPendingDelete)
            _result.add(_item)
          }
          return _result
        } finally {
          // Closed in finally so that a mapping failure, such as a missing column, does not leak
          // the cursor.
          _cursor.close()
        }
      }

      // The query is re-run on every table change, so it is only released once the callable is collected.
      protected fun finalize() {
        _statement.release()
      }
    })
  }

  /**
   * Returns the first row whose id matches, or null when none does. The query is acquired fresh on
   * every call and released after its single use.
   */
  public override suspend fun get(id: String): ReminderEntity? {
    val _sql: String = "SELECT * FROM reminders WHERE id = ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    // SQL parameters are 1-based, so the single id goes into slot 1.
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, id)
    // Lets cancellation of the calling coroutine abort the running query.
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object :
        Callable<ReminderEntity?> {
      public override fun call(): ReminderEntity? {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "title")
          val _cursorIndexOfPlaceName: Int = getColumnIndexOrThrow(_cursor, "place_name")
          val _cursorIndexOfLat: Int = getColumnIndexOrThrow(_cursor, "lat")
          val _cursorIndexOfLng: Int = getColumnIndexOrThrow(_cursor, "lng")
          val _cursorIndexOfRadiusMeters: Int = getColumnIndexOrThrow(_cursor,
              "radius_meters")
          val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
          val _cursorIndexOfAlertLevel: Int = getColumnIndexOrThrow(_cursor,
              "alert_level")
          val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "created_at")
          val _cursorIndexOfHitAt: Int = getColumnIndexOrThrow(_cursor, "hit_at")
          val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updated_at")
          val _cursorIndexOfDirty: Int = getColumnIndexOrThrow(_cursor, "dirty")
          val _cursorIndexOfPendingDelete: Int = getColumnIndexOrThrow(_cursor,
              "pending_delete")
          val _result: ReminderEntity?
          if (_cursor.moveToFirst()) {
            val _tmpId: String
            _tmpId = _cursor.getString(_cursorIndexOfId)
            val _tmpTitle: String
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
            val _tmpPlaceName: String
            _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName)
            val _tmpLat: Double
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat)
            val _tmpLng: Double
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng)
            val _tmpRadiusMeters: Double
            _tmpRadiusMeters = _cursor.getDouble(_cursorIndexOfRadiusMeters)
            val _tmpStatus: String
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus)
            val _tmpAlertLevel: String
            _tmpAlertLevel = _cursor.getString(_cursorIndexOfAlertLevel)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt)
            val _tmpHitAt: Long?
            if (_cursor.isNull(_cursorIndexOfHitAt)) {
              _tmpHitAt = null
            } else {
              _tmpHitAt = _cursor.getLong(_cursorIndexOfHitAt)
            }
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
            val _tmpDirty: Boolean
            val _tmp: Int
            _tmp = _cursor.getInt(_cursorIndexOfDirty)
            _tmpDirty = _tmp != 0
            val _tmpPendingDelete: Boolean
            val _tmp_1: Int
            _tmp_1 = _cursor.getInt(_cursorIndexOfPendingDelete)
            _tmpPendingDelete = _tmp_1 != 0
            _result =
                ReminderEntity(_tmpId,_tmpTitle,_tmpPlaceName,_tmpLat,_tmpLng,_tmpRadiusMeters,_tmpStatus,_tmpAlertLevel,_tmpCreatedAt,_tmpHitAt,_tmpUpdatedAt,_tmpDirty,_tmpPendingDelete)
          } else {
            _result = null
          }
          return _result
        } finally {
          _cursor.close()
          // Released only after the cursor is closed, because this query object is used once and
          // not shared like the one in observeActive.
          _statement.release()
        }
      }
    })
  }

  /**
   * Returns rows whose status equals the literal 'open' and that are not marked for deletion.
   * There is no ORDER BY, so the row order is whatever SQLite produces.
   */
  public override suspend fun open(): List<ReminderEntity> {
    val _sql: String =
        "SELECT * FROM reminders WHERE status = 'open' AND pending_delete = 0"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object :
        Callable<List<ReminderEntity>> {
      public override fun call(): List<ReminderEntity> {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "title")
          val _cursorIndexOfPlaceName: Int = getColumnIndexOrThrow(_cursor, "place_name")
          val _cursorIndexOfLat: Int = getColumnIndexOrThrow(_cursor, "lat")
          val _cursorIndexOfLng: Int = getColumnIndexOrThrow(_cursor, "lng")
          val _cursorIndexOfRadiusMeters: Int = getColumnIndexOrThrow(_cursor,
              "radius_meters")
          val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
          val _cursorIndexOfAlertLevel: Int = getColumnIndexOrThrow(_cursor,
              "alert_level")
          val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "created_at")
          val _cursorIndexOfHitAt: Int = getColumnIndexOrThrow(_cursor, "hit_at")
          val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updated_at")
          val _cursorIndexOfDirty: Int = getColumnIndexOrThrow(_cursor, "dirty")
          val _cursorIndexOfPendingDelete: Int = getColumnIndexOrThrow(_cursor,
              "pending_delete")
          // Uses the same row mapping as observeActive. A query that matches nothing returns an
          // empty list.
          val _result: MutableList<ReminderEntity> = ArrayList<ReminderEntity>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: ReminderEntity
            val _tmpId: String
            _tmpId = _cursor.getString(_cursorIndexOfId)
            val _tmpTitle: String
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
            val _tmpPlaceName: String
            _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName)
            val _tmpLat: Double
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat)
            val _tmpLng: Double
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng)
            val _tmpRadiusMeters: Double
            _tmpRadiusMeters = _cursor.getDouble(_cursorIndexOfRadiusMeters)
            val _tmpStatus: String
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus)
            val _tmpAlertLevel: String
            _tmpAlertLevel = _cursor.getString(_cursorIndexOfAlertLevel)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt)
            val _tmpHitAt: Long?
            if (_cursor.isNull(_cursorIndexOfHitAt)) {
              _tmpHitAt = null
            } else {
              _tmpHitAt = _cursor.getLong(_cursorIndexOfHitAt)
            }
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
            val _tmpDirty: Boolean
            val _tmp: Int
            _tmp = _cursor.getInt(_cursorIndexOfDirty)
            _tmpDirty = _tmp != 0
            val _tmpPendingDelete: Boolean
            val _tmp_1: Int
            _tmp_1 = _cursor.getInt(_cursorIndexOfPendingDelete)
            _tmpPendingDelete = _tmp_1 != 0
            _item = ReminderEntity(_tmpId,_tmpTitle,_tmpPlaceName,_tmpLat,_tmpLng,_tmpRadiusMeters,_tmpStatus,_tmpAlertLevel,_tmpCreatedAt,_tmpHitAt,_tmpUpdatedAt,_tmpDirty,_tmpPendingDelete)
            _result.add(_item)
          }
          return _result
        } finally {
          _cursor.close()
          // Released here because this list is read once, unlike the long-lived Flow query.
          _statement.release()
        }
      }
    })
  }

  /**
   * Returns rows flagged dirty = 1 that are not pending deletion. The filter compares against
   * exactly 1, while the mapping treats any nonzero value as true. A row stored with dirty = 2
   * would therefore be excluded here yet read as dirty = true elsewhere.
   */
  public override suspend fun dirty(): List<ReminderEntity> {
    val _sql: String =
        "SELECT * FROM reminders WHERE dirty = 1 AND pending_delete = 0"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object :
        Callable<List<ReminderEntity>> {
      public override fun call(): List<ReminderEntity> {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "title")
          val _cursorIndexOfPlaceName: Int = getColumnIndexOrThrow(_cursor, "place_name")
          val _cursorIndexOfLat: Int = getColumnIndexOrThrow(_cursor, "lat")
          val _cursorIndexOfLng: Int = getColumnIndexOrThrow(_cursor, "lng")
          val _cursorIndexOfRadiusMeters: Int = getColumnIndexOrThrow(_cursor,
              "radius_meters")
          val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
          val _cursorIndexOfAlertLevel: Int = getColumnIndexOrThrow(_cursor,
              "alert_level")
          val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "created_at")
          val _cursorIndexOfHitAt: Int = getColumnIndexOrThrow(_cursor, "hit_at")
          val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updated_at")
          val _cursorIndexOfDirty: Int = getColumnIndexOrThrow(_cursor, "dirty")
          val _cursorIndexOfPendingDelete: Int = getColumnIndexOrThrow(_cursor,
              "pending_delete")
          // Pre-sized from the cursor count and filled in cursor order, with no sorting.
          val _result: MutableList<ReminderEntity> = ArrayList<ReminderEntity>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: ReminderEntity
            val _tmpId: String
            _tmpId = _cursor.getString(_cursorIndexOfId)
            val _tmpTitle: String
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
            val _tmpPlaceName: String
            _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName)
            val _tmpLat: Double
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat)
            val _tmpLng: Double
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng)
            val _tmpRadiusMeters: Double
            _tmpRadiusMeters = _cursor.getDouble(_cursorIndexOfRadiusMeters)
            val _tmpStatus: String
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus)
            val _tmpAlertLevel: String
            _tmpAlertLevel = _cursor.getString(_cursorIndexOfAlertLevel)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt)
            val _tmpHitAt: Long?
            if (_cursor.isNull(_cursorIndexOfHitAt)) {
              _tmpHitAt = null
            } else {
              _tmpHitAt = _cursor.getLong(_cursorIndexOfHitAt)
            }
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
            val _tmpDirty: Boolean
            val _tmp: Int
            _tmp = _cursor.getInt(_cursorIndexOfDirty)
            _tmpDirty = _tmp != 0
            val _tmpPendingDelete: Boolean
            val _tmp_1: Int
            _tmp_1 = _cursor.getInt(_cursorIndexOfPendingDelete)
            // pendingDelete always maps to false in this result because the WHERE clause excludes
            // rows that are pending deletion.
            _tmpPendingDelete = _tmp_1 != 0
            _item = ReminderEntity(_tmpId,_tmpTitle,_tmpPlaceName,_tmpLat,_tmpLng,_tmpRadiusMeters,_tmpStatus,_tmpAlertLevel,_tmpCreatedAt,_tmpHitAt,_tmpUpdatedAt,_tmpDirty,_tmpPendingDelete)
            _result.add(_item)
          }
          return _result
        } finally {
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Returns every row with pending_delete = 1, whatever its status or dirty flag. These are the
   * rows that observeActive, open and dirty all leave out.
   */
  public override suspend fun pendingDeletes(): List<ReminderEntity> {
    val _sql: String = "SELECT * FROM reminders WHERE pending_delete = 1"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object :
        Callable<List<ReminderEntity>> {
      public override fun call(): List<ReminderEntity> {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "title")
          val _cursorIndexOfPlaceName: Int = getColumnIndexOrThrow(_cursor, "place_name")
          val _cursorIndexOfLat: Int = getColumnIndexOrThrow(_cursor, "lat")
          val _cursorIndexOfLng: Int = getColumnIndexOrThrow(_cursor, "lng")
          val _cursorIndexOfRadiusMeters: Int = getColumnIndexOrThrow(_cursor,
              "radius_meters")
          val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
          val _cursorIndexOfAlertLevel: Int = getColumnIndexOrThrow(_cursor,
              "alert_level")
          val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "created_at")
          val _cursorIndexOfHitAt: Int = getColumnIndexOrThrow(_cursor, "hit_at")
          val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updated_at")
          val _cursorIndexOfDirty: Int = getColumnIndexOrThrow(_cursor, "dirty")
          val _cursorIndexOfPendingDelete: Int = getColumnIndexOrThrow(_cursor,
              "pending_delete")
          // Same mapping as the other readers; here every returned entity has pendingDelete =
          // true.
          val _result: MutableList<ReminderEntity> = ArrayList<ReminderEntity>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: ReminderEntity
            val _tmpId: String
            _tmpId = _cursor.getString(_cursorIndexOfId)
            val _tmpTitle: String
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
            val _tmpPlaceName: String
            _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName)
            val _tmpLat: Double
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat)
            val _tmpLng: Double
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng)
            val _tmpRadiusMeters: Double
            _tmpRadiusMeters = _cursor.getDouble(_cursorIndexOfRadiusMeters)
            val _tmpStatus: String
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus)
            val _tmpAlertLevel: String
            _tmpAlertLevel = _cursor.getString(_cursorIndexOfAlertLevel)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt)
            val _tmpHitAt: Long?
            if (_cursor.isNull(_cursorIndexOfHitAt)) {
              _tmpHitAt = null
            } else {
              _tmpHitAt = _cursor.getLong(_cursorIndexOfHitAt)
            }
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
            val _tmpDirty: Boolean
            val _tmp: Int
            _tmp = _cursor.getInt(_cursorIndexOfDirty)
            _tmpDirty = _tmp != 0
            val _tmpPendingDelete: Boolean
            val _tmp_1: Int
            _tmp_1 = _cursor.getInt(_cursorIndexOfPendingDelete)
            _tmpPendingDelete = _tmp_1 != 0
            _item = ReminderEntity(_tmpId,_tmpTitle,_tmpPlaceName,_tmpLat,_tmpLng,_tmpRadiusMeters,_tmpStatus,_tmpAlertLevel,_tmpCreatedAt,_tmpHitAt,_tmpUpdatedAt,_tmpDirty,_tmpPendingDelete)
            _result.add(_item)
          }
          return _result
        } finally {
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Returns every row with no filter and no ordering, including rows that are pending deletion.
   */
  public override suspend fun all(): List<ReminderEntity> {
    val _sql: String = "SELECT * FROM reminders"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object :
        Callable<List<ReminderEntity>> {
      public override fun call(): List<ReminderEntity> {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "title")
          val _cursorIndexOfPlaceName: Int = getColumnIndexOrThrow(_cursor, "place_name")
          val _cursorIndexOfLat: Int = getColumnIndexOrThrow(_cursor, "lat")
          val _cursorIndexOfLng: Int = getColumnIndexOrThrow(_cursor, "lng")
          val _cursorIndexOfRadiusMeters: Int = getColumnIndexOrThrow(_cursor,
              "radius_meters")
          val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
          val _cursorIndexOfAlertLevel: Int = getColumnIndexOrThrow(_cursor,
              "alert_level")
          val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "created_at")
          val _cursorIndexOfHitAt: Int = getColumnIndexOrThrow(_cursor, "hit_at")
          val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updated_at")
          val _cursorIndexOfDirty: Int = getColumnIndexOrThrow(_cursor, "dirty")
          val _cursorIndexOfPendingDelete: Int = getColumnIndexOrThrow(_cursor,
              "pending_delete")
          // Holds the whole table in memory at once, so its size grows with the row count.
          val _result: MutableList<ReminderEntity> = ArrayList<ReminderEntity>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: ReminderEntity
            val _tmpId: String
            _tmpId = _cursor.getString(_cursorIndexOfId)
            val _tmpTitle: String
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
            val _tmpPlaceName: String
            _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName)
            val _tmpLat: Double
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat)
            val _tmpLng: Double
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng)
            val _tmpRadiusMeters: Double
            _tmpRadiusMeters = _cursor.getDouble(_cursorIndexOfRadiusMeters)
            val _tmpStatus: String
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus)
            val _tmpAlertLevel: String
            _tmpAlertLevel = _cursor.getString(_cursorIndexOfAlertLevel)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt)
            val _tmpHitAt: Long?
            if (_cursor.isNull(_cursorIndexOfHitAt)) {
              _tmpHitAt = null
            } else {
              _tmpHitAt = _cursor.getLong(_cursorIndexOfHitAt)
            }
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
            val _tmpDirty: Boolean
            val _tmp: Int
            _tmp = _cursor.getInt(_cursorIndexOfDirty)
            _tmpDirty = _tmp != 0
            val _tmpPendingDelete: Boolean
            val _tmp_1: Int
            _tmp_1 = _cursor.getInt(_cursorIndexOfPendingDelete)
            _tmpPendingDelete = _tmp_1 != 0
            _item = ReminderEntity(_tmpId,_tmpTitle,_tmpPlaceName,_tmpLat,_tmpLng,_tmpRadiusMeters,_tmpStatus,_tmpAlertLevel,_tmpCreatedAt,_tmpHitAt,_tmpUpdatedAt,_tmpDirty,_tmpPendingDelete)
            _result.add(_item)
          }
          return _result
        } finally {
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Counts every row, including those that are pending deletion, so it can be larger than the
   * number of items observeActive emits.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM reminders"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<Int> {
      public override fun call(): Int {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _result: Int
          // COUNT(*) yields one row even for an empty table, giving 0. The else branch only covers
          // a cursor that unexpectedly has no row.
          if (_cursor.moveToFirst()) {
            val _tmp: Int
            // The aggregate is the only column, so it is read by position 0 rather than by name.
            _tmp = _cursor.getInt(0)
            _result = _tmp
          } else {
            _result = 0
          }
          return _result
        } finally {
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Reports no type converters, because every column maps directly to a String, Double, Long or
   * Boolean field as bound and read above.
   */
  public companion object {
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
