/*
 * Persists launcher looks in the launcher_look table and exposes them as observable data.
 * observeLauncherLooks returns LiveData whose query runs again whenever launcher_look changes, so
 * observers see a batch from insertLauncherLooks or the result of clearAll without a manual
 * reload. Those two writes suspend the caller and run inside a transaction on Room's coroutine
 * path. The one SELECT statement lives as long as the LiveData's callable.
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

import app.database.DatabaseLauncherLook;

import java.lang.Class;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO implementation of {@link LauncherLookListDao} over the launcher_look table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LauncherLookDaoImpl implements LauncherLookListDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DatabaseLauncherLook> __insertionAdapterOfDatabaseLauncherLook;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public LauncherLookDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabaseLauncherLook = new EntityInsertionAdapter<DatabaseLauncherLook>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets a repeated insert of a look overwrite the row it conflicts with. nullif
        // stores NULL rather than 0 when the entity's id is 0.
        return "INSERT OR REPLACE INTO `launcher_look` (`type`,`guid`,`name`,`description`,`thumbnailURL`,`editMode`,`liveMode`,`id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DatabaseLauncherLook entity) {
        // Each absent string is bound as SQL NULL, because bindString does not accept null. The
        // read side maps NULL back to null, so nulls survive a round trip.
        if (entity.getType() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getType());
        }
        if (entity.getGuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getGuid());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDescription());
        }
        if (entity.getThumbnailURL() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getThumbnailURL());
        }
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false.
        final int _tmp6 = entity.getEditMode() ? 1 : 0;
        statement.bindLong(6, _tmp6);
        final int _tmp7 = entity.getLiveMode() ? 1 : 0;
        statement.bindLong(7, _tmp7);
        statement.bindLong(8, entity.getId());
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM launcher_look";
      }
    };
  }

  @Override
  public LiveData<List<DatabaseLauncherLook>> observeLauncherLooks() {
    final String _sql = "SELECT * FROM launcher_look";
    // Built once and reused on every re-run of the query below, so the callable does not release
    // it after each read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches only launcher_look. The false argument runs each re-query outside a transaction. The
    // callable runs in the background while an observer is active, and again after each change to
    // the table.
    return __db.getInvalidationTracker().createLiveData(new String[] {"launcher_look"}, false, new Callable<List<DatabaseLauncherLook>>() {
      @Override
      public List<DatabaseLauncherLook> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfThumbnailurl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailURL");
          final int _cursorIndexOfEditmode = CursorUtil.getColumnIndexOrThrow(_cursor, "editMode");
          final int _cursorIndexOfLivemode = CursorUtil.getColumnIndexOrThrow(_cursor, "liveMode");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // Sized from the cursor's row count. An empty table yields an empty list, which is still
          // delivered to observers.
          final List<DatabaseLauncherLook> _result = new ArrayList<DatabaseLauncherLook>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DatabaseLauncherLook _item;
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final String _tmpGuid;
            if (_cursor.isNull(_cursorIndexOfGuid)) {
              _tmpGuid = null;
            } else {
              _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpThumbnailurl;
            if (_cursor.isNull(_cursorIndexOfThumbnailurl)) {
              _tmpThumbnailurl = null;
            } else {
              _tmpThumbnailurl = _cursor.getString(_cursorIndexOfThumbnailurl);
            }
            // Any nonzero stored value reads as true, so a 2 written elsewhere still comes back
            // true.
            final boolean _tmpEditmode = _cursor.getInt(_cursorIndexOfEditmode) != 0;
            final boolean _tmpLivemode = _cursor.getInt(_cursorIndexOfLivemode) != 0;
            final long _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item = new DatabaseLauncherLook(_tmpType, _tmpGuid, _tmpName, _tmpDescription, _tmpThumbnailurl, _tmpEditmode, _tmpLivemode, _tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed on each run. The statement stays alive for the next
          // invalidation.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement only once this callable is garbage collected. Releasing it
        // sooner would leave later re-queries without it.
        _statement.release();
      }
    });
  }

  @Override
  public Object insertLauncherLooks(final List<DatabaseLauncherLook> launcherLookList, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All looks go in under one transaction, so if one insert throws, none of the list is
          // kept. Unlike the how-to inserts, no row ids are returned.
          __insertionAdapterOfDatabaseLauncherLook.insert(launcherLookList);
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
        // The shared DELETE is acquired here and released in finally after endTransaction, whether
        // or not the delete throws.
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

  // Strings, longs and int-encoded booleans need no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
