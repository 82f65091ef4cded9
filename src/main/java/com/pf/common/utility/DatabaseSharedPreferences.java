/*
 * Stores typed preferences in a SQLite table, with one shared instance per database name, behind
 * the SharedPreferences-style ExtendedSharedPreferences interface. Editors stage puts and removals
 * privately. Commit or apply then moves them under the write lock into a shared in-memory overlay
 * and queues a CommitCallable on a background executor, which writes them through DatabaseHelper
 * in one transaction. Every getter consults the cleared flag and the overlay before querying the
 * database, so committed but unwritten values are visible at once. When a write ends and no newer
 * commit has been staged, the overlay and flag are reset so that reads fall through to the
 * database.
 */
package com.pf.common.utility;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import app.appinfo.PfCommons;
import app.futures.FutureCallbacks;
import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadChecks;
import app.threading.ThreadFactories;
import com.google.gson.Gson;
import checks.Preconditions2;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * On-disk implementation of {@link ExtendedSharedPreferences} backed by a SQLite database.
 * Values are stored as strings together with the name of their type.
 */
public final class DatabaseSharedPreferences implements ExtendedSharedPreferences {

    /**
     * Marks a key as removed in the pending and committed change maps.
     */
    private static final Object deletedMarker = new Object();

    /**
     * Thrown when a typed getter finds a row stored under another type name. For example, a key
     * written by putInt (tagged "int") and read with getLong gives "int cannot be converted to
     * long". Extending the unchecked UnsupportedOperationException lets it escape the getters
     * without throws clauses.
     */
    private final static class DataTypeMismatchException extends UnsupportedOperationException {
        DataTypeMismatchException(final String existing, final String requested) {
            super(existing + " cannot be converted to " + requested);
        }
    }

    /**
     * Holds one instance per database name, created lazily on the first getInstance. No size or
     * expiry limit is set, so the builder never evicts, and the same helper and overlay are shared
     * by every caller for the life of the process.
     */
    private static final LoadingCache<String, DatabaseSharedPreferences> instances = CacheBuilder.newBuilder().build(
            new CacheLoader<String, DatabaseSharedPreferences>() {
                @Override public DatabaseSharedPreferences load(@NonNull String dbName) {
                    return new DatabaseSharedPreferences(dbName);
                }
            }
    );

    /**
     * Runs the CommitCallable of every instance off the caller's thread; commitAsync hands each
     * commit here as a ListenableFutureTask.
     */
    private static final Executor executor = PfThreadPoolExecutor.newSingleThreadExecutor(ThreadFactories.newThreadFactory("DatabaseSharedPreferences"));

    /**
     * Owns the KeyValuePair table, with one row per key holding the value as text plus the type
     * name used to parse it back. Each write method wraps its statement in its own transaction,
     * and reports failure by logging and returning false rather than throwing.
     */
    private static final class DatabaseHelper extends SQLiteOpenHelper {

        private static final String KEY_COLUMN = "KeyString";
        private static final String VALUE_COLUMNS = "ValueString";
        private static final String VALUE_TYPE_COLUMN = "ValueType";

        /**
         * These names are stored in the ValueType column and compared exactly by getValueString
         * and putTypedValue. Changing any of them would make existing rows fail those type checks.
         */
        private static final String SET_STRING_TYPE = "Set<String>";
        private static final String INTEGER_TYPE = "int";
        private static final String LONG_TYPE = "long";
        private static final String FLOAT_TYPE = "float";
        private static final String BOOLEAN_TYPE = "boolean";
        private static final String STRING_TYPE = "String";

        private static final String TABLE = "KeyValuePair";

        /**
         * Making the key the primary key lets putValue's CONFLICT_REPLACE overwrite an existing
         * row instead of adding a second one.
         */
        private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE + "(" +
                KEY_COLUMN + " TEXT PRIMARY KEY NOT NULL," +
                VALUE_COLUMNS + " TEXT NOT NULL," +
                VALUE_TYPE_COLUMN + " TEXT NOT NULL" +
                ");";

        private static final String DATABASE_INDEX_KEY_STRING = "CREATE INDEX KeyStringIndex ON " + TABLE + "(" + KEY_COLUMN + ")";

        private static final int VERSION = 1;

        /**
         * The key is bound as a selection argument rather than spliced into the SQL text.
         */
        private static final String QUERY_TABLE_PART = KEY_COLUMN + "=?";

        private static final String[] ALL_COLUMNS = {KEY_COLUMN, VALUE_COLUMNS, VALUE_TYPE_COLUMN};

        private static final String[] KEY_COLUMN_ARRAY = {KEY_COLUMN};
        private static final String[] VALUE_COLUMNS_ARRAY = {VALUE_COLUMNS, VALUE_TYPE_COLUMN};

        /**
         * Set<String> values are stored as JSON arrays; for example, a set holding a and b becomes
         * text such as ["a","b"]. The TypeToken keeps the generic type so that fromJson builds a
         * set of strings.
         */
        private static final Gson gson = new Gson();
        private static final Type stringSetType = (new TypeToken<Set<String>>() {}).getType();

        DatabaseHelper(final Context context, @NonNull final String databaseName) {
            super(context, databaseName, null, VERSION);
        }

        /**
         * Runs when the database file is first created, making the table and an index on the key
         * column.
         */
        @Override public void onCreate(final SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
            db.execSQL(DATABASE_INDEX_KEY_STRING);
        }

        @Override public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // No-op.
        }

        /**
         * Insert or update value in the database.
         * @return true if successful
         */
        public boolean putString2(final @NonNull String key, final String value) {
            // A null value deletes the row, so putting null removes the key. The editor never
            // passes null here, because it stages deletedMarker instead.
            if (value == null) {
                return remove2(key);
            } else {
                return putValue(key, value, STRING_TYPE);
            }
        }

        /**
         * Insert or update Set of strings in the database.
         * @return true if successful
         */
        public boolean putStringSet2(final @NonNull String key, final Set<String> set) {
            if (set == null) {
                return remove2(key);
            } else {
                // The value is serialized to JSON and tagged Set<String> so that getStringSet2 and
                // putTypedValue can parse it back.
                return putValue(key, gson.toJson(set, stringSetType), SET_STRING_TYPE);
            }
        }

        /**
         * Insert or update integer in the database.
         * @return true if successful
         */
        public boolean putInt2(final @NonNull String key, final int value) {
            // Numbers and booleans are stored as text, e.g. 42 is stored as "42" tagged int. The
            // matching getter parses the text back with the same type's parse method.
            return putValue(key, Integer.toString(value), INTEGER_TYPE);
        }

        /**
         * Insert or update long in the database.
         * @return true if successful
         */
        public boolean putLong2(final @NonNull String key, final long value) {
            return putValue(key, Long.toString(value), LONG_TYPE);
        }

        /**
         * Insert or update float in the database.
         * @return true if successful
         */
        public boolean putFloat2(final @NonNull String key, final float value) {
            // Float.toString gives text that Float.parseFloat turns back into the same float, so
            // 0.1f is stored as "0.1" and read back exactly.
            return putValue(key, Float.toString(value), FLOAT_TYPE);
        }

        /**
         * Insert or update boolean in the database.
         * @return true if successful
         */
        public boolean putBoolean2(final @NonNull String key, final boolean value) {
            return putValue(key, Boolean.toString(value), BOOLEAN_TYPE);
        }

        /**
         * Remove a key from the database.
         * @return true if successful
         */
        public boolean remove2(final @NonNull String key) {
            // Deleting a key that has no row affects zero rows and still returns true.
            final SQLiteDatabase db = getWritableDatabase();

            db.beginTransaction();
            try {
                db.delete(TABLE, KEY_COLUMN + "=?", new String[] {key});
                db.setTransactionSuccessful();
                return true;
            } catch (Throwable e) {
                Log.errorThrowable("DatabaseSharedPreferences", "remove key=" + key, e);
                return false;
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Delete everything in the database.
         * @return true if successful
         */
        public boolean clear2() {
            final SQLiteDatabase db = getWritableDatabase();

            // CommitCallable calls the helper's write methods inside its own outer transaction, so
            // this becomes a nested transaction. Its changes persist only if the outer transaction
            // ends successfully, and if this one is not marked successful the outer one rolls
            // back.
            db.beginTransaction();
            try {
                db.delete(TABLE, null, null);
                db.setTransactionSuccessful();
                return true;
            } catch (Throwable e) {
                Log.errorThrowable("DatabaseSharedPreferences", "clear", e);
                return false;
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Check if the key exists in the database.
         */
        public boolean contains2(final @NonNull String key) {
            final SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = null;

            try {
                cursor = db.query(TABLE, KEY_COLUMN_ARRAY, QUERY_TABLE_PART, new String[]{key}, null, null, null, null);
                return cursor.moveToFirst() && cursor.getCount() > 0;
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                Log.errorThrowable("DatabaseSharedPreferences", "contains key=" + key, e);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Get all preferences from the database.
         */
        @NonNull
        public Map<String, ?> getAll2() {
            final SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = null;

            try {
                cursor = db.query(TABLE, ALL_COLUMNS, null, null, null, null, null, null);
                // An empty table gives an immutable empty map. getAll copies the result into a
                // HashMap before merging the overlay.
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    Map<String, Object> result = new HashMap<>();
                    do {
                        final String key = cursor.getString(cursor.getColumnIndexOrThrow(KEY_COLUMN));
                        final String value = cursor.getString(cursor.getColumnIndexOrThrow(VALUE_COLUMNS));
                        final String type = cursor.getString(cursor.getColumnIndexOrThrow(VALUE_TYPE_COLUMN));

                        // Converts each row back to its Java type, so an int row appears as an
                        // Integer in the map.
                        putTypedValue(result, key, value, type);
                    } while (cursor.moveToNext());
                    return result;
                } else {
                    return Collections.emptyMap();
                }
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                // A parse failure or an unknown type name thrown by putTypedValue ends up here, so
                // one bad row makes the whole result an empty map.
                Log.errorThrowable("DatabaseSharedPreferences", "getAll", e);
                return Collections.emptyMap();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Get Integer from the database.
         * @return value from the database if available, otherwise the default
         */
        public int getInt2(final @NonNull String key, final int defValue) {
            // A key holding another type throws DataTypeMismatchException from getValueString.
            // Stored text that is not a valid int throws NumberFormatException from parseInt,
            // which is outside any catch.
            final Optional<String> valueString = getValueString(key, INTEGER_TYPE);
            if (valueString.isPresent()) {
                return Integer.parseInt(valueString.get());
            } else {
                return defValue;
            }
        }

        /**
         * Get Long from the database.
         * @return value from the database if available, otherwise the default
         */
        public long getLong2(final @NonNull String key, final long defValue) {
            final Optional<String> valueString = getValueString(key, LONG_TYPE);
            if (valueString.isPresent()) {
                return Long.parseLong(valueString.get());
            } else {
                return defValue;
            }
        }

        /**
         * Get Float from the database.
         * @return value from the database if available, otherwise the default
         */
        public float getFloat2(final @NonNull String key, final float defValue) {
            final Optional<String> valueString = getValueString(key, FLOAT_TYPE);
            if (valueString.isPresent()) {
                return Float.parseFloat(valueString.get());
            } else {
                return defValue;
            }
        }

        /**
         * Get Boolean from the database.
         * @return value from the database if available, otherwise the default
         */
        public boolean getBoolean2(final @NonNull String key, final boolean defValue) {
            final Optional<String> valueString = getValueString(key, BOOLEAN_TYPE);
            if (valueString.isPresent()) {
                // Boolean.parseBoolean gives true only for "true" in any letter case, and false
                // for any other text.
                return Boolean.parseBoolean(valueString.get());
            } else {
                return defValue;
            }
        }

        /**
         * Get String from the database.
         * @return value from the database if available, otherwise the default
         */
        @Nullable
        public String getString3(final @NonNull String key, final @Nullable String defValue) {
            final Optional<String> valueString = getValueString(key, STRING_TYPE);
            if (valueString.isPresent()) {
                return valueString.get();
            } else {
                return defValue;
            }
        }

        /**
         * Get Set of Strings from the database.
         * @return value from the database if available, otherwise the default
         */
        @Nullable
        public Set<String> getStringSet2(final @NonNull String key, final @Nullable Set<String> defValues) {
            final Optional<String> valueString = getValueString(key, SET_STRING_TYPE);
            if (valueString.isPresent()) {
                // Gson builds a new set on every read, so changes the caller makes to the returned
                // set do not reach the stored row.
                return (Set<String>) gson.fromJson(valueString.get(), stringSetType);
            } else {
                return defValues;
            }
        }

        /**
         * Returns the value text only when the row's stored type name equals the requested one. No
         * row gives absent, and a row of another type throws DataTypeMismatchException. Both that
         * exception and NullPointerException are rethrown ahead of the Throwable catch-all, which
         * would otherwise log them and return absent.
         */
        private Optional<String> getValueString(@NonNull final String key, @NonNull final String type) {
            final SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = null;
            try {
                cursor = db.query(TABLE, VALUE_COLUMNS_ARRAY, QUERY_TABLE_PART, new String[]{key}, null, null, null, null);
               if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    final String existingType = cursor.getString(cursor.getColumnIndexOrThrow(VALUE_TYPE_COLUMN));
                    if (type.equals(existingType)) {
                        return Optional.of(cursor.getString(cursor.getColumnIndexOrThrow(VALUE_COLUMNS)));
                    } else {
                        throw new DataTypeMismatchException(existingType, type);
                    }
                } else {
                   return Optional.absent();
                }
            } catch (NullPointerException e) {
                throw e;
            } catch (DataTypeMismatchException e) {
                throw e;
            } catch (Throwable e) {
                Log.errorThrowable("DatabaseSharedPreferences", "getValueString key=" + key + ", type=" + type, e);
                return Optional.absent();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }


        private boolean putValue(@NonNull final String key, @NonNull final String value, @NonNull final String type) {
            final ContentValues values = new ContentValues();
            values.put(KEY_COLUMN, key);
            values.put(VALUE_COLUMNS, value);
            values.put(VALUE_TYPE_COLUMN, type);

            final SQLiteDatabase db = getWritableDatabase();

            db.beginTransaction();
            try {
                // CONFLICT_REPLACE removes any row with the same key before inserting. A key
                // changed from int to String therefore ends up as a single row tagged String, and
                // insertWithOnConflict returns -1 when the insert fails.
                final long id = db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                db.setTransactionSuccessful();
                return  id != -1;
            } catch (Throwable e) {
                Log.errorThrowable("DatabaseSharedPreferences", "putDataToDb keey=" + key + ", value=" + value + ", type=" + type, e);
                return false;
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Parses value text by its stored type name. For example, ("n", "7", "int") puts Integer 7
         * and ("b", "TRUE", "boolean") puts Boolean.TRUE. An unknown type name raises
         * AssertionError, which getAll2's catch-all logs before returning an empty map.
         */
        private static void putTypedValue(Map<String, Object> map, @NonNull String key, @NonNull String value, @NonNull String type) {
            switch (type) {
                case INTEGER_TYPE:
                    map.put(key, Integer.parseInt(value));
                    break;
                case LONG_TYPE:
                    map.put(key, Long.parseLong(value));
                    break;
                case FLOAT_TYPE:
                    map.put(key, Float.parseFloat(value));
                    break;
                case BOOLEAN_TYPE:
                    map.put(key, Boolean.parseBoolean(value));
                    break;
                case STRING_TYPE:
                    map.put(key, value);
                    break;
                case SET_STRING_TYPE:
                    map.put(key, gson.fromJson(value, stringSetType));
                    break;
                default:
                    throw new AssertionError();
            }
        }
    }

    private final DatabaseHelper helper;

    /**
     * Only the instances cache loader calls this, so each database name gets exactly one helper.
     */
    private DatabaseSharedPreferences(@NonNull final String dbName) {
        helper = new DatabaseHelper(PfCommons.getAppContext(), Preconditions2.checkNotNull(dbName));
    }

    /**
     * Returns the cached instance for dbName, building it on first use; getUnchecked rethrows a
     * loader failure as an unchecked exception.
     */
    public static DatabaseSharedPreferences getInstance(final String dbName) {
        return instances.getUnchecked(dbName);
    }

    /**
     * Imitate {@link android.content.SharedPreferences.Editor} to support transactional changes.
     */
    private final class DatabaseSharedPreferencesEditor implements PreferencesEditor {
        /**
         * Guards only this editor's staged state. commitAsync acquires writeLock before this lock,
         * and the other editor methods take this lock alone, so the two locks are always acquired
         * in the same order.
         */
        private final Object editLock = new Object();

        /**
         * A later put or remove of the same key replaces the earlier entry, so only the last call
         * for each key is committed.
         */
        @GuardedBy("editLock")
        private final Map<String, Object> pendingChanges = new HashMap<>();

        /**
         * Consumed by the next commit, which applies the clear before the staged changes whatever
         * the call order. So clear().putInt(k, 1) and putInt(k, 1).clear() both end with k = 1.
         */
        @GuardedBy("editLock")
        private boolean clearRequested;

        DatabaseSharedPreferencesEditor() {}

        @Override public PreferencesEditor putString(@NonNull String key, @Nullable String value) {
            Preconditions2.checkNotNull(key);
            synchronized (editLock) {
                // A null value is staged as deletedMarker so that the commit removes the key
                // rather than storing null.
                pendingChanges.put(key, value != null ? value : deletedMarker);
            }
            return this;
        }

        @Override public PreferencesEditor putStringSet(@NonNull String key, @Nullable Set<String> values) {
            Preconditions2.checkNotNull(key);
            synchronized (editLock) {
                // ImmutableSet.copyOf snapshots the caller's set, so later changes to it are not
                // committed; it also rejects null elements with a NullPointerException.
                pendingChanges.put(key, values != null ? ImmutableSet.copyOf(values) : deletedMarker);
            }
            return this;
        }

        @Override public PreferencesEditor putInt(@NonNull String key, int value) {
            Preconditions2.checkNotNull(key);
            synchronized (editLock) {
                // Autoboxing stages an Integer, which applyEntry routes to putInt2 by its runtime
                // class. putLong, putFloat and putBoolean rely on the same boxing to Long, Float
                // and Boolean.
                pendingChanges.put(key, value);
            }
            return this;
        }

        @Override public PreferencesEditor putLong(@NonNull String key, long value) {
            Preconditions2.checkNotNull(key);
            synchronized (editLock) {
                pendingChanges.put(key, value);
            }
            return this;
        }

        @Override public PreferencesEditor putFloat(@NonNull String key, float value) {
            Preconditions2.checkNotNull(key);
            synchronized (editLock) {
                pendingChanges.put(key, value);
            }
            return this;
        }

        @Override public PreferencesEditor putBoolean(@NonNull String key, boolean value) {
            Preconditions2.checkNotNull(key);
            synchronized (editLock) {
                pendingChanges.put(key, value);
            }
            return this;
        }

        @Override public PreferencesEditor remove(@NonNull String key) {
            Preconditions2.checkNotNull(key);
            synchronized (editLock) {
                // Removal is staged as deletedMarker like any other value, so a later put of the
                // same key in this editor cancels it.
                pendingChanges.put(key, deletedMarker);
            }
            return this;
        }

        @Override public PreferencesEditor clear() {
            synchronized (editLock) {
                clearRequested = true;
            }
            return this;
        }

        /**
         * Must run off the main thread, because it waits on the future from commitAsync for the
         * background write's result.
         */
        @WorkerThread @Override public boolean commit() {
            ThreadChecks.checkWorkerThread();
            return FutureCallbacks.getUninterruptiblyOrThrow(commitAsync());
        }

        /**
         * The changes reach the overlay immediately, so reads see them at once. The future is
         * dropped, so the caller does not learn whether the database write succeeded.
         */
        @Override public void apply() {
            commitAsync();
        }

        /**
         * Asynchronously commit to the database on the background executor to avoid blocking the caller's thread.
         * @return the future to find out if the commit is successful (true)
         */
        private ListenableFuture<Boolean> commitAsync() {
            // Moves staged changes into the shared overlay and bumps commitNumber in one critical
            // section under writeLock. No reader sees a half-applied commit, and each commit gets
            // a distinct number.
            final boolean clearFirst;
            final ImmutableMap<String, Object> localChanges;
            final long expectedCommitNumber;
            writeLock.lock();
            try {
                synchronized (editLock) {
                    clearFirst = clearRequested;
                    if (clearFirst) {
                        // A clear discards earlier committed but unwritten overlay entries and
                        // sets cleared, so reads stop consulting the database until this commit's
                        // task ends.
                        changes.clear();
                        cleared = true;
                        clearRequested = false;
                    }
                    // The background task writes this immutable snapshot. Taking it before
                    // pendingChanges is emptied lets the editor be reused without touching the
                    // queued commit.
                    localChanges = ImmutableMap.copyOf(pendingChanges);
                    changes.putAll(localChanges);
                    pendingChanges.clear();
                    expectedCommitNumber = ++commitNumber;
                }
            } finally {
                writeLock.unlock();
            }
            // The task is built and queued only after both locks are released, so no database work
            // runs while holding writeLock or editLock.
            ListenableFutureTask<Boolean> task = ListenableFutureTask.create(new CommitCallable(clearFirst, localChanges, expectedCommitNumber));
            executor.execute(task);
            return task;
        }
    }

    /**
     * Each call returns a fresh editor whose staged changes are invisible to everyone until
     * committed.
     */
    @Override public PreferencesEditor edit() {
        return new DatabaseSharedPreferencesEditor();
    }

    /**
     * Guards the in-memory change map and the cleared state.
     */
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    /**
     * The lock was created in fair mode, so threads acquire it roughly in arrival order and a
     * waiting commit is not held back indefinitely by new readers.
     */
    private final Lock readLock = rwLock.readLock();
    private final Lock writeLock = rwLock.writeLock();

    /**
     * Committed changes that have not yet been written to the database.
     */
    @GuardedBy("writeLock")
    private final Map<String, Object> changes = new HashMap<>();

    /**
     * Whether a committed clear has not yet been written, so reads ignore the database.
     */
    @GuardedBy("writeLock")
    private boolean cleared;

    /**
     * Identifies each commit so only the latest one resets the in-memory state.
     */
    @GuardedBy("writeLock")
    private long commitNumber;

    /**
     * Writes one commit's snapshot to the database on the executor thread. Afterwards it resets
     * the overlay, but only if no later commit has been staged meanwhile.
     */
    private final class CommitCallable implements Callable<Boolean> {
        private final boolean clearFirst;
        private final Map<String, Object> changesToCommit;
        private final long expectedCommitNumber;

        CommitCallable(final boolean clearFirst, final Map<String, Object> changesToCommit, final long expectedCommitNumber) {
            this.clearFirst = clearFirst;
            this.changesToCommit = changesToCommit;
            this.expectedCommitNumber = expectedCommitNumber;
        }

        @Override public Boolean call() {
            SQLiteDatabase db = helper.getWritableDatabase();

            // One outer transaction wraps the clear and every entry. Either all of them reach the
            // database, or, if any step fails or throws, the transaction ends without being marked
            // successful and none do.
            db.beginTransaction();
            boolean success = false;
            try {
                success = applyChanges();
                if (success) {
                    db.setTransactionSuccessful();
                }
                return success;
            } catch (Throwable e) {
                Log.errorThrowable("DatabaseSharedPreferences", "CommitCallable#call()", e);
                return false;
            } finally {
                db.endTransaction();
                // Runs whether the write succeeded, failed or threw, so the overlay is handed back
                // to the database view in every case once the latest commit's task ends.
                clearIfUnchanged();
            }
        }

        /**
         * Only the task of the most recent commit resets the overlay. Say commit 1 stages x=1 and
         * commit 2 stages y=2 before task 1 finishes. Task 1 then sees commitNumber 2, not 1, and
         * keeps the overlay, because y is not yet written. Task 2 sees 2, clears both entries and
         * resets cleared.
         */
        private void clearIfUnchanged() {
            writeLock.lock();
            try {
                if (expectedCommitNumber == commitNumber) {
                    changes.clear();
                    cleared = false;
                }
            } finally {
                writeLock.unlock();
            }
        }

        /**
         * Stops at the first failing step and returns false, which leaves call to roll back the
         * outer transaction.
         */
        private boolean applyChanges() {
            if (clearFirst) {
                if (!helper.clear2()) {
                    return false;
                }
            }
            for (Map.Entry<String, Object> entry : changesToCommit.entrySet()) {
                if (!applyEntry(helper, entry)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Writes or deletes a single entry according to its value type.
         */
        private boolean applyEntry(DatabaseHelper helper, Map.Entry<String, ?> entry) {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            // Compared by identity with the shared marker object, which no staged caller value can
            // be.
            if (value == deletedMarker) {
                return helper.remove2(key);
            } else if (value instanceof String) {
                return helper.putString2(key, (String) value);
            } else if (value instanceof Set) {
                return helper.putStringSet2(key, (Set<String>) value);
            } else if (value instanceof Integer) {
                return helper.putInt2(key, (Integer) value);
            } else if (value instanceof Long) {
                return helper.putLong2(key, (Long) value);
            } else if (value instanceof Float) {
                return helper.putFloat2(key, (Float) value);
            } else if (value instanceof Boolean) {
                return helper.putBoolean2(key, (Boolean) value);
            } else {
                // The editor stages only the types handled above or deletedMarker, so no staged
                // value reaches this branch.
                throw new AssertionError();
            }
        }
    }

    /**
     * Change listeners are not supported; both registration methods throw
     * UnsupportedOperationException.
     */
    @Override public void registerOnSharedPreferenceChangeListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override public void unregisterOnSharedPreferenceChangeListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    @WorkerThread @NonNull @Override public Map<String, ?> getAll() {
        ThreadChecks.checkWorkerThread();
        // The read lock is held across the database query, so the overlay cannot change during the
        // merge.
        readLock.lock();
        try {
            // After an unwritten clear, the database rows are logically gone, so the result comes
            // from the overlay alone with deletion markers removed.
            if (cleared) {
                Map<String, Object> result = new HashMap<>(changes);
                result.values().removeAll(Collections.singleton(deletedMarker));
                return result;
            } else {
                // Otherwise the database rows are merged with the overlay, where markers delete
                // keys and other values override. For example, database {a=1, b=2} with overlay
                // {b=marker, c=3} yields {a=1, c=3}.
                Map<String, Object> map = new HashMap<>(helper.getAll2());
                for (Map.Entry<String, Object> entry : changes.entrySet()) {
                    final String key = entry.getKey();
                    final Object value = entry.getValue();
                    if (value == deletedMarker) {
                        map.remove(key);
                    } else {
                        map.put(key, value);
                    }
                }
                return map;
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * The lookup has three steps. An unwritten clear hides every key not in the overlay. An
     * overlay entry then wins, with a marker meaning absent. Only otherwise is the database
     * queried.
     */
    @WorkerThread @Nullable @Override public String getString(@NonNull String key, @Nullable String defValue) {
        ThreadChecks.checkWorkerThread();
        Preconditions2.checkNotNull(key);
        readLock.lock();
        try {
            if (cleared && !changes.containsKey(key)) {
                return defValue;
            } else if (changes.containsKey(key)) {
                final Object value = changes.get(key);
                // The cast throws ClassCastException if the key was staged under another type,
                // whereas the database path throws DataTypeMismatchException.
                return value != deletedMarker ? (String) value : defValue;
            } else {
                return helper.getString3(key, defValue);
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * While a commit is pending this returns the ImmutableSet staged by putStringSet; once it is
     * written, it returns a freshly parsed set.
     */
    @WorkerThread @Nullable @Override public Set<String> getStringSet(@NonNull String key, @Nullable Set<String> defValues) {
        ThreadChecks.checkWorkerThread();
        Preconditions2.checkNotNull(key);
        readLock.lock();
        try {
            if (cleared && !changes.containsKey(key)) {
                return defValues;
            } else if (changes.containsKey(key)) {
                final Object value = changes.get(key);
                return value != deletedMarker ? (Set<String>) value : defValues;
            } else {
                return helper.getStringSet2(key, defValues);
            }
        } finally {
            readLock.unlock();
        }
    }

    @WorkerThread @Override public int getInt(@NonNull String key, int defValue) {
        ThreadChecks.checkWorkerThread();
        Preconditions2.checkNotNull(key);
        readLock.lock();
        try {
            // Example: the database holds a=1 and an applied clear().putInt("b", 2) is still
            // unwritten. getInt("a", 0) returns 0 here, and getInt("b", 0) returns 2 from the
            // overlay.
            if (cleared && !changes.containsKey(key)) {
                return defValue;
            } else if (changes.containsKey(key)) {
                final Object value = changes.get(key);
                // An overlay value for this key must be an Integer; a Long staged by putLong makes
                // this unboxing cast throw ClassCastException.
                return value != deletedMarker ? (int) value : defValue;
            } else {
                return helper.getInt2(key, defValue);
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Same lookup as getInt, except that the database path parses the stored text with
     * Long.parseLong.
     */
    @WorkerThread @Override public long getLong(@NonNull String key, long defValue) {
        ThreadChecks.checkWorkerThread();
        Preconditions2.checkNotNull(key);
        readLock.lock();
        try {
            if (cleared && !changes.containsKey(key)) {
                return defValue;
            } else if (changes.containsKey(key)) {
                final Object value = changes.get(key);
                return value != deletedMarker ? (long) value : defValue;
            } else {
                return helper.getLong2(key, defValue);
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Same lookup as getInt; a float stored as "0.1" comes back as exactly 0.1f.
     */
    @WorkerThread @Override public float getFloat(@NonNull String key, float defValue) {
        ThreadChecks.checkWorkerThread();
        Preconditions2.checkNotNull(key);
        readLock.lock();
        try {
            if (cleared && !changes.containsKey(key)) {
                return defValue;
            } else if (changes.containsKey(key)) {
                final Object value = changes.get(key);
                return value != deletedMarker ? (float) value : defValue;
            } else {
                return helper.getFloat2(key, defValue);
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Same lookup as getInt; the database path treats any stored text other than "true", ignoring
     * case, as false.
     */
    @WorkerThread @Override public boolean getBoolean(@NonNull String key, boolean defValue) {
        ThreadChecks.checkWorkerThread();
        Preconditions2.checkNotNull(key);
        readLock.lock();
        try {
            if (cleared && !changes.containsKey(key)) {
                return defValue;
            } else if (changes.containsKey(key)) {
                final Object value = changes.get(key);
                return value != deletedMarker ? (boolean) value : defValue;
            } else {
                return helper.getBoolean2(key, defValue);
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * With a pending clear, only a non-marker overlay entry counts. Otherwise an overlay entry
     * decides, and only keys untouched by pending commits reach the database query.
     */
    @WorkerThread @Override public boolean contains(@NonNull String key) {
        ThreadChecks.checkWorkerThread();
        Preconditions2.checkNotNull(key);
        readLock.lock();
        try {
            if (cleared) {
                return changes.containsKey(key) && changes.get(key) != deletedMarker;
            } else if (changes.containsKey(key)) {
                return changes.get(key) != deletedMarker;
            } else {
                return helper.contains2(key);
            }
        } finally {
            readLock.unlock();
        }
    }
}
