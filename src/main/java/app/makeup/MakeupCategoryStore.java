/*
 * Reads and writes makeup category metadata in the MakeupCategoryCache table: MCid keys each row,
 * and JsonString holds the category's JSON, changed mark included. Every method catches any
 * Throwable and logs it, so a failed read returns null and a failed write is only logged.
 */
package app.makeup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ids.YmkDatabase;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import org.json.JSONObject;

/**
 * The makeup category metadata kept in the MakeupCategoryCache table, one row per category id.
 */
public final class MakeupCategoryStore {
    private static final String TAG = "MakeupCategoryStore";
    private static final String TABLE = "MakeupCategoryCache";

    private MakeupCategoryStore() {
    }

    /**
     * Looks up the row by MCid. Returns null when no row matches, or when its JSON can't be parsed
     * or has no categoryId; those errors are logged.
     */
    @Nullable
    public static MakeupCategory get(@NonNull SQLiteDatabase db, long categoryId) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, new String[]{"JsonString"}, "MCid = ?", new String[]{String.valueOf(categoryId)}, null, null, null);
            if (cursor.moveToFirst()) {
                return new MakeupCategory(new JSONObject(cursor.getString(0)));
            }
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "get " + categoryId, e);
        } finally {
            IO.closeQuietly(cursor);
        }
        return null;
    }

    public static void insert(@NonNull SQLiteDatabase db, long categoryId, @NonNull MakeupCategory category) {
        try {
            // The row's key is the categoryId passed in, not the one inside the category's JSON. A
            // failure in toValues is caught here too.
            db.insert(YmkDatabase.queryString(db, TABLE), null, toValues(categoryId, category));
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "insert " + categoryId, e);
        }
    }

    public static void update(@NonNull SQLiteDatabase db, @NonNull MakeupCategory category) {
        try {
            // Rewrites the row whose MCid is the category's own id; when no row matches, no row is
            // added.
            db.update(YmkDatabase.queryString(db, TABLE), toValues(category.getCategoryId(), category), "MCid = ?", new String[]{String.valueOf(category.getCategoryId())});
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "update " + category.getCategoryId(), e);
        }
    }

    public static void clear(@NonNull SQLiteDatabase db) {
        try {
            db.delete(YmkDatabase.queryString(db, TABLE), null, null);
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "clear", e);
        }
    }

    /**
     * The changed flag is written into the stored JSON through toJson, so get reads it back.
     */
    public static ContentValues toValues(long categoryId, MakeupCategory category) throws Exception {
        ContentValues values = new ContentValues();
        values.put("MCid", categoryId);
        values.put("JsonString", category.toJson().toString());
        return values;
    }
}
