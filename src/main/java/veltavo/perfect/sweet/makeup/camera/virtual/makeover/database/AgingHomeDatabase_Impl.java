package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import app.content.dao.LauncherLookDao;
import dao.LauncherLookDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import v1.c_2;
import v1.g_2;

import x1.i_2;
import x1.j_2;

public final class AgingHomeDatabase_Impl extends AgingHomeDatabase {
  /**
   * Volatile so the double-checked lock in agingDao publishes a fully built DAO to other threads.
   */
  public volatile LauncherLookDao _agingHomeDao;

  @Override
  public j_2 h(DatabaseConfiguration config) {
    // Schema version 1; no migrations are returned below.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      // creates the schema and records its identity hash
      @Override
      public void a(i_2 _db) {
        // Column names, types and NOT NULL flags here must match the expected layout built in g,
        // or validation fails.
        _db.m("CREATE TABLE IF NOT EXISTS `aging_home` (`labelListJsonString` TEXT NOT NULL, `landingVideoPath` TEXT NOT NULL, `timeTravelVideoPath` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.m("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash, which must equal the first hash passed to RoomOpenHelper
        // below.
        _db.m("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '699d3c83832f472c2082943cb95e983c')");
      }

      // drops the schema and notifies the registered callbacks
      @Override
      public void b(i_2 _db) {
        _db.m("DROP TABLE IF EXISTS `aging_home`");
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).b(_db);
          }
        }
      }

      // notifies the registered callbacks that the database was created
      @Override
      public void c(i_2 _db) {
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).a(_db);
          }
        }
      }

      // keeps the opened database, starts invalidation tracking and notifies the callbacks
      @Override
      public void d(i_2 _db) {
        AgingHomeDatabase_Impl.this.a = _db;
        x(_db);
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(i_2 _db) {
      }

      @Override
      public void f(i_2 _db) {
        c_2.a(_db);
      }

      // compares the expected table layout with the one found in the database
      @Override
      public RoomOpenHelper.ValidationResult g(i_2 _db) {
        final HashMap<String, g_2.a_2> _columnsAgingHome = new HashMap<String, g_2.a_2>(4);
        _columnsAgingHome.put("labelListJsonString", new g_2.a_2("labelListJsonString", "TEXT", true, 0, null, 1));
        _columnsAgingHome.put("landingVideoPath", new g_2.a_2("landingVideoPath", "TEXT", true, 0, null, 1));
        _columnsAgingHome.put("timeTravelVideoPath", new g_2.a_2("timeTravelVideoPath", "TEXT", true, 0, null, 1));
        _columnsAgingHome.put("id", new g_2.a_2("id", "INTEGER", true, 1, null, 1));
        final HashSet<g_2.b_2> _foreignKeysAgingHome = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesAgingHome = new HashSet<g_2.d_2>(0);
        final g_2 _infoAgingHome = new g_2("aging_home", _columnsAgingHome, _foreignKeysAgingHome, _indicesAgingHome);
        final g_2 _existingAgingHome = g_2.a(_db, "aging_home");
        // A mismatch returns an invalid result whose message lists both the expected and the found
        // layout.
        if (!_infoAgingHome.equals(_existingAgingHome)) {
          return new RoomOpenHelper.ValidationResult(false, "aging_home(veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.entities.nonbc.DatabaseAgingHomeTableItem).\n"
                  + " Expected:\n" + _infoAgingHome + "\n"
                  + " Found:\n" + _existingAgingHome);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "699d3c83832f472c2082943cb95e983c", "26866a7d44d08beb7e3f8b9f7867859a");
    final j_2.b_2 _sqliteConfig = j_2.b_2.a(config.b)
        .c(config.c)
        .b(_openCallback)
        .a();
    final j_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only aging_home is observed, and there are no shadow or view tables, so both maps stay
    // empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "aging_home");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> q() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO's required type converters, keyed by its interface.
    _typeConvertersMap.put(LauncherLookDao.class, LauncherLookDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends u1.a_2>> p() {
    final HashSet<Class<? extends u1.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends u1.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<u1.b_2> j(
      @NonNull final Map<Class<? extends u1.a_2>, u1.a_2> autoMigrationSpecsMap) {
    // No auto-migrations are defined, so the list is empty.
    return Arrays.asList();
  }

  @Override
  public LauncherLookDao agingDao() {
    // Fast path without locking once the DAO exists.
    if (_agingHomeDao != null) {
      return _agingHomeDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so concurrent first calls create only one DAO.
        if(_agingHomeDao == null) {
          _agingHomeDao = new LauncherLookDao_Impl(this);
        }
        return _agingHomeDao;
      }
    }
  }
}
