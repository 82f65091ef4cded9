/*
 * Generic base for one SQLite table whose rows map to objects of type T. Subclasses supply
 * readRow, which maps a row to an object, and toContentValues, which maps an object to a row; the
 * final methods here handle querying, reading, inserting and deleting. Reads open a cursor through
 * query, then readAll calls readRow once per row. Writes convert each item with toContentValues
 * and store it with replaceOrThrow, and insertAll wraps repeated insertOrReplace calls in one
 * transaction. Write and delete failures are logged and rethrown, while read failures are logged
 * and returned as an empty list.
 */
package app.database2;

import app.content.dao.CursorUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.common.collect.ImmutableList;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import app.ids.YmkDatabase;

import java.sql.SQLDataException;
import java.util.Collections;
import java.util.List;

import app.util.Exceptions;

import app.threading.ThreadChecks;

import checks.Preconditions2;

public abstract class DatabaseTable<T> {
    public final String logTag;
    public final String tableName;
    public final String[] columns;

    public DatabaseTable(@NonNull String logTag, @NonNull String tableName, String[] columns) {
        this.logTag = Preconditions2.checkNotNull(logTag);
        this.tableName = Preconditions2.checkNotNull(tableName);
        this.columns = Preconditions2.checkNotNull(columns);
    }

    public final void deleteAll(@NonNull SQLiteDatabase database) {
        Preconditions2.checkNotNull(database);

        try {
            // Failures are logged and reach the caller as a runtime exception, so callers can tell
            // whether the rows were removed.
            database.execSQL("DELETE FROM " + YmkDatabase.queryString(database, tableName));
        } catch (Throwable e) {
            Log.errorThrowable(logTag, "[deleteAll] failed", e);
            throw Exceptions.toRuntimeException(e);
        }
    }

    /**
     * The column name is concatenated into the SQL while the value is bound as an argument, so
     * column must be a plain column name. For column "guid" and value "abc" the clause is guid=?
     * with args {"abc"}. The logged count is zero when nothing matches.
     */
    @WorkerThread
    public final void deleteByTextColumn(@NonNull SQLiteDatabase database, @NonNull String column, @NonNull String value) {
        ThreadChecks.checkWorkerThread();
        Preconditions2.checkNotNull(database);
        Preconditions2.checkNotNull(column);
        Preconditions2.checkNotNull(value);
        try {
            int count = database.delete(
                    YmkDatabase.queryString(database, tableName),
                    column + "=?",
                    new String[]{value});
            Log.debug(logTag, "[deleteByTextColumn] column=" + column + ", value=" + value + ", count=" + count);
        } catch (Throwable e) {
            Log.errorThrowable(logTag, "[deleteByTextColumn] failed", e);
            throw Exceptions.toRuntimeException(e);
        }
    }

    /**
     * Skips the worker-thread and null checks that getByTextColumn makes. Any failure, including a
     * null database, comes back as an empty list, so the caller cannot tell it apart from an empty
     * table.
     */
    public final List<T> getAll(@NonNull SQLiteDatabase database) {
        Cursor cursor = null;

        try {
            cursor = query(database, columns, null, null);
            return readAll(cursor);
        } catch (Throwable e) {
            Log.errorThrowable(logTag, "[getAll] failed", e);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }
    }

    @NonNull
    @WorkerThread
    public final List<T> getByTextColumn(@NonNull SQLiteDatabase database, @NonNull String column, @NonNull String value) {
        ThreadChecks.checkWorkerThread();
        Preconditions2.checkNotNull(database);
        Preconditions2.checkNotNull(column);
        Preconditions2.checkNotNull(value);

        Cursor cursor = null;

        try {
            cursor = query(database, columns, column, value);
            return readAll(cursor);
        } catch (Throwable e) {
            Log.errorThrowable(logTag, "[getByTextColumn] failed", e);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }
    }

    /**
     * Runs a DISTINCT query on tableName with no grouping, ordering or limit; null column and null
     * value select every row. The caller must close the returned cursor.
     */
    public final Cursor query(
            @NonNull SQLiteDatabase database,
            @NonNull String[] projection,
            @Nullable String column,
            @Nullable String value) {
        return database.query(
                true,
                tableName,
                projection,
                column != null ? column + "=?" : null,
                value != null   ? new String[]{value} : null,
                null,
                null,
                null,
                null);
    }

    @WorkerThread
    public final void insertOrReplace(@NonNull SQLiteDatabase database, @NonNull T item) {
        ThreadChecks.checkWorkerThread();
        Preconditions2.checkNotNull(database);
        Preconditions2.checkNotNull(item);
        ContentValues values = toContentValues(item);
        try {
            // A -1 result from replaceOrThrow is turned into an exception so it takes the same
            // log-and-rethrow path as thrown errors.
            if (database.replaceOrThrow(
                    YmkDatabase.queryString(database, tableName), null, values) == -1) {
                throw new SQLDataException("[insertOrReplace] Can't no insert data.");
            }
        } catch (Throwable e) {
            Log.errorThrowable(logTag, "[insertOrReplace] failed", e);
            throw Exceptions.toRuntimeException(e);
        }
    }

    /**
     * If any item throws, setTransactionSuccessful is skipped, and endTransaction rolls back every
     * row written by this call before the exception reaches the caller.
     */
    @WorkerThread
    public final void insertAll(@NonNull SQLiteDatabase database, @NonNull List<T> items) {
        ThreadChecks.checkWorkerThread();
        Preconditions2.checkNotNull(database);
        Preconditions2.checkNotNull(items);
        database.beginTransaction();
        try {
            for (T item : items) {
                insertOrReplace(database, item);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The first row is read before moveToNext is called, so a one-row cursor gives one element.
     * Guava's ImmutableList rejects null elements, so readRow must never return null.
     */
    @NonNull
    public final List<T> readAll(@NonNull Cursor cursor) {
        if (!CursorUtils.moveToFirst(cursor)) {
            return Collections.emptyList();
        }

        ImmutableList.Builder<T> builder = ImmutableList.builder();

        while (true) {
            builder.add(readRow(cursor));
            if (!cursor.moveToNext()) {
                break;
            }
        }

        return builder.build();
    }

    @NonNull
    public abstract T readRow(@NonNull Cursor cursor);

    @NonNull
    public abstract ContentValues toContentValues(@NonNull T item);

    /**
     * getColumnIndex returns -1 for a name that is not in the cursor, and that index goes straight
     * to the read.
     */
    public static int getInt(@NonNull Cursor cursor, @NonNull String name) {
        return cursor.getInt(cursor.getColumnIndex(name));
    }

    public static long getLong(@NonNull Cursor cursor, @NonNull String name) {
        return cursor.getLong(cursor.getColumnIndex(name));
    }

    public static String getString(@NonNull Cursor cursor, @NonNull String name) {
        return cursor.getString(cursor.getColumnIndex(name));
    }
}
