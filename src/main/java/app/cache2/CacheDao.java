/*
 * Stores and reads cached string payloads in one table of the cache database, each row keyed by id
 * and carrying a type tag and a modification time. Reads go through queryCaches, which findCache,
 * getData and getCache narrow to a single id. Writes go through saveCache's replace, which
 * saveData, saveFlag and the request-based helpers feed. Rows are removed by exact id, by id
 * prefix, or by age through sweep, which clearAll calls with zero. Instance methods use
 * CacheStore's readable and writable databases, while the static findByKey queries whichever
 * database it is given.
 */
package app.cache2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvivel.model.Cache;
import com.pf.common.database.CacheStore;
import com.pf.common.database.Contract;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;

import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CacheDao
{
    /**
     * The ids of the cache rows of the given database whose id is the key: empty when there is
     * none, the key is empty or the query fails.
     */
    public static List<String> findByKey(SQLiteDatabase db, String key)
    {
        final List<String> ids = new ArrayList<>();
        if (db == null || TextUtils.isEmpty(key)) {
            return ids;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(Contract.CACHE.TABLE_NAME, new String[]{Contract.CACHE.id.name},
                    Contract.CACHE.id.name + "=?", new String[]{key}, null, null, null);
            // The id is both the filter and the only column read, so each entry equals the key.
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } catch (Throwable t) {
            // Failures are logged, not thrown, and any ids read before the failure are still
            // returned.
            Log.error("CacheDao", "findByKey", t);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    public String getData(@NonNull String id)
    {
        final Cache cache = findCache(id);
        // Empty data counts as a miss, so a missing row and an empty stored string both give null.
        return cache != null && cache.data != null && !cache.data.isEmpty() ? cache.data : null;
    }

    public Cache getCache(@NonNull String id)
    {
        final Cache cache = findCache(id);
        // Same emptiness rule as getData, but the whole row is returned, with its type and
        // modification time.
        return cache != null && cache.data != null && !cache.data.isEmpty() ? cache : null;
    }

    public Cache findCache(final String id)
    {
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        final List<String> ids = new ArrayList<>();
        ids.add(id);

        final List<Cache> caches = queryCaches(ids);
        // The request holds a single id, so only the first row, if any, is used.
        return !caches.isEmpty() ? caches.get(0) : null;
    }

    public List<Cache> queryCaches(final List<String> ids)
    {
        final List<Cache> caches = new ArrayList<>();
        if (CollectionUtils.isEmpty(ids)) {
            return caches;
        }

        Cursor cursor = null;
        try {
            final String[] columns = Contract.CACHE.getColumnNames();
            // whereArgs holds one value per id, so the IN list needs ids.size() placeholders; for
            // ids [a, b, c] all three are passed as bound values.
            final String whereClause = Contract.CACHE.id.name + " IN (" + CacheStore.Placeholders.placeholders(ids.size()) + ')';
            final String[] whereArgs = ids.toArray(new String[ids.size()]);

            cursor = CacheStore.getReadableDatabase().query(
                    false, Contract.CACHE.TABLE_NAME, columns, whereClause, whereArgs, null, null, null, null);

            if (cursor == null) {
                Log.debug("CacheDao", "Failed to query: cursor is null");
                return caches;
            }

            if (!cursor.moveToFirst()) {
                Log.debug("CacheDao", "Failure of cursor.moveToFirst().");
                return caches;
            }

            final int idIndex = cursor.getColumnIndex(Contract.CACHE.id.name);
            final int lastModifiedIndex = cursor.getColumnIndex(Contract.CACHE.lastModified.name);
            final int typeIndex = cursor.getColumnIndex(Contract.CACHE.type.name);
            final int dataIndex = cursor.getColumnIndex(Contract.CACHE.data.name);

            // If any of the four columns is missing, no rows are read and the list stays empty.
            if (idIndex < 0 || lastModifiedIndex < 0 || typeIndex < 0 || dataIndex < 0) {
                Log.debug("CacheDao", "cursor.getColumnIndex() returned negative number");
                return caches;
            }

            do {
                final Cache cache = new Cache();
                cache.id = cursor.getString(idIndex);
                // lastModified is read as epoch milliseconds, the same unit that sweep compares
                // against.
                cache.lastModified = new Date(cursor.getLong(lastModifiedIndex));
                cache.type = cursor.getString(typeIndex);
                cache.data = cursor.getString(dataIndex);
                caches.add(cache);
            } while (cursor.moveToNext());

            // Keep the order in which the ids were requested
            Collections.sort(caches, new Comparator<Cache>()
            {
                @Override
                public int compare(Cache o1, Cache o2)
                {
                    // Rows follow their id's position in the request: for ids [b, a] with rows
                    // returned a then b, indexOf gives 1 and 0, so b comes first.
                    return Integer.valueOf(ids.indexOf(o1.id)).compareTo(
                            ids.indexOf(o2.id));
                }
            });

        } catch (Exception e) {
            // Errors are only logged; rows built before the failure are still returned, unsorted
            // if it came before the sort.
            Log.debug("Exception: ", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return caches;
    }

    public void deleteCache(String id)
    {
            final String whereClause = Contract.CACHE.id.name + " = ?";
            final String[] whereArgs = {String.valueOf(id)};
            CacheStore.getWritableDatabase().delete(Contract.CACHE.TABLE_NAME, whereClause, whereArgs);
    }

    public void deleteByPrefix(final String prefix)
    {
        final String whereClause = Contract.CACHE.id.name + " LIKE ?";
        // The trailing % makes this a prefix match: prefix "user:" removes ids such as "user:1"
        // and "user:42".
        final String[] whereArgs = { prefix + "%" };
        CacheStore.getWritableDatabase().delete(Contract.CACHE.TABLE_NAME, whereClause, whereArgs);
    }

    public void saveData(@NonNull String id, @NonNull String data)
    {
        final Cache cache = new Cache();
        cache.id = id;
        // Each save stamps the current time, which restarts the row's age for sweep.
        cache.lastModified = new Date();
        cache.type = "com.pf.common.database.dao.UrlCacheDao";
        cache.data = data;

        saveCache(cache);
    }

    public void sweep(final long olderThanMillis)
    {
        Log.debug("CacheDao", "BEFORE sweep: " + getTotalSize());

        final String whereClause = Contract.CACHE.lastModified.name + " < ?";
        // The cutoff is now minus the age: with olderThanMillis 3,600,000 at now 10,000,000, rows
        // modified before 6,400,000 are deleted.
        final String[] whereArgs = {String.valueOf(System.currentTimeMillis() - olderThanMillis)};

        CacheStore.getWritableDatabase().delete(Contract.CACHE.TABLE_NAME, whereClause, whereArgs);

        Log.debug("CacheDao", "AFTER sweep: " + getTotalSize());
    }

    // Sum of the lengths of all cached data
    public final long getTotalSize()
    {
        Cursor cursor = null;
        long totalSize = 0;
        try {
            // LENGTH counts characters for text, and an aggregate without GROUP BY yields one row,
            // so the loop below runs once.
            final String[] columns = new String[]{"SUM( LENGTH(" + Contract.CACHE.data.name + ") ) AS totalSize"};
            cursor = CacheStore.getReadableDatabase().query(
                    false, Contract.CACHE.TABLE_NAME, columns, null, null, null, null, null, null);

            if (cursor == null) {
                Log.debug("CacheDao", "Failed to query: cursor is null");
                return 0;
            }

            if (!cursor.moveToFirst()) {
                Log.debug("CacheDao", "Failure of cursor.moveToFirst().");
                return 0;
            }

            final int totalSizeIndex = cursor.getColumnIndex("totalSize");

            if (totalSizeIndex < 0) {
                Log.debug("CacheDao", "cursor.getColumnIndex() returned negative number");
                return 0;
            }

            do {
                totalSize = cursor.getLong(totalSizeIndex);
            } while (cursor.moveToNext());

        } catch (Exception e) {
            Log.debug("Exception: ", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return totalSize;
    }

    public String getDataFor(final ApiRequest req)
    {
        // A null request gives null; otherwise the lookup uses the request's cache id.
        return req != null ? getData(req.getCacheId()) : null;
    }

    public Cache getCacheFor(@NonNull final ApiRequest req)
    {
        return req != null ? getCache(req.getCacheId()) : null;
    }

    public void deleteCacheFor(final ApiRequest req)
    {
        if (req != null) {
            deleteCache(req.getCacheId());
        }
    }

    public void saveCache(Cache cache)
    {
            final SQLiteDatabase database = CacheStore.getWritableDatabase();
            // replace inserts the row, or on a unique-constraint conflict deletes the conflicting
            // row and then inserts, so a row that clashes on a unique column is overwritten.
            database.replace(Contract.CACHE.TABLE_NAME, null, Contract.CACHE.toContentValues(cache));
    }

    public void saveDataFor(final ApiRequest req, final String data)
    {
        if (req != null) {
            saveData(req.getCacheId(), data);
        }
    }

    public void saveFlag(final String id, final boolean flag)
    {
        // Flags are stored as "true" or "false", so getData never treats them as empty.
        saveData(id, flag ? "true" : "false");
    }

    public void clearAll()
    {
        // An age of zero sets the cutoff to now, which removes every row modified before this
        // moment.
        sweep(0);
    }
}
