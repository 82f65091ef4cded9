/*
 * Concrete subclass of LauncherDatabase backed by a single table, launcher_look, at schema version
 * 1. createOpenHelper wires a RoomOpenHelper delegate that creates, drops, validates and opens
 * that table, and forwards lifecycle events to the registered callbacks. onOpen also hands the
 * opened database to the invalidation tracker built by createInvalidationTracker. clearAllTables
 * empties the table, and launcherLookDao lazily creates one shared DAO bound to this database. The
 * type converter, auto-migration spec and auto-migration lookups report what the DAO needs and
 * that no auto migrations exist.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database;

import app.content.dao.LauncherLookDaoImpl;
import app.content.dao.LauncherLookListDao;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LauncherDatabase_Impl extends LauncherDatabase {
    /**
     * This field is volatile so that the double-checked locking in launcherLookDao() publishes a fully
     * built DAO to other threads.
     */
    public volatile LauncherLookListDao lookDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Builds the helper configuration with the database name from config. RoomOpenHelper
        // receives the delegate below plus an identity hash and a legacy hash, which it compares
        // with the hash stored on disk to decide whether the schema changed.
        SupportSQLiteOpenHelper.Configuration configuration =
                SupportSQLiteOpenHelper.Configuration.builder(config.context)
                        .name(config.name)
                        .callback(new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
                            @Override
                            public void createAllTables(SupportSQLiteDatabase db) {
                                // Every column is NOT NULL and id is the autoincrementing primary
                                // key; the IF NOT EXISTS guard keeps a repeated call from failing
                                // on an existing table.
                                db.execSQL("CREATE TABLE IF NOT EXISTS `launcher_look` (`type` TEXT NOT NULL, `guid` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `thumbnailURL` TEXT NOT NULL, `editMode` INTEGER NOT NULL, `liveMode` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                                // Row 42 of room_master_table holds the identity hash. It must
                                // equal the hash passed to RoomOpenHelper below, or the next open
                                // fails the identity check.
                                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '98acdc84356bb13c3a9f94c17a6eafd5')");
                            }

                            @Override
                            public void dropAllTables(SupportSQLiteDatabase db) {
                                // Only launcher_look is dropped and room_master_table stays; each
                                // registered callback is then told of the destructive migration
                                // with the same database.
                                db.execSQL("DROP TABLE IF EXISTS `launcher_look`");
                                if (LauncherDatabase_Impl.this.mCallbacks != null) {
                                    for (int callbackIndex = 0, size = LauncherDatabase_Impl.this.mCallbacks.size(); callbackIndex < size; callbackIndex++) {
                                        LauncherDatabase_Impl.this.mCallbacks.get(callbackIndex).onDestructiveMigration(db);
                                    }
                                }
                            }

                            @Override
                            public void onOpen(SupportSQLiteDatabase db) {
                                // The database is stored before the invalidation tracker is
                                // initialised on it, and user callbacks run last so they see a
                                // fully set up instance.
                                LauncherDatabase_Impl.this.mDatabase = db;
                                LauncherDatabase_Impl.this.internalInitInvalidationTracker(db);
                                if (LauncherDatabase_Impl.this.mCallbacks != null) {
                                    for (int callbackIndex = 0, size = LauncherDatabase_Impl.this.mCallbacks.size(); callbackIndex < size; callbackIndex++) {
                                        LauncherDatabase_Impl.this.mCallbacks.get(callbackIndex).onOpen(db);
                                    }
                                }
                            }

                            @Override
                            public void onCreate(SupportSQLiteDatabase db) {
                                if (LauncherDatabase_Impl.this.mCallbacks != null) {
                                    for (int callbackIndex = 0, size = LauncherDatabase_Impl.this.mCallbacks.size(); callbackIndex < size; callbackIndex++) {
                                        LauncherDatabase_Impl.this.mCallbacks.get(callbackIndex).onCreate(db);
                                    }
                                }
                            }

                            @Override
                            public void onPreMigrate(SupportSQLiteDatabase db) {
                            }

                            @Override
                            public void onPostMigrate(SupportSQLiteDatabase db) {
                                // After any migration, DBUtil removes the content-sync triggers
                                // Room keeps for FTS tables.
                                DBUtil.dropFtsSyncTriggers(db);
                            }

                            @Override
                            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                                // Each expected Column gives name, type, not-null flag and
                                // position in the primary key; only id has position 1, and no
                                // column has a default value.
                                final HashMap<String, TableInfo.Column> expectedColumnsLauncherLook = new HashMap<String, TableInfo.Column>(8);
                                expectedColumnsLauncherLook.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                                expectedColumnsLauncherLook.put("guid", new TableInfo.Column("guid", "TEXT", true, 0, null, 1));
                                expectedColumnsLauncherLook.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                                expectedColumnsLauncherLook.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
                                expectedColumnsLauncherLook.put("thumbnailURL", new TableInfo.Column("thumbnailURL", "TEXT", true, 0, null, 1));
                                expectedColumnsLauncherLook.put("editMode", new TableInfo.Column("editMode", "INTEGER", true, 0, null, 1));
                                expectedColumnsLauncherLook.put("liveMode", new TableInfo.Column("liveMode", "INTEGER", true, 0, null, 1));
                                expectedColumnsLauncherLook.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                                final HashSet<TableInfo.ForeignKey> foreignKeysLauncherLook = new HashSet<TableInfo.ForeignKey>(0);
                                final HashSet<TableInfo.Index> indicesLauncherLook = new HashSet<TableInfo.Index>(0);
                                final TableInfo expectedLauncherLook = new TableInfo("launcher_look", expectedColumnsLauncherLook, foreignKeysLauncherLook, indicesLauncherLook);
                                final TableInfo existingLauncherLook = TableInfo.read(db, "launcher_look");
                                // TableInfo equality compares columns, foreign keys and indices,
                                // so any extra, missing or retyped column fails validation, and
                                // the message lists both the expected and the found schema.
                                if (!expectedLauncherLook.equals(existingLauncherLook)) {
                                    return new RoomOpenHelper.ValidationResult(false, "launcher_look(veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.entities.nonbc.DatabaseLauncherLook).\n"
                                            + " Expected:\n" + expectedLauncherLook + "\n"
                                            + " Found:\n" + existingLauncherLook);
                                }
                                return new RoomOpenHelper.ValidationResult(true, null);
                            }
                        }, "98acdc84356bb13c3a9f94c17a6eafd5", "e5fe3e6dc84ad737332646fd7ce1088c"))
                        .build();
        // The factory supplied in config decides which SQLite helper implementation backs this
        // database.
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        // With no shadow tables or views, the tracker watches launcher_look alone, so observers
        // are only notified of changes to that table.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "launcher_look");
    }

    @Override
    public void clearAllTables() {
        // Runs off the main thread only; the assertion throws otherwise, unless main-thread
        // queries were allowed in the configuration.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `launcher_look`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM run after endTransaction because VACUUM cannot run inside
            // a transaction; if the caller still holds an outer transaction, VACUUM is skipped.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public LauncherLookListDao launcherLookDao() {
        // The fast path reads the volatile field without locking; the second null check inside
        // synchronized stops two threads from each building a DAO.
        if (lookDao != null) {
            return lookDao;
        } else {
            synchronized (this) {
                if (lookDao == null) {
                    lookDao = new LauncherLookDaoImpl(this);
                }
                return lookDao;
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Converters are keyed by the DAO interface, and the list comes from the DAO
        // implementation.
        _typeConvertersMap.put(LauncherLookListDao.class, LauncherLookDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Empty, because this database uses no auto-migration specs; getAutoMigrations likewise
        // returns an empty list since none are declared.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        return Arrays.asList(new Migration[0]);
    }
}
