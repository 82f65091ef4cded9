package app.content.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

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
}
