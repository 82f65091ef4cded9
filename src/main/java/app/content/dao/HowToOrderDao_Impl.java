/*
 * Keeps how-to orders, each an id with an impression count, in the bc_how_to_order table.
 * insertHowToOrder and clearAll suspend the caller and run inside a transaction on Room's
 * coroutine path. updateHowToOrder and getHowToOrders block the calling thread. getHowToOrders
 * returns the orders sorted by impression count, lowest first, and updateHowToOrder rewrites a
 * row's count by its id.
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

import app.database.bc.DatabaseBCHowToOrder;

import java.lang.Class;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO implementation of {@link HowToOrderDao} over the bc_how_to_order table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HowToOrderDao_Impl implements HowToOrderDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DatabaseBCHowToOrder> __insertionAdapterOfDatabaseBCHowToOrder;

  private final EntityDeletionOrUpdateAdapter<DatabaseBCHowToOrder> __updateAdapterOfDatabaseBCHowToOrder;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public HowToOrderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabaseBCHowToOrder = new EntityInsertionAdapter<DatabaseBCHowToOrder>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is sent as NULL through nullif, so 0 is not stored as the id, and
        // insertHowToOrder returns the row id SQLite reports. OR REPLACE overwrites an existing
        // row whose key collides instead of failing.
        return "INSERT OR REPLACE INTO `bc_how_to_order` (`id`,`impression_count`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DatabaseBCHowToOrder entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getImpressionCount());
      }
    };
    this.__updateAdapterOfDatabaseBCHowToOrder = new EntityDeletionOrUpdateAdapter<DatabaseBCHowToOrder>(__db) {
      @Override
      public String createQuery() {
        // The entity's id is bound twice, as the new value and in the WHERE clause, so the id
        // stays the same and only impression_count changes. OR ABORT fails the statement on a
        // constraint conflict. An id with no row matches nothing and updates nothing.
        return "UPDATE OR ABORT `bc_how_to_order` SET `id` = ?,`impression_count` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DatabaseBCHowToOrder entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getImpressionCount());
        statement.bindLong(3, entity.getId());
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM bc_how_to_order";
      }
    };
  }

  @Override
  public Object insertHowToOrder(final DatabaseBCHowToOrder howToOrder, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the inserted row id as a boxed Long. An exception skips
          // setTransactionSuccessful, so endTransaction rolls the insert back.
          final Long _result = __insertionAdapterOfDatabaseBCHowToOrder.insertAndReturnId(howToOrder);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public void updateHowToOrder(final DatabaseBCHowToOrder howToOrder) {
    // Blocking write: Room throws if this is called inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows updated, but it is dropped here, so a caller cannot tell
      // a missed id from a success.
      __updateAdapterOfDatabaseBCHowToOrder.handle(howToOrder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DatabaseBCHowToOrder> getHowToOrders() {
    // Sorts ascending by impression_count, so stored counts 3, 0, 5 come back as 0, 3, 5. Rows
    // with equal counts have no fixed order among themselves.
    final String _sql = "SELECT * FROM bc_how_to_order ORDER BY impression_count";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfImpressionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "impression_count");
      final List<DatabaseBCHowToOrder> _result = new ArrayList<DatabaseBCHowToOrder>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DatabaseBCHowToOrder _item;
        final long _tmpId = _cursor.getLong(_cursorIndexOfId);
        // Read as an int to match the entity constructor, although bind writes the count with
        // bindLong.
        final int _tmpImpressionCount = _cursor.getInt(_cursorIndexOfImpressionCount);
        _item = new DatabaseBCHowToOrder(_tmpId, _tmpImpressionCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction and released only after endTransaction in finally,
        // whether the delete succeeds or throws.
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

  // Both columns are plain integers, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
