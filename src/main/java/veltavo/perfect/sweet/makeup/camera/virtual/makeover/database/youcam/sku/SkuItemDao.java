/*
 * Reads and writes Landmark rows in the SkuItem table of an open SQLiteDatabase, and every method
 * except readSkuItems first asserts it runs on a worker thread. Writes go through
 * Landmark.toContentValues, and reads come back through readSkuItems, which rebuilds each row with
 * Landmark.Builder. getBySkuGuids filters by language and, unless asked otherwise, skips rows
 * whose isDeleted flag is set; markDeleted and unmarkDeleted toggle that flag without removing
 * data. Most methods log failures and return false, an empty list or an empty string, while delete
 * and insertOrReplace let exceptions reach the caller.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract;

import com.google.common.collect.ImmutableList;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import app.content.dao.CursorUtils;

import app.ids.YmkDatabase;

import java.util.Collections;
import java.util.List;

import com.google.common.base.Throwables;

import app.threading.ThreadChecks;

import io.reactivex.Observable;

/**
 * CRUD operations of the SKU item table
 */
public final class SkuItemDao
{
    /**
     * Clears every SKU row except MAKEUP_COLLECTION ones. Any error is logged and reported to the
     * caller only as false. Under SQL comparison rules, rows whose sourceType is NULL fail "!=" and are kept.
     */
    @WorkerThread
    public static boolean deleteAllExceptMakeupCollection(SQLiteDatabase db) {
        ThreadChecks.assertWorkerThread();

        try
        {
            String whereClause = "sourceType != ?";
            String[] args = new String[]{ "MAKEUP_COLLECTION" };
            db.delete(YmkDatabase.queryString(db, "SkuItem"), whereClause, args);
            // Returns true once the statement runs, even if no row matched.
            return true;
        }
        catch (Throwable e) {
            Log.errorThrowable("SkuDao", "[deleteAllExceptMakeupCollection] error", e);
        }
        return false;
    }

    /**
     * Removes every row with this skuGuid in every language and does not catch database errors.
     * Returns true only when at least one row was removed.
     */
    @WorkerThread
    public static boolean delete(SQLiteDatabase db, String id)
    {
        ThreadChecks.assertWorkerThread();

        String selection = "skuGuid = ?";
        String[] selectionArgs = new String[] { id };

        int rowsAffected = db.delete(YmkDatabase.queryString(db, "SkuItem"), selection, selectionArgs);
        Log.debug("SkuDao", "[delete] delete id: " + id + ", rowsAffected: " + rowsAffected);
        return rowsAffected > 0;
    }

    /**
     * Runs the query and reads all rows before the cursor is closed in finally. Any failure is
     * logged and returns an empty list, including a columns array that lacks a name readSkuItems
     * reads, so callers cannot tell an error from no matches.
     */
    @WorkerThread
    public static List<Landmark> query(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs, String sortOrder, String limit)
    {
        ThreadChecks.assertWorkerThread();

        Cursor cursor = null;
        try
        {
            cursor = db.query("SkuItem", columns, selection, selectionArgs, null, null, sortOrder, limit);
            List<Landmark> items = readSkuItems(cursor);
            return items;
        }
        catch (Throwable e) {
            Log.errorThrowable("SkuDao", "[get] error", e);
        }
        finally
        {
            IO.closeQuietly(cursor);
        }

        return Collections.emptyList();
    }

    /**
     * Selects rows whose skuGuid is in the given set and whose language equals the argument. Both
     * values are quoted into the SQL text by CursorUtils rather than bound as arguments. With
     * withDeleteMarked false, only rows with isDeleted 0 are returned, and results are ordered by
     * _id ascending.
     */
    @WorkerThread
    public static List<Landmark> getBySkuGuids(SQLiteDatabase db, Iterable<String> skuGuids, boolean withDeleteMarked, String language)
    {
        ThreadChecks.assertWorkerThread();

        String selection = "skuGuid" + CursorUtils.inClause(skuGuids) + " AND language = " + CursorUtils.quotedList(Collections.singleton(language));
        if (!withDeleteMarked) {
            selection = selection + " AND isDeleted = 0";
        }
        return query(db, Contract.SkuItemTable.columns, selection, null, "_id ASC", null);
    }

    /**
     * Single-guid form of getBySkuGuids, which may still return several rows sharing that skuGuid.
     */
    @WorkerThread
    public static List<Landmark> getBySkuGuid(SQLiteDatabase db, String guid, boolean withDeleteMarked, String language) {
        ThreadChecks.assertWorkerThread();
        return getBySkuGuids(db, Collections.singletonList(guid), withDeleteMarked, language);
    }

    /**
     * Returns the skuGuid of a row with this itemGuid and language, ignoring isDeleted; with no
     * ORDER BY, SQLite decides which of several matches is used. The IllegalArgumentException
     * thrown on no match is caught by the same try, so the caller gets "" for both a miss and a
     * database error.
     */
    @WorkerThread
    public static String getSkuGuidByItemGuid(SQLiteDatabase db, String itemGuid, String language)
    {
        ThreadChecks.assertWorkerThread();

        Cursor cursor = null;
        try
        {
            String[] columns = { "skuGuid" };
            String selection = "itemGuid = " + CursorUtils.quotedList(Collections.singleton(itemGuid)) + " AND language = " + CursorUtils.quotedList(Collections.singleton(language));
            cursor = db.query("SkuItem", columns, selection, null, null, null, null, null);
            if (!CursorUtils.moveToFirst(cursor)) {
                Log.info("SkuDao", "getSkuGuidByItemGuid(): selection = " + selection);
                throw new IllegalArgumentException("Provide item guid can't find any sku");
            }
            return cursor.getString(cursor.getColumnIndex("skuGuid"));
        }
        catch (Throwable e) {
            Log.errorThrowable("SkuDao", "[get] error", e);
        }
        finally
        {
            IO.closeQuietly(cursor);
        }
        return "";
    }

    /**
     * Maps each row from getBySkuGuids to its itemGuid, keeping the _id order. blockingGet runs
     * the chain on the calling thread because no scheduler is set.
     */
    @WorkerThread
    public static List<String> getItemGuidsBySkuGuids(SQLiteDatabase db, Iterable<String> skuGuids, boolean withDeleteMarked, String language) {
        ThreadChecks.assertWorkerThread();
        return Observable.fromIterable(getBySkuGuids(db, skuGuids, withDeleteMarked, language)).map(Landmark::getItemGuid).toList().blockingGet();
    }

    @WorkerThread
    public static List<String> getItemGuidsBySkuGuid(SQLiteDatabase db, String skuGuid, boolean withDeleteMarked, String language) {
        ThreadChecks.assertWorkerThread();
        return getItemGuidsBySkuGuids(db, Collections.singleton(skuGuid), withDeleteMarked, language);
    }

    /**
     * Writes with SQLiteDatabase.replace, so a row that conflicts on a unique column is replaced
     * instead of failing. Returns the same object on success and null when replace reports -1. Any
     * exception is logged and rethrown, wrapped in a RuntimeException if it is checked.
     */
    @WorkerThread
    public static Landmark insertOrReplace(SQLiteDatabase db, Landmark skuItem)
    {
        ThreadChecks.assertWorkerThread();

        ContentValues values = skuItem.toContentValues();
        try
        {
            long result = db.replace(YmkDatabase.queryString(db, "SkuItem"), null, values);
            if (result < 0L) {
                Log.warn("SkuDao", "[insertOrReplace] failed. id: " + result);
                return null;
            }
            return skuItem;
        }
        catch (Throwable e) {
            Log.errorThrowable("SkuDao", "[insertOrReplace] error", e);
            throw Throwables.propagate(e);
        }
    }

    /**
     * Writes items one at a time with no transaction of its own, so an exception stops the loop
     * with earlier items already saved. A null result is ignored, and the input list is returned
     * either way.
     */
    @WorkerThread
   public static List<Landmark> insertOrReplaceAll(SQLiteDatabase db, List<Landmark> items)
    {
        ThreadChecks.assertWorkerThread();

        for (Landmark item : items) {
            insertOrReplace(db, item);
        }
        return items;
    }

    /**
     * Walks from the first row to the last and returns an immutable list, or an empty list when
     * the cursor has no rows. _id and isDeleted are not read, so each result carries isDeleted 0.
     */
    public static List<Landmark> readSkuItems(Cursor cursor)
    {
        if (!CursorUtils.moveToFirst(cursor)) {
            return Collections.emptyList();
        }

        ImmutableList.Builder items = ImmutableList.builder();
        do
        {
            Landmark item = Landmark.builder().setItemGuid(cursor.getString(cursor.getColumnIndex("itemGuid"))).setSkuGuid(cursor.getString(cursor.getColumnIndex("skuGuid"))).setIsHot(cursor.getInt(cursor.getColumnIndex("isHot"))).setFreeSampleUrl(cursor.getString(cursor.getColumnIndex("freeSampleUrl"))).setShoppingUrl(cursor.getString(cursor.getColumnIndex("shoppingUrl"))).setMoreInfoUrl(cursor.getString(cursor.getColumnIndex("moreInfoUrl"))).setItemThumbnailPath(cursor.getString(cursor.getColumnIndex("itemThumbnailPath"))).setItemThumbnailIndexedPath(cursor.getString(cursor.getColumnIndex("itemThumbnailIndexedPath"))).setDisplayColorList(cursor.getString(cursor.getColumnIndex("displayColorList"))).setItemName(cursor.getString(cursor.getColumnIndex("itemName"))).setItemLongName(cursor.getString(cursor.getColumnIndex("itemLongName"))).setIntensitySliderHidden(cursor.getString(cursor.getColumnIndex("isIntensitySliderHidden"))).setRadiusSliderHidden(cursor.getString(cursor.getColumnIndex("isRadiusSliderHidden"))).setHiddenIntensitySliderHidden(cursor.getString(cursor.getColumnIndex("isHiddenIntensitySliderHidden"))).setShineIntensitySliderHidden(cursor.getString(cursor.getColumnIndex("isShineIntensitySliderHidden"))).setOmbreLineOffsetSliderHidden(cursor.getString(cursor.getColumnIndex("isOmbreLineOffsetSliderHidden"))).setOmbreRangeSliderHidden(cursor.getString(cursor.getColumnIndex("isOmbreRangeSliderHidden"))).setLanguage(cursor.getString(cursor.getColumnIndex("language"))).setShadeId(cursor.getString(cursor.getColumnIndex("shadeId"))).setSourceType(cursor.getString(cursor.getColumnIndex("sourceType"))).build();
            items.add(item);
        }
        while (cursor.moveToNext());

        return items.build();
    }

    /**
     * Soft delete: rows stay in the table with isDeleted 1 and are hidden from getBySkuGuids
     * unless withDeleteMarked is true.
     */
    @WorkerThread
    public static boolean markDeleted(SQLiteDatabase db, Iterable<String> skuGuids)
    {
        ThreadChecks.assertWorkerThread();
        return setIsDeletedFlag(db, skuGuids, 1);
    }

    /**
     * Sets isDeleted on every row whose skuGuid is in the quoted IN list, in all languages. Errors
     * are logged and give false, and true does not mean any row changed.
     */
    @WorkerThread
    public static boolean setIsDeletedFlag(SQLiteDatabase db, Iterable<String> skuGuids, int isDeleted)
    {
        ThreadChecks.assertWorkerThread();
        try
        {
            db.execSQL("UPDATE " + YmkDatabase.queryString(db, "SkuItem") + " SET isDeleted = " + isDeleted + " WHERE skuGuid IN (" + CursorUtils.quotedList(skuGuids) + ")");
            return true;
        }
        catch (Throwable e) {
            Log.errorThrowable("SkuDao", "[setIdDeletedFlag] failed", e);
        }
        return false;
    }

    /**
     * Reverses markDeleted by setting isDeleted back to 0 for the given skuGuids.
     */
    @WorkerThread
    public static boolean unmarkDeleted(SQLiteDatabase sqLiteDatabase, Iterable<String> skuGuids)
    {
        ThreadChecks.assertWorkerThread();
        return setIsDeletedFlag(sqLiteDatabase, skuGuids, 0);
    }
}
