/*
 * Stores and reads links between how-to items and orders in the bc_how_to_keys table. The
 * constructor compiles one insert adapter and one shared delete statement over the given database.
 * insertHowTos and clearAll take a Continuation and run those statements on Room's coroutine path
 * inside a transaction. getHowTosByOrder is a blocking read that maps each matching row to a
 * DatabaseBCHowToKeys.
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

import app.database.bc.DatabaseBCHowToKeys;

import java.lang.Class;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO implementation of {@link HowToItemDao} over the bc_how_to_keys table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HowToItemDao_Impl implements HowToItemDao {
  private final RoomDatabase __db;

  // Compiled once and reused for every insert. Its bind writes getItemId into the how_to_id
  // column.
  private final EntityInsertionAdapter<DatabaseBCHowToKeys> __insertionAdapterOfDatabaseBCHowToKeys;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public HowToItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabaseBCHowToKeys = new EntityInsertionAdapter<DatabaseBCHowToKeys>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that collides with an existing key overwrite it instead of
        // failing. nullif turns a bound id of 0 into NULL, so an entity built with id 0 does not
        // store 0 as its id.
        return "INSERT OR REPLACE INTO `bc_how_to_keys` (`how_to_id`,`order_id`,`id`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DatabaseBCHowToKeys entity) {
        statement.bindLong(1, entity.getItemId());
        statement.bindLong(2, entity.getOrderId());
        statement.bindLong(3, entity.getId());
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM bc_how_to_keys";
      }
    };
  }

  @Override
  public List<DatabaseBCHowToKeys> getHowTosByOrder(final long orderId) {
    final String _sql = "SELECT * FROM bc_how_to_keys WHERE order_id = ?";
    // The query object comes from a shared pool and is released in the finally block below to
    // return it there.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, orderId);
    // Room throws here if this blocking read is called from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the order of SELECT * does not matter, and a missing column
      // throws instead of reading the wrong field.
      final int _cursorIndexOfHowToId = CursorUtil.getColumnIndexOrThrow(_cursor, "how_to_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<DatabaseBCHowToKeys> _result = new ArrayList<DatabaseBCHowToKeys>(_cursor.getCount());
      // For example, orderId 7 with two matching rows yields two entities in the order SQLite
      // returns them. No match yields an empty list, not null.
      while (_cursor.moveToNext()) {
        final DatabaseBCHowToKeys _item;
        final long _tmpHowToId = _cursor.getLong(_cursorIndexOfHowToId);
        final long _tmpOrderId = _cursor.getLong(_cursorIndexOfOrderId);
        final long _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new DatabaseBCHowToKeys(_tmpHowToId, _tmpOrderId, _tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object insertHowTos(final List<DatabaseBCHowToKeys> howTos, final Continuation<? super List<Long>> $completion) {
    // The true flag runs the callable in Room's transaction context, suspending the caller until
    // the row ids are ready.
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // Ids come back in the same order as the input list. If any insert throws,
          // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
          final List<Long> _result = __insertionAdapterOfDatabaseBCHowToKeys.insertAndReturnIdsList(howTos);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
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

  // Every column is a long, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
