/*
 * Keeps the beauty-tips category list in CategoryMetadataCache, one JSON row per category, with
 * BCid giving its place in the list, and reads it back in that order. Failures are logged rather
 * than thrown.
 */
package app.metadata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

/**
 * The beauty-tips categories kept in the CategoryMetadataCache table, in the order they were
 * listed (BCid is the position, from 1).
 */
public final class CategoryMetadataDao {
    private static final String TAG = "CategoryMetadataDao";
    private static final String TABLE = "CategoryMetadataCache";

    private CategoryMetadataDao() {
    }

    /**
     * Never returns null: with no rows the result is empty. If a row fails to parse, reading stops
     * there and the categories read before it are returned.
     */
    @NonNull
    public static Collection<Category> getAll(@NonNull SQLiteDatabase db) {
        Collection<Category> categories = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, new String[]{"JsonString"}, null, null, null, null, "BCid ASC");
            while (cursor.moveToNext()) {
                categories.add(new Category(new JSONObject(cursor.getString(0))));
            }
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "getAll", e);
        } finally {
            IO.closeQuietly(cursor);
        }
        return categories;
    }

    public static void insert(@NonNull SQLiteDatabase db, int index, @NonNull Category category) {
        ContentValues values = new ContentValues();
        // The index is the position getAll sorts by; nothing here checks whether the same index is
        // inserted twice.
        values.put("BCid", index);
        values.put("JsonString", category.getJson().toString());
        try {
            db.insert(TABLE, null, values);
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "insert " + index, e);
        }
    }

    public static void deleteAll(@NonNull SQLiteDatabase db) {
        try {
            db.delete(TABLE, null, null);
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "deleteAll", e);
        }
    }
}
