/*
 * Reads and writes rows of the bc_refresh_settings table (country, id, refresh time in
 * milliseconds) through Room. Inserting and clearing are suspending calls: CoroutinesRoom.execute
 * runs them inside a transaction and resumes the caller's continuation. getRefreshSettings is a
 * blocking read. The insertion adapter and the shared delete statement are built once in the
 * constructor and reused by every call.
 */
package app.content.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.bc.DatabaseBCRefreshSettings;

import java.lang.Class;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO implementation of {@link RefreshSettingsDao} over the bc_refresh_settings table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RefreshSettingsDao_Impl implements RefreshSettingsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DatabaseBCRefreshSettings> __insertionAdapterOfDatabaseBCRefreshSettings;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public RefreshSettingsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabaseBCRefreshSettings = new EntityInsertionAdapter<DatabaseBCRefreshSettings>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `bc_refresh_settings` (`bc_country`,`id`,`refreshed_time_milli`) VALUES (?,nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DatabaseBCRefreshSettings entity) {
        // bindString does not take null, so a missing country is bound as SQL NULL instead.
        if (entity.getBcCountry() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getBcCountry());
        }
        // Bind indexes are 1-based and follow the column order of the INSERT: country, id, then
        // time.
        statement.bindLong(2, entity.getId());
        statement.bindLong(3, entity.getRefreshedTimeMilli());
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM bc_refresh_settings";
      }
    };
  }

  @Override
  public Object insertRefreshSettings(final DatabaseBCRefreshSettings refreshSettings, final Continuation<? super Unit> $completion) {
    // The true flag asks Room to run the callable as a transaction, so it runs on Room's
    // transaction executor rather than the caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
        // back; Unit is the coroutine's empty result.
        try {
          __insertionAdapterOfDatabaseBCRefreshSettings.insert(refreshSettings);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public List<DatabaseBCRefreshSettings> getRefreshSettings() {
    final String _sql = "SELECT * FROM bc_refresh_settings";
    // The query has no parameters, hence 0 bind arguments. The pooled statement goes back to the
    // pool in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Fails fast if this blocking read is called from inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws here
      // rather than yielding wrong values.
      final int _cursorIndexOfBcCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "bc_country");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRefreshedTimeMilli = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshed_time_milli");
      // Sized to the row count; an empty table gives an empty list, never null.
      final List<DatabaseBCRefreshSettings> _result = new ArrayList<DatabaseBCRefreshSettings>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DatabaseBCRefreshSettings _item;
        final String _tmpBcCountry;
        // Mirrors the insert: a NULL country reads back as null rather than an empty string.
        if (_cursor.isNull(_cursorIndexOfBcCountry)) {
          _tmpBcCountry = null;
        } else {
          _tmpBcCountry = _cursor.getString(_cursorIndexOfBcCountry);
        }
        final long _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpRefreshedTimeMilli = _cursor.getLong(_cursorIndexOfRefreshedTimeMilli);
        _item = new DatabaseBCRefreshSettings(_tmpBcCountry, _tmpId, _tmpRefreshedTimeMilli);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on every path, including a throw while reading rows, so the cursor and the pooled
      // statement are never leaked.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquires the shared DELETE before the transaction starts, and releases it after the
        // transaction ends so later calls can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClearAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // The entity needs no type converters; all three columns map to plain strings and longs.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
