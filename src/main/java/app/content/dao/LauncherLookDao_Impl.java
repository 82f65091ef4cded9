/*
 * Stores rows of the aging_home table and lets callers observe them; each row holds a label list
 * as a JSON string, two video paths and an id. observeLauncherLooks returns LiveData that re-reads
 * the whole table whenever aging_home changes. insertLauncherLooks and clearAll write that table
 * inside transactions on Room's coroutine path, so observers see their results without a reload.
 * The method names match LauncherLookDao, but every statement here targets aging_home.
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

import app.database.DatabaseAgingHomeTableItem;

import java.lang.Class;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO implementation of {@link LauncherLookDao} over the aging_home table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LauncherLookDao_Impl implements LauncherLookDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DatabaseAgingHomeTableItem> __insertionAdapterOfDatabaseAgingHomeTableItem;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public LauncherLookDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabaseAgingHomeTableItem = new EntityInsertionAdapter<DatabaseAgingHomeTableItem>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a conflicting row instead of failing. nullif binds an id of 0 as
        // NULL, so 0 is not stored as the id.
        return "INSERT OR REPLACE INTO `aging_home` (`labelListJsonString`,`landingVideoPath`,`timeTravelVideoPath`,`id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DatabaseAgingHomeTableItem entity) {
        // The label list is bound as the stored string. It is not parsed or checked here, so any
        // text is written as is.
        if (entity.getLabelListJsonString() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getLabelListJsonString());
        }
        if (entity.getLandingVideoPath() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getLandingVideoPath());
        }
        if (entity.getTimeTravelVideoPath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTimeTravelVideoPath());
        }
        statement.bindLong(4, entity.getId());
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM aging_home";
      }
    };
  }

  @Override
  public LiveData<List<DatabaseAgingHomeTableItem>> observeLauncherLooks() {
    final String _sql = "SELECT * FROM aging_home";
    // Built once and kept for every re-run of the query, so it is released in finalize below
    // rather than after each read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only changes to aging_home trigger a re-read. The false argument runs each read outside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"aging_home"}, false, new Callable<List<DatabaseAgingHomeTableItem>>() {
      @Override
      public List<DatabaseAgingHomeTableItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Looked up by name, so a renamed or missing column throws IllegalArgumentException
          // rather than mapping the wrong value.
          final int _cursorIndexOfLabellistjsonstring = CursorUtil.getColumnIndexOrThrow(_cursor, "labelListJsonString");
          final int _cursorIndexOfLandingvideopath = CursorUtil.getColumnIndexOrThrow(_cursor, "landingVideoPath");
          final int _cursorIndexOfTimetravelvideopath = CursorUtil.getColumnIndexOrThrow(_cursor, "timeTravelVideoPath");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<DatabaseAgingHomeTableItem> _result = new ArrayList<DatabaseAgingHomeTableItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DatabaseAgingHomeTableItem _item;
            final String _tmpLabellistjsonstring;
            // A NULL column becomes a null field, mirroring the bindNull calls on insert. An item
            // saved without a landing video path therefore reads back with null there.
            if (_cursor.isNull(_cursorIndexOfLabellistjsonstring)) {
              _tmpLabellistjsonstring = null;
            } else {
              _tmpLabellistjsonstring = _cursor.getString(_cursorIndexOfLabellistjsonstring);
            }
            final String _tmpLandingvideopath;
            if (_cursor.isNull(_cursorIndexOfLandingvideopath)) {
              _tmpLandingvideopath = null;
            } else {
              _tmpLandingvideopath = _cursor.getString(_cursorIndexOfLandingvideopath);
            }
            final String _tmpTimetravelvideopath;
            if (_cursor.isNull(_cursorIndexOfTimetravelvideopath)) {
              _tmpTimetravelvideopath = null;
            } else {
              _tmpTimetravelvideopath = _cursor.getString(_cursorIndexOfTimetravelvideopath);
            }
            final long _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item = new DatabaseAgingHomeTableItem(_tmpLabellistjsonstring, _tmpLandingvideopath, _tmpTimetravelvideopath, _tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed after every run, while the statement itself outlives this read.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query once the callable is garbage collected, because each
        // invalidation reuses it until then.
        _statement.release();
      }
    });
  }

  @Override
  public Object insertLauncherLooks(final List<DatabaseAgingHomeTableItem> launcherLookList, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is written in one transaction. An exception stops before
          // setTransactionSuccessful, so endTransaction discards every row of the batch.
          __insertionAdapterOfDatabaseAgingHomeTableItem.insert(launcherLookList);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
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
        // The shared DELETE is acquired before the transaction and released after it ends, even
        // when the delete throws.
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

  // Every column is a string or a long, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
