/*
 * Room database implementation with one table, aging_home, holding three required text columns and
 * an autoincrement id. createOpenHelper builds the open callback that creates, drops and validates
 * that table and passes it to the configured SQLite helper factory; onOpen stores the database and
 * starts the invalidation tracker, which watches aging_home. The DAO is built lazily, once per
 * instance, with double-checked locking on a volatile field. clearAllTables empties the table in a
 * transaction, then checkpoints the write-ahead log and vacuums.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import app.content.dao.LauncherLookDao;
import app.content.dao.LauncherLookDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class AgingHomeDatabase_Impl extends AgingHomeDatabase {
  /**
   * Volatile so the unlocked first read in agingDao sees a fully built DAO published by another
   * thread.
   */
  public volatile LauncherLookDao _agingHomeDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate takes schema version 1; the two hashes after it are the identity hash and a
    // legacy hash that RoomOpenHelper compares with the value stored in room_master_table on open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      // creates the schema and records its identity hash
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `aging_home` (`labelListJsonString` TEXT NOT NULL, `landingVideoPath` TEXT NOT NULL, `timeTravelVideoPath` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps one row, so running creation again overwrites the stored hash
        // instead of failing on the primary key.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '699d3c83832f472c2082943cb95e983c')");
      }

      // drops the schema and notifies the registered callbacks
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `aging_home`");
        // mCallbacks may be null when no callbacks were registered; the guard then skips
        // notification.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // notifies the registered callbacks that the database was created
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // keeps the opened database, starts invalidation tracking and notifies the callbacks
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Saved before the tracker is set up and before user callbacks run, so those callbacks see
        // a working connection and tracker.
        AgingHomeDatabase_Impl.this.mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before migrating; this class creates no FTS
        // table, so it adds none of its own.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // compares the expected table layout with the one found in the database
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are name, type, not-null, primary key position (0 means not in the
        // key), default value and a last flag passed as 1 for all four; id is the only key column.
        final HashMap<String, TableInfo.Column> _columnsAgingHome = new HashMap<String, TableInfo.Column>(4);
        _columnsAgingHome.put("labelListJsonString", new TableInfo.Column("labelListJsonString", "TEXT", true, 0, null, 1));
        _columnsAgingHome.put("landingVideoPath", new TableInfo.Column("landingVideoPath", "TEXT", true, 0, null, 1));
        _columnsAgingHome.put("timeTravelVideoPath", new TableInfo.Column("timeTravelVideoPath", "TEXT", true, 0, null, 1));
        _columnsAgingHome.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAgingHome = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAgingHome = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAgingHome = new TableInfo("aging_home", _columnsAgingHome, _foreignKeysAgingHome, _indicesAgingHome);
        // Any difference in columns, types, nullability, key positions, foreign keys or indices
        // from the layout read here makes equals false.
        final TableInfo _existingAgingHome = TableInfo.read(_db, "aging_home");
        if (!_infoAgingHome.equals(_existingAgingHome)) {
          // The message names the table and its entity class and prints both layouts so a mismatch
          // can be traced.
          return new RoomOpenHelper.ValidationResult(false, "aging_home(veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.entities.nonbc.DatabaseAgingHomeTableItem).\n"
                  + " Expected:\n" + _infoAgingHome + "\n"
                  + " Found:\n" + _existingAgingHome);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "699d3c83832f472c2082943cb95e983c", "26866a7d44d08beb7e3f8b9f7867859a");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The configured factory picks the helper; the callback above runs when that helper opens the
    // database under config.name.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // With no shadow or view tables, only aging_home is tracked for change notifications.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "aging_home");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO interface to the converter classes its implementation reports needing.
    _typeConvertersMap.put(LauncherLookDao.class, LauncherLookDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so this set and the list below are empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed, since the
    // delete and vacuum block on disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses RoomDatabase's transaction methods rather than _db's so the invalidation tracker is
      // synced and observers of aging_home learn of the delete.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `aging_home`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so even after a failed delete; the FULL checkpoint moves the log into the
      // main file, and the cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open, for example when this is called from within another transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LauncherLookDao agingDao() {
    // Fast path with no lock once the DAO exists; the second null check under the lock stops two
    // threads from each building one.
    if (_agingHomeDao != null) {
      return _agingHomeDao;
    } else {
      synchronized(this) {
        if(_agingHomeDao == null) {
          _agingHomeDao = new LauncherLookDao_Impl(this);
        }
        return _agingHomeDao;
      }
    }
  }
}
