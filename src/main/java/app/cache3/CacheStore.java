/*
 * Reads and writes rows of the cache table through a read handle and a write handle taken from
 * CacheManager once, when the store is built. Single-id lookups wrap the id in a list and reuse
 * the multi-id query. That query builds an IN clause with one placeholder slot per id, maps each
 * cursor row into a Cache, then reorders the results to follow the requested ids. Writes go three
 * ways: update the row matching an id, bulk insert through the table helper, or replace.
 */
package app.cache3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pf.common.database.Contract;
import com.renvivel.model.Cache;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.util.CollectionUtils;

/**
 * Queries, updates and inserts rows of the Cache table.
 */
public class CacheStore {

    public final SQLiteDatabase readableDb;
    public final SQLiteDatabase writableDb;

    public CacheStore() {
        readableDb = CacheManager.getReadableDb();
        writableDb = CacheManager.getWritableDb();
    }

    /**
     * Returns null both for a null or empty id and when no row matches.
     */
    public Cache getCache(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        List<String> cacheIds = new ArrayList<>();
        cacheIds.add(id);

        List<Cache> caches = queryCaches(cacheIds);
        return !caches.isEmpty() ? caches.get(0) : null;
    }

    /**
     * Never returns null: empty or null ids, a null cursor, no rows, a missing column or any
     * exception all yield the list as it stands at that point. An exception during the row loop
     * returns the rows read so far, unsorted.
     */
    public List<Cache> queryCaches(final List<String> ids) {
        List<Cache> caches = new ArrayList<>();
        if (CollectionUtils.isEmpty(ids)) {
            return caches;
        }

        Cursor c = null;
        try {
            Contract.CacheTable table = Contract.CACHE;
            String[] columns = table.getColumnNames();

            // The number of placeholders matches ids.size(), so each id in whereArgs binds to one
            // slot.
            String whereClause = table.id.name + " IN (" + CacheManager.Placeholders.makeInClause(ids.size()) + ")";
            String[] whereArgs = ids.toArray(new String[ids.size()]);

            c = readableDb.query(false, table.TABLE_NAME, columns, whereClause, whereArgs, null, null, null, null);
            if (c == null) {
                Log.debugArgs("Failed to query: cursor is null");
                return caches;
            }

            if (!c.moveToFirst()) {
                Log.debugArgs("Failure of cursor.moveToFirst().");
                return caches;
            }

            int idIndex = c.getColumnIndex(table.id.name);
            int lastModifiedIndex = c.getColumnIndex(table.lastModified.name);
            int typeIndex = c.getColumnIndex(table.type.name);
            int dataIndex = c.getColumnIndex(table.data.name);

            // All four columns must resolve, or getString/getLong would be called with an invalid
            // index.
            if (idIndex < 0 || lastModifiedIndex < 0 || typeIndex < 0 || dataIndex < 0) {
                Log.debugArgs("cursor.getColumnIndex() returned negative number");
                return caches;
            }

            do {
                Cache cache = new Cache();
                cache.id = c.getString(idIndex);
                // The column holds epoch milliseconds, turned back into a Date.
                cache.lastModified = new Date(c.getLong(lastModifiedIndex));
                cache.type = c.getString(typeIndex);
                cache.data = c.getString(dataIndex);
                caches.add(cache);
            } while (c.moveToNext());

            // Keep the order of the requested ids
            Collections.sort(caches, new Comparator<Cache>() {
                @Override
                public int compare(Cache o1, Cache o2) {
                    // Rows are ranked by the position of their id in the request, so ids ["b","a"]
                    // return b's row before a's. With a duplicate id, indexOf gives its first
                    // position.
                    return Integer.valueOf(ids.indexOf(o1.id)).compareTo(ids.indexOf(o2.id));
                }
            });
        } catch (Exception e) {
            Log.debug("Exception: ", e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return caches;
    }

    public void updateCache(Cache cache) {
        Contract.CacheTable table = Contract.CACHE;

        String whereClause = table.id.name + " = ?";
        // A null id becomes the text "null" here, so it matches no real row.
        String[] whereArgs = new String[] {
                String.valueOf(cache.id)
        };

        // If no row has this id, nothing is written; this method never inserts.
        writableDb.update(
                table.TABLE_NAME,
                table.toContentValues(cache),
                whereClause,
                whereArgs);
    }

    public void insertCaches(Cache[] cacheList) {
        Contract.CacheTable table = Contract.CACHE;
        table.insertAll(writableDb, cacheList);
    }

    public void replaceCache(Cache cache) {
        Contract.CacheTable table = Contract.CACHE;
        // SQLite replace inserts the row, or on a constraint conflict deletes the clashing row and
        // inserts this one.
        writableDb.replace(table.TABLE_NAME, null, table.toContentValues(cache));
    }
}
