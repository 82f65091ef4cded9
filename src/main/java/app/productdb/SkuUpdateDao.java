/*
 * Stores and reads per-language SKU records in SQLite, keyed by SKU guid plus language. insertSku
 * calls findSku first, so a second insert for the same pair returns the stored record instead of
 * adding a row. findSku and findSkusByLanguage both read through querySkus, which rebuilds each
 * row's JsonString column into SkuMetadata named "DOWNLOAD". Each method catches Throwable, logs
 * it and returns a fallback (false, null, an empty list, or true for isEmpty) instead of
 * propagating it.
 */
package app.productdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.content.dao.CursorUtils;
import app.ids.YmkDatabase;
import app.util.CollectionUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import com.google.common.collect.Lists;
import com.pf.common.utility.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SkuUpdateDao {
    /**
     * Resolves the table name through YmkDatabase.queryString. A true result only means delete did
     * not throw, so it is also true when no row matched.
     */
    public static boolean deleteSku(SQLiteDatabase db, String skuGuid, String language) {
        String[] whereArgs = { skuGuid, language };

        try {
            db.delete(
                    YmkDatabase.queryString(db, "SkuUpdateDao"),
                    "SkuGuid=? and language=?",
                    whereArgs
            );
            return true;
        } catch (Throwable e) {
            Log.errorThrowable("SkuUpdateDao", e.getMessage(), e);
        }
        return false;
    }

    public static boolean existsSku(SQLiteDatabase db, String skuGuid, String language) {
        String[] columns = { "SkuGuid" };
        String selection = "SkuGuid=? and language=?";
        String[] selectionArgs = { skuGuid, language };

        // Asks only for the SkuGuid column since existence needs just one row; try-with-resources
        // closes the cursor on every path.
        try (Cursor cursor = db.query("SkuUpdateDao", columns, selection, selectionArgs, null, null, null, null)) {
            if ((cursor == null) || (!cursor.moveToFirst())) {
                return false;
            }
            return true;
        } catch (Throwable e) {
            Log.errorThrowable("SkuUpdateDao", "check exists failed", e);
            return false;
        }
    }

    public static SkuMetadata findSku(SQLiteDatabase db, String skuGuid, String language) {
        // Returns the first matching row, or null when nothing matches or the query failed;
        // duplicate rows for a pair yield whichever the cursor returns first.
        List<SkuMetadata> r = querySkus(db, "SkuGuid=? and language=?", new String[] {skuGuid, language});
        if (CollectionUtils.isEmpty(r)) {
             return null;
        }
        return r.get(0);
    }

    public static List<SkuMetadata> querySkus(SQLiteDatabase db, String selection, String[] selectionArgs) {
        try (Cursor cursor = db.query("SkuUpdateDao", null, selection, selectionArgs, null, null, null, null)) {
            // No rows and any thrown error both give the immutable Collections.emptyList(), so
            // callers must not add to the result.
            if (!CursorUtils.moveToFirst(cursor)) {
                return Collections.emptyList();
            }
            List<SkuMetadata> ret = Lists.newArrayList();
            do {
                SkuMetadata metadata = SkuMetadata.createWithName(cursor.getString(cursor.getColumnIndex("JsonString")), "DOWNLOAD");
                ret.add(metadata);
            } while (cursor.moveToNext());

            return ret;
        } catch (Throwable t) {
            Log.errorThrowable("SkuUpdateDao", t.getMessage(), t);
            return Collections.emptyList();
        }
    }

    public static SkuMetadata insertSku(SQLiteDatabase db, SkuMetadata skuMetadata, String language, JSONObject flags) {
        SkuMetadata exists = findSku(db, skuMetadata.getSkuGuid(), language);
        // An existing row wins: the caller gets the stored metadata, not the argument, and the
        // given flags are not written.
        if (exists != null) {
            return exists;
        }

        ContentValues cv = toContentValues(skuMetadata, language, flags);
        try {
            long ret = db.insert(YmkDatabase.queryString(db, "SkuUpdateDao"), null, cv);
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, hence
            // this separate negative check.
            if (ret < 0) {
                return null;
            }
            return skuMetadata;
        } catch (Throwable e) {
            Log.errorThrowable("SkuUpdateDao", e.getMessage(), e);
        }
        return null;
    }

    public static boolean isEmpty(SQLiteDatabase db) {
        try {
            return CursorUtils.countRows(db, "SkuUpdateDao") == 0;
        } catch (Throwable e) {
            Log.errorThrowable("SkuUpdateDao", "isEmpty", e);
        }
        // A failure to count rows is reported as an empty table.
        return true;
    }

    public static ContentValues toContentValues(SkuMetadata skuMetadata, String language, JSONObject flags) {
        ContentValues cv = new ContentValues();
        cv.put("SkuGuid", skuMetadata.getSkuGuid());
        cv.put("language", language);
        // The JsonString column is filled from the flags object; querySkus later reads this text
        // back through SkuMetadata.createWithName.
        cv.put("JsonString", flags.toString());
        return cv;
    }

    public static Collection<SkuMetadata> findSkusByLanguage(SQLiteDatabase db, String language) {
        return querySkus(db, "language=?", new String[] {language});
    }
}
