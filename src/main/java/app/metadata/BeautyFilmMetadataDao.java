/*
 * Stores and reads film JSON rows in FilmMetadataCache, found by category id and film position.
 * Database and JSON errors are caught and logged, so reads return null and failed writes are only
 * logged.
 */
package app.metadata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import org.json.JSONObject;

/**
 * The films of each beauty-tips category kept in the FilmMetadataCache table: Cid is the
 * category, Findex the film's position in it (from 1).
 */
public final class BeautyFilmMetadataDao {
    private static final String TAG = "BeautyFilmMetadataDao";
    private static final String TABLE = "FilmMetadataCache";

    private BeautyFilmMetadataDao() {
    }

    /**
     * Returns the first row that matches both the category and the position. Returns null when
     * none matches, or when its JSON can't be parsed or has no filmId.
     */
    @Nullable
    public static BeautyFilm get(@NonNull SQLiteDatabase db, long index, long categoryId) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE, new String[]{"JsonString"}, "Cid = ? AND Findex = ?",
                    new String[]{String.valueOf(categoryId), String.valueOf(index)}, null, null, null);
            if (cursor.moveToFirst()) {
                return new BeautyFilm(new JSONObject(cursor.getString(0)));
            }
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "get " + categoryId + "/" + index, e);
        } finally {
            IO.closeQuietly(cursor);
        }
        return null;
    }

    public static void insert(@NonNull SQLiteDatabase db, long index, long categoryId, @NonNull BeautyFilm film) {
        ContentValues values = new ContentValues();
        values.put("Cid", categoryId);
        values.put("Findex", index);
        values.put("JsonString", film.getJson().toString());
        try {
            // A plain insert: nothing here replaces an earlier row that has the same category and
            // position.
            db.insert(TABLE, null, values);
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "insert " + categoryId + "/" + index, e);
        }
    }

    /**
     * Takes a category id and removes every film row of that category, the same as deleteAll.
     */
    public static void deleteByFilmId(@NonNull SQLiteDatabase db, long categoryId) {
        deleteAll(db, categoryId);
    }

    /**
     * Every film of the category.
     */
    public static void deleteAll(@NonNull SQLiteDatabase db, long categoryId) {
        try {
            db.delete(TABLE, "Cid = ?", new String[]{String.valueOf(categoryId)});
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "deleteAll " + categoryId, e);
        }
    }
}
