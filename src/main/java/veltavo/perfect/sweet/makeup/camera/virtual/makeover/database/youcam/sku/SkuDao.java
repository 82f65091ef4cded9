/*
 * Static data access for the SQLite "Sku" table: reads, counts, hard deletes and inserts or
 * replaces rows, and soft-deletes by flipping the isDeleted column. Rows become Sku2 objects
 * through readSkus, which rebuilds them with Sku2's builder by column name, and Sku2 objects
 * become rows through Sku2.toContentValues. Most entry points assert they run on a worker thread.
 * Failures are logged and turned into false, null or empty results, except in insertOrReplace,
 * which rethrows. Some methods resolve the table name through YmkDatabase.queryString, while query
 * and getGuids use the literal "Sku".
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.content.dao.CursorUtils;
import app.ids.YmkDatabase;
import app.threading.ThreadChecks;
import app.util.CollectionUtils;
import app.util.Exceptions;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class SkuDao {

    private static final String TAB = "SkuDao";

    @WorkerThread
    public static boolean contains(SQLiteDatabase db, String skuGuid, boolean includeDeleted) {
        ThreadChecks.assertWorkerThread();
        // Wraps the guid in a one-element set so containsAll's size-versus-count check becomes
        // "exactly one matching row".
        return SkuDao.containsAll(db, Collections.singleton(skuGuid), includeDeleted);
    }

    /**
     * True only when the number of matching rows equals the number of guids passed in. For
     * example, ["a","a"] with one row for "a" gives count 1 against size 2, so the result is
     * false. Any query failure also returns false.
     */
    public static boolean containsAll(SQLiteDatabase db, Collection<String> guids, boolean includeDeleted) {
        // Guava's copyOf rejects null elements with an exception, and this happens outside the try
        // block, so it reaches the caller.
        ImmutableList<String> ids = ImmutableList.copyOf(guids);
        Cursor cursor = null;
        boolean contains = false;

        try {
            String q = "SELECT COUNT(*) FROM Sku WHERE skuGuid" + CursorUtils.inClause(ids);
            if (!includeDeleted) {
                // Without includeDeleted, soft-deleted rows are not counted, so a guid that exists
                // only as a deleted row makes the result false.
                q += " AND isDeleted=0";
            }
            cursor = db.rawQuery(q, null);
            if (CursorUtils.moveToFirst(cursor)) {
                cursor.moveToFirst();

                int count = cursor.getInt(0);
                Log.debug(TAB, "containsAll::ids.size()=" + guids.size() + ", count=" + count);
                contains = guids.size() == count;
            }
        } catch (Throwable tr) {
            Log.errorThrowable(TAB, "containsAll failed", tr);
        } finally {
            IO.closeQuietly(cursor);
        }
        return contains;
    }

    @WorkerThread
    public static boolean delete(SQLiteDatabase db, String skuGuid) {
        ThreadChecks.assertWorkerThread();
        final String[] whereArgs = {skuGuid};
        // A hard delete of all rows with this guid, unlike markDeleted, which only sets the flag.
        final int rowsAffected = db.delete(YmkDatabase.queryString(db, "Sku")
                , "skuGuid = ?"
                , whereArgs
        );
        // Success means exactly one row was removed. Zero rows, or several rows (which are still
        // deleted), are logged and return false.
        if (rowsAffected != 1) {
            Log.warn(TAB, "[delete] delete id: " + skuGuid + ", rowsAffected != 1, rowsAffected: " + rowsAffected);
            return false;
        }
        return true;
    }

    /**
     * Hard-deletes every row whose sourceType is not "MAKEUP_COLLECTION". By SQL comparison rules,
     * rows with a NULL sourceType are not matched by != and stay. Returns true whenever no
     * exception occurred, whatever the row count.
     */
    @WorkerThread
    public static boolean deleteExceptMakeupCollection(SQLiteDatabase db) {
        ThreadChecks.assertWorkerThread();
        boolean deleted = false;
        try {
            final String[] whereArgs = {"MAKEUP_COLLECTION"};
            db.delete(YmkDatabase.queryString(db, "Sku")
                    , "sourceType != ?"
                    , whereArgs
            );
            deleted = true;
        } catch (Throwable tr) {
            // deletion failure is reported through the return value
            Log.errorThrowable(TAB, "[deleteExceptMakeupCollection] failed", tr);
        }
        return deleted;
    }

    /**
     * Looks up a single SKU by guid and language, using a limit of "1". If several rows match, the
     * one returned is whichever the database yields first, since no ORDER BY is given. An absent
     * result covers both no match and a query failure.
     */
    @WorkerThread
    public static Optional<Sku2> findOne(SQLiteDatabase db, String skuGuid, boolean includeDeleted, String language) {
        ThreadChecks.assertWorkerThread();
        SkuQuery query = buildQuery(skuGuid, includeDeleted, language);
        final String selection = SkuQuery.getSelection(query);
        final String[] selectionArgs = SkuQuery.getSelectionArgs(query);
        List<Sku2> skus = query(db, selection, selectionArgs, "1");
        return CollectionUtils.isEmpty(skus) ? Optional.<Sku2>absent() : Optional.of(skus.get(0));
    }

    /**
     * A null limitString means no limit. Exceptions are logged and turned into an empty list, so
     * callers cannot tell a failure from no matching rows.
     */
    @WorkerThread
    public static List<Sku2> query(SQLiteDatabase db, String selection, String[] selectionArgs, String limitString) {
        ThreadChecks.assertWorkerThread();
        Cursor c = null;
        try {
            c = db.query("Sku", Contract.SkuTable.columns, selection
                    , selectionArgs, null, null, null, limitString);
            return readSkus(c);
        } catch (Throwable tr) {
            Log.errorThrowable(TAB, "[get] error", tr);
        } finally {
            IO.closeQuietly(c);
        }
        return Collections.emptyList();
    }

    /**
     * Uses SELECT *, which works because readSkus looks columns up by name rather than position.
     * The result includes deleted rows and every language.
     */
    @WorkerThread
    public static List<Sku2> queryByGuids(SQLiteDatabase db, List<String> guids) {
        ThreadChecks.assertWorkerThread();
        Cursor c = null;
        try {
            String query = "SELECT * FROM " + YmkDatabase.queryString(db, "Sku")
                    + " WHERE skuGuid IN (" + CursorUtils.quotedList(guids) + ")";
            c = db.rawQuery(query, null);
            return readSkus(c);
        } catch (Throwable tr) {
            Log.errorThrowable(TAB, "[get] error", tr);
        } finally {
            IO.closeQuietly(c);
        }
        return Collections.emptyList();
    }

    @WorkerThread
    public static List<String> getGuidsByLanguage(SQLiteDatabase db, String language) {
        ThreadChecks.assertWorkerThread();
        return getGuids(db
                , "language=?"
                , new String[]{language}
        );
    }

    /**
     * With allLanguages the language argument is ignored and deleted rows are included too.
     * Otherwise only non-deleted rows in the given language are returned.
     */
    @WorkerThread
    public static List<Sku2> queryByFeatureType(SQLiteDatabase db, String fType, boolean allLanguages, String language) {
        ThreadChecks.assertWorkerThread();
        return allLanguages
                ? queryAllByFeatureType(db, fType)
                : query(db
                , "featureType=? AND isDeleted=? AND language=?"
                , new String[]{fType, "0", language}
                , null
        );
    }

    /**
     * Runs a DISTINCT query on skuGuid, so a guid stored under several languages appears once.
     * Returns an empty list on failure as well as on no match.
     */
    public static List<String> getGuids(SQLiteDatabase db, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            final List<String> values = new ArrayList<>();
            cursor = db.query(
                    true
                    , "Sku"
                    , new String[]{"skuGuid"}
                    , selection
                    , selectionArgs
                    , null
                    , null
                    , null
                    , null
            );
            // The do/while form reads the first row before advancing, so it relies on moveToFirst
            // having positioned the cursor.
            if (CursorUtils.moveToFirst(cursor)) {
                do {
                    final String id = cursor.getString(cursor.getColumnIndex("skuGuid"));
                    values.add(id);
                } while (cursor.moveToNext());
            }
            return values;
        } catch (Throwable tr) {
            Log.errorThrowable(TAB, "getIds", tr);
        } finally {
            IO.closeQuietly(cursor);
        }
        return Collections.emptyList();
    }

    @WorkerThread
    public static List<String> getDeletedGuids(SQLiteDatabase db) {
        ThreadChecks.assertWorkerThread();
        return getGuids(db
                , "isDeleted=?"
                , new String[]{"1"}
        );
    }

    /**
     * Inserts a new entry in the database, if there is no conflicting row;
     * or replace the conflicting row.
     *
     * @param sku               The entry to insert.
     */
    @Nullable
    @WorkerThread
    public static Sku2 insertOrReplace(SQLiteDatabase db, Sku2 sku) {
        ThreadChecks.assertWorkerThread();
        final ContentValues values = sku.toContentValues();

        try {
            long id = db.replace(YmkDatabase.queryString(db, "Sku"), null, values);

            if (id < 0) {
                Log.warn(TAB, "[insertOrReplace] failed. id: " + id);
                return null;
            }
            return sku;
        } catch (Throwable tr) {
            Log.errorThrowable(TAB, "[insertOrReplace] error", tr);
            throw Exceptions.propagate(tr);
        }
    }

    /**
     * Returns an immutable list, empty when the cursor has no first row. Each row is rebuilt by
     * column name through the builder, so the 0/1 flags are normalized there. subItems and
     * sourceVendor are not read, so they keep the builder defaults. The cursor is left open for
     * the caller to close.
     */
    public static List<Sku2> readSkus(Cursor cursor) {
        if (!CursorUtils.moveToFirst(cursor)) {
            return Collections.emptyList();
        }
        final ImmutableList.Builder<Sku2> b = ImmutableList.builder();
        do {
            final Sku2 sku = Sku2.builder()
                    .setSkuId(cursor.getLong(cursor.getColumnIndex("skuId")))
                    .setSkuGuid(cursor.getString(cursor.getColumnIndex("skuGuid")))
                    .setName(cursor.getString(cursor.getColumnIndex("name")))
                    .setLongName(cursor.getString(cursor.getColumnIndex("longName")))
                    .setIsDefault(cursor.getInt(cursor.getColumnIndex("isDefault")))
                    .setVendor(cursor.getString(cursor.getColumnIndex("vendor")))
                    .setStartDate(cursor.getLong(cursor.getColumnIndex("startDate")))
                    .setEndDate(cursor.getLong(cursor.getColumnIndex("endDate")))
                    .setFeatureType(cursor.getString(cursor.getColumnIndex("featureType")))
                    .setFeatureSubtype(cursor.getString(cursor.getColumnIndex("featureSubtype")))
                    .setLastModified(cursor.getLong(cursor.getColumnIndex("lastModified")))
                    .setInfo(cursor.getString(cursor.getColumnIndex("info")))
                    .setCustomerId(cursor.getLong(cursor.getColumnIndex("customerId")))
                    .setSourceCustomerId(cursor.getString(cursor.getColumnIndex("sourceCustomerId")))
                    .setIsDeleted(cursor.getInt(cursor.getColumnIndex("isDeleted")))
                    .setExtraInfo(cursor.getString(cursor.getColumnIndex("extraInfo")))
                    .setHide(cursor.getInt(cursor.getColumnIndex("hide")))
                    .setLanguage(cursor.getString(cursor.getColumnIndex("language")))
                    .setSourceType(cursor.getString(cursor.getColumnIndex("sourceType")))
                    .setSupportMode(cursor.getInt(cursor.getColumnIndex("supportMode")))
                    .build();

            b.add(sku);
        } while (cursor.moveToNext());
        return b.build();
    }

    @WorkerThread
    public static boolean markDeleted(SQLiteDatabase db, Iterable<String> skuGuids) {
        ThreadChecks.assertWorkerThread();
        return setIsDeletedFlag(db, skuGuids, 1);
    }

    @WorkerThread
    public static boolean markNotDeleted(SQLiteDatabase db, Iterable<String> skuGuids) {
        ThreadChecks.assertWorkerThread();
        return setIsDeletedFlag(db, skuGuids, 0);
    }

    /**
     * Writes the given value as is into isDeleted for every listed guid, with no 0/1
     * normalization. Returns true whenever execSQL did not throw, even if no row matched. Unlike
     * the callers above, it does not check the thread itself.
     */
    @WorkerThread
    public static boolean setIsDeletedFlag(SQLiteDatabase db, Iterable<String> skuGuids, int isDeleted) {
        try {
            db.execSQL("UPDATE " + YmkDatabase.queryString(db, "Sku")
                    + " SET isDeleted = " + isDeleted
                    + " WHERE skuGuid IN (" + CursorUtils.quotedList(skuGuids) + ")"
            );
            return true;
        } catch (Throwable tr) {
            Log.errorThrowable(TAB, "[setIsDeletedFlag] failed", tr);
        }
        return false;
    }


    /**
     * includeDeleted drops the isDeleted filter. Otherwise the selection also requires isDeleted
     * to match the bound argument "0". Both forms require an exact guid and language match.
     */
    public static SkuQuery buildQuery(String skuGuid, boolean includeDeleted, String language) {
        String whereString;
        String[] selectionArgs;

        if (includeDeleted) {
            whereString = "skuGuid=? AND language=?";
            selectionArgs = new String[]{skuGuid, language};

        } else {
            whereString = "skuGuid=? AND isDeleted=? AND language=?";
            selectionArgs = new String[]{skuGuid, "0", language};
        }
        return new SkuQuery(whereString, selectionArgs);
    }

    @WorkerThread
    public static List<Sku2> queryAllByFeatureType(SQLiteDatabase db, String featureType) {
        return query(db, "featureType=?"
                , new String[]{featureType}, null);
    }

    /**
     * Pairs a selection string with its positional arguments. The number of '?' placeholders must
     * equal selectionArgs.length when passed to query.
     */
    public static final class SkuQuery {

        public final String selection;
        public final String[] selectionArgs;

        public SkuQuery(String selection, String[] selectionArgs) {
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        }

        public static String getSelection(SkuQuery query) {
            return query.selection;
        }

        public static String[] getSelectionArgs(SkuQuery query) {
            return query.selectionArgs;
        }

    }
}
