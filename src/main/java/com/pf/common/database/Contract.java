/*
 * Describes the Cache table of the cache database and builds its create statement and its rows. A
 * single shared CacheTable instance, CACHE, holds the table name and one Column per field.
 * createSql, getColumnNames and toContentValues all read those Column objects, so renaming or
 * retyping a column changes all of them together.
 */
package com.pf.common.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.model.Cache;

/** The tables of the cache database. */
public final class Contract {
    /** A column of a table. */
    public static final class Column {
        public final String name;
        public final String type;

        Column(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    /** The response cache: text kept under an id (a request's cache id or a named key). */
    public static final class CacheTable {
        public final String TABLE_NAME = "Cache";
        /**
         * The primary key makes a second row with the same id conflict, and insertAll's replace
         * resolves that by overwriting the old row.
         */
        public final Column id = new Column("id", "TEXT PRIMARY KEY");
        public final Column lastModified = new Column("lastModified", "INTEGER");
        public final Column type = new Column("type", "TEXT");
        public final Column data = new Column("data", "TEXT");

        public String[] getColumnNames() {
            return new String[]{id.name, lastModified.name, type.name, data.name};
        }

        /**
         * With the columns above this yields CREATE TABLE IF NOT EXISTS Cache (id TEXT PRIMARY
         * KEY, lastModified INTEGER, type TEXT, data TEXT).
         */
        public String createSql() {
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + id.name + ' ' + id.type + ", " + lastModified.name + ' ' + lastModified.type
                    + ", " + type.name + ' ' + type.type + ", " + data.name + ' ' + data.type + ')';
        }

        public ContentValues toContentValues(Cache cache) {
            final ContentValues values = new ContentValues();
            values.put(id.name, cache.id);
            // A null lastModified is stored as the current time in epoch milliseconds, so every
            // row gets a timestamp.
            values.put(lastModified.name, cache.lastModified != null ? cache.lastModified.getTime() : System.currentTimeMillis());
            values.put(type.name, cache.type);
            values.put(data.name, cache.data);
            return values;
        }

        /** Adds the entries, each replacing any entry under its id, in one transaction. */
        public void insertAll(SQLiteDatabase db, Cache[] caches) {
            db.beginTransaction();
            try {
                for (Cache cache : caches) {
                    db.replace(TABLE_NAME, null, toContentValues(cache));
                }
                // Without this mark endTransaction rolls back, so an exception from any replace
                // leaves none of the entries written.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public static final CacheTable CACHE = new CacheTable();

    private Contract() {
    }
}
