/*
 * Builds the schema for effect-pack data. upgrade creates five tables and then their indexes, in
 * that order because an index can only be created on an existing table. Each table gets an
 * autoincrement _id plus a uniqueness rule that replaces the old row on conflict. Index statements
 * come from per-table lists held in nested classes, two of which are empty.
 */
package app.database2;

import android.database.sqlite.SQLiteDatabase;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract;

import com.pf.common.utility.Log;

import java.util.Collections;
import java.util.List;

public final class DatabaseUpgrader {
    public static void upgrade(SQLiteDatabase db) {
        createTables(db);
        createIndexes(db);
    }

    /**
     * Uses plain CREATE TABLE, so it must run only on a database where none of these tables exist
     * yet, since SQLite raises an error for an existing name. Because of ON CONFLICT REPLACE,
     * inserting guid "a" twice into EffectPackTree leaves one row, the later one.
     */
    public static void createTables(SQLiteDatabase db) {
        Log.debug("DatabaseUpgrade_1_29", "[createNewTables] start");

        db.execSQL("CREATE TABLE EffectPackTree (_id INTEGER PRIMARY KEY AUTOINCREMENT,guid TEXT NOT NULL,usageType TEXT,supportedTypes INTEGER,lastModified INTEGER,UNIQUE (guid) ON CONFLICT REPLACE);");
        db.execSQL("CREATE TABLE EffectPackMetadata (_id INTEGER PRIMARY KEY AUTOINCREMENT,guid TEXT NOT NULL,usageType TEXT,supportedTypes INTEGER,name TEXT,thumbnail TEXT,downloadFileSize INTEGER,downloadUrl TEXT,downloadChecksum TEXT,publishDate TEXT,promotionEndDate TEXT,expiredDate TEXT,lastModified INTEGER,UNIQUE (guid) ON CONFLICT REPLACE);");
        // The item tables are unique on the guid and packGuid pair. Item "a" can sit in packs "p1"
        // and "p2" as two rows, while a second ("a","p1") row replaces the first.
        db.execSQL("CREATE TABLE EffectPackItemMetadata (_id INTEGER PRIMARY KEY AUTOINCREMENT,guid TEXT NOT NULL,packGuid TEXT NOT NULL,title TEXT,description TEXT,note TEXT,thumbnail TEXT,UNIQUE (guid,packGuid) ON CONFLICT REPLACE);");
        db.execSQL("CREATE TABLE EffectPackInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,guid TEXT NOT NULL,usageType TEXT,supportedTypes INTEGER,publishDate TEXT,promotionEndDate TEXT,expiredDate TEXT,rootFolder TEXT NOT NULL,uiData TEXT,isDeleted INTEGER,UNIQUE (guid) ON CONFLICT REPLACE);");
        db.execSQL("CREATE TABLE EffectPackItemInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,guid TEXT NOT NULL,packGuid TEXT NOT NULL,rootFolder TEXT NOT NULL,uiData TEXT,engineData TEXT,templateFormat INTEGER,UNIQUE (guid,packGuid) ON CONFLICT REPLACE);");

        Log.debug("DatabaseUpgrade_1_29", "[createNewTables] end");
    }

    /**
     * Runs the lists in turn, and the two empty lists add nothing. Three statements run, built by
     * Contract.createNamedIndexSql: packGuid on the two item tables and guid on
     * EffectPackMetadata.
     */
    public static void createIndexes(SQLiteDatabase db) {
        Log.debug("DatabaseUpgrade_1_29", "[createNewTableIndexes] start");

        for (String createIndexSql : EmptyIndexList.indexes) {
            db.execSQL(createIndexSql);
        }
        for (String createIndexSql : PackMetadataIndexes.indexes) {
            db.execSQL(createIndexSql);
        }
        for (String createIndexSql : ItemMetadataIndexes.indexes) {
            db.execSQL(createIndexSql);
        }
        for (String createIndexSql : EmptyIndexes.indexes) {
            db.execSQL(createIndexSql);
        }
        for (String createIndexSql : ItemInfoIndexes.indexes) {
            db.execSQL(createIndexSql);
        }

        Log.debug("DatabaseUpgrade_1_29", "[createNewTableIndexes] end");
    }

    public static final class EmptyIndexes {
        public static final List<String> indexes = Collections.emptyList();
    }

    public static final class EmptyIndexList {
        public static final List<String> indexes = Collections.emptyList();
    }

    public static final class ItemInfoIndexes {
        public static final List<String> indexes = Collections.singletonList(
                Contract.createNamedIndexSql(
                        "EffectPackItemInfo",
                        "packGuid"));
    }

    public static final class ItemMetadataIndexes {
        public static final List<String> indexes = Collections.singletonList(
                Contract.createNamedIndexSql(
                        "EffectPackItemMetadata",
                        "packGuid"));
    }

    public static final class PackMetadataIndexes {
        public static final List<String> indexes = Collections.singletonList(
                Contract.createNamedIndexSql(
                        "EffectPackMetadata",
                        "guid"));
    }
}
