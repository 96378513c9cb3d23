/*
 * Opens and checks the reminders database for AppDatabase. createOpenHelper wraps a RoomOpenHelper
 * delegate for schema version 2: on a new file it creates the reminders table and records the
 * identity hash, and on every open it checks that hash and then compares the table's actual
 * columns with the expected ones. The invalidation tracker watches the reminders table so
 * observing queries hear of writes, and reminderDao hands out one lazily built DAO per database
 * instance.
 */
package com.dravefen.placereminders.data.local

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.lang.Class
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import kotlin.Any
import kotlin.Lazy
import kotlin.String
import kotlin.collections.List
import kotlin.collections.Map
import kotlin.collections.MutableList
import kotlin.collections.Set

/**
 * Room's implementation of [AppDatabase], found by name when the database is built. The identity
 * hash is stored in room_master_table; a file from version 1 has none and is migrated first.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first reminderDao call; Kotlin's lazy is synchronized by default, so concurrent
   * first calls still share one instance.
   */
  private val _reminderDao: Lazy<ReminderDao> = lazy {
    ReminderDao_Impl(this)
  }

  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // Version 2 must equal the @Database version, and the hash passed after the delegate must
    // equal the one stored in createAllTables, or opening fails.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(2) {
      public override fun createAllTables(db: SupportSQLiteDatabase) {
        // The columns, types, NOT NULL flags and defaults here must agree with the expected
        // columns in onValidateSchema.
        db.execSQL("CREATE TABLE IF NOT EXISTS `reminders` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `place_name` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `radius_meters` REAL NOT NULL, `status` TEXT NOT NULL, `alert_level` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `hit_at` INTEGER, `updated_at` INTEGER NOT NULL, `dirty` INTEGER NOT NULL DEFAULT 0, `pending_delete` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // OR REPLACE on a fixed row id keeps exactly one hash row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'baffc899fb6cc99ea0200ae6d547d94a')")
      }

      // Used for a destructive migration: the table is dropped first, and then each registered
      // callback is told.
      public override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `reminders`")
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onDestructiveMigration(db)
          }
        }
      }

      public override fun onCreate(db: SupportSQLiteDatabase) {
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onCreate(db)
          }
        }
      }

      public override fun onOpen(db: SupportSQLiteDatabase) {
        // mDatabase is set and the invalidation tracker initialised before the registered
        // callbacks run, so those callbacks can already query.
        mDatabase = db
        internalInitInvalidationTracker(db)
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onOpen(db)
          }
        }
      }

      public override fun onPreMigrate(db: SupportSQLiteDatabase) {
        // Runs before any migration, including MIGRATION_1_2.
        dropFtsSyncTriggers(db)
      }

      public override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      // The expected columns match both a fresh CREATE above and a version-1 table after
      // MIGRATION_1_2, whose ALTERs give the two flags the same DEFAULT 0.
      public override fun onValidateSchema(db: SupportSQLiteDatabase):
          RoomOpenHelper.ValidationResult {
        // The capacity of 13 matches the thirteen columns put below.
        val _columnsReminders: HashMap<String, TableInfo.Column> =
            HashMap<String, TableInfo.Column>(13)
        // Only id has a primary key position (1), hit_at is the one nullable column, and only
        // dirty and pending_delete carry a default, "0".
        _columnsReminders.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReminders.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReminders.put("place_name", TableInfo.Column("place_name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReminders.put("lat", TableInfo.Column("lat", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReminders.put("lng", TableInfo.Column("lng", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReminders.put("radius_meters", TableInfo.Column("radius_meters", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminders.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReminders.put("alert_level", TableInfo.Column("alert_level", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReminders.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReminders.put("hit_at", TableInfo.Column("hit_at", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReminders.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReminders.put("dirty", TableInfo.Column("dirty", "INTEGER", true, 0, "0",
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReminders.put("pending_delete", TableInfo.Column("pending_delete", "INTEGER", true,
            0, "0", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReminders: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesReminders: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoReminders: TableInfo = TableInfo("reminders", _columnsReminders,
            _foreignKeysReminders, _indicesReminders)
        // The actual table is read from SQLite and compared as a whole; any difference in columns,
        // foreign keys or indices returns false with both descriptions, and Room then refuses to
        // open the database.
        val _existingReminders: TableInfo = read(db, "reminders")
        if (!_infoReminders.equals(_existingReminders)) {
          return RoomOpenHelper.ValidationResult(false, """
              |reminders(com.dravefen.placereminders.data.local.ReminderEntity).
              | Expected:
              |""".trimMargin() + _infoReminders + """
              |
              | Found:
              |""".trimMargin() + _existingReminders)
        }
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "baffc899fb6cc99ea0200ae6d547d94a")
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    // Only reminders is tracked, with no shadow tables and no views.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "reminders")
  }

  public override fun clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      _db.execSQL("DELETE FROM `reminders`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // After the transaction ends, a full WAL checkpoint runs, and VACUUM follows only outside an
      // enclosing transaction because SQLite cannot VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  protected override fun getRequiredTypeConverters(): Map<Class<out Any>, List<Class<out Any>>> {
    val _typeConvertersMap: HashMap<Class<out Any>, List<Class<out Any>>> =
        HashMap<Class<out Any>, List<Class<out Any>>>()
    // Lists the converters that ReminderDao_Impl reports it needs, keyed by the DAO interface.
    _typeConvertersMap.put(ReminderDao::class.java, ReminderDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    // Empty, because this database declares no auto-migrations and no specs for them.
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> =
        HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  public override
      fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = ArrayList<Migration>()
    return _autoMigrations
  }

  /**
   * Returns the same lazily created DAO on every call.
   */
  public override fun reminderDao(): ReminderDao = _reminderDao.value
}
