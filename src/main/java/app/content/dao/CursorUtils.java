package app.content.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Small helpers the hand-written DAOs share: cursor checks, quoted value lists for IN clauses and
 * transactions.
 */
public final class CursorUtils {
    private CursorUtils() {
    }

    /**
     * Moves to the first row; false for a null or empty cursor.
     */
    public static boolean moveToFirst(@Nullable Cursor cursor) {
        return cursor != null && cursor.moveToFirst();
    }

    /**
     * The values as SQL string literals, comma separated: 'a','b' (quotes inside a value are
     * escaped). Null values become ''.
     */
    public static String quotedList(Iterable<?> values) {
        final StringBuilder builder = new StringBuilder();
        for (Object value : values) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            DatabaseUtils.appendEscapedSQLString(builder, value != null ? value.toString() : "");
        }
        return builder.toString();
    }

    /**
     * " IN ('a','b')", to follow a column name.
     */
    public static String inClause(Iterable<?> values) {
        return " IN (" + quotedList(values) + ")";
    }

    /**
     * Runs body in one transaction, committed when it returns normally and rolled back when it
     * throws (the exception goes on to the caller).
     */
    public static void runInTransaction(SQLiteDatabase db, Runnable body) {
        db.beginTransaction();
        try {
            body.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * As runInTransaction, returning the body's result. A checked exception from the body is
     * rethrown wrapped in a RuntimeException.
     */
    public static <T> T callInTransaction(SQLiteDatabase db, Callable<T> body) {
        db.beginTransaction();
        try {
            final T result = body.call();
            db.setTransactionSuccessful();
            return result;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    public static long countRows(SQLiteDatabase db, String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    /**
     * The names of the database's tables, SQLite's own left out.
     */
    public static List<String> getTableNames(SQLiteDatabase db) {
        final List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ?", new String[]{"table", "sqlite_%"})) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    /**
     * The image record of the cursor's first row (FileDao.query's columns: row id, width, height,
     * orientation, path), the cursor closed; null for a null or empty cursor. A photo is its own
     * file row; a size the media store has not filled in is read from the file.
     */
    @Nullable
    public static MediaRecord toMediaRecord(@Nullable Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            final long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
            int width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH));
            int height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT));
            final int rotation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.ORIENTATION));
            if (width <= 0 || height <= 0) {
                final BitmapFactory.Options bounds = decodeBounds(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                width = bounds.outWidth;
                height = bounds.outHeight;
            }
            return new MediaRecord(id, id, Math.max(width, 0), Math.max(height, 0), rotation);
        } finally {
            cursor.close();
        }
    }

    /**
     * The record of a media store photo, as the picker opens it; null when the media store does
     * not have the file.
     */
    @Nullable
    public static MediaRecord queryRecord(long fileId) {
        return toMediaRecord(new FileDao().query(fileId));
    }

    /**
     * The picker's check before it opens a photo: the media store lists the file, and the file is
     * there, not empty, and an image whose size can be read. Otherwise a toast says why and the
     * answer is false.
     */
    public static boolean isImageValid(Context context, long fileId) {
        final String path = new FileDao().getFilePath(fileId);
        if (path == null || !new File(path).isFile()) {
            Toast.makeText(context, R.string.Message_Dialog_File_Not_Found, Toast.LENGTH_SHORT).show();
            return false;
        }
        final BitmapFactory.Options bounds = decodeBounds(path);
        if (new File(path).length() == 0 || bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            Toast.makeText(context, R.string.edit_photo_cannot_open, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private static BitmapFactory.Options decodeBounds(@Nullable String path) {
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        if (path != null) {
            try (InputStream in = new FileInputStream(path)) {
                BitmapFactory.decodeStream(in, null, bounds);
            } catch (IOException e) {
                bounds.outWidth = -1;
                bounds.outHeight = -1;
            }
        }
        return bounds;
    }
}
