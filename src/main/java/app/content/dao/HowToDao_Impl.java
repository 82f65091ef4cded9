/*
 * Stores and watches the how-to rows of the bc_how_to table through Room. The constructor builds a
 * replacing insert and a shared delete statement once, and the methods reuse them. observeHowTos
 * builds its query for one set of how-to ids and returns LiveData that reruns it whenever Room
 * marks the table as changed. insertHowTos and clearAll are suspend writes, each in its own
 * transaction, and their commits trigger those reruns.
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

import app.database.bc.DatabaseBCHowTo;

import java.lang.Class;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO implementation of {@link HowToDao} over the bc_how_to table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HowToDao_Impl implements HowToDao {
  // The database that supplies statements, transactions and the invalidation tracker to every
  // method.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DatabaseBCHowTo> __insertionAdapterOfDatabaseBCHowTo;

  // One compiled DELETE that callers acquire and release, so repeated clears need no recompiling.
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public HowToDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabaseBCHowTo = new EntityInsertionAdapter<DatabaseBCHowTo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that clashes with an existing one on a unique or primary key
        // overwrite it instead of failing. nullif(?, 0) writes an id of 0 as NULL.
        return "INSERT OR REPLACE INTO `bc_how_to` (`how_to_id`,`type`,`title`,`image_url`,`video_url`,`link`,`id`) VALUES (?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DatabaseBCHowTo entity) {
        // The bind indexes match the column order above: 1 how_to_id, 2 type, 3 title, 4
        // image_url, 5 video_url, 6 link, 7 id. Each nullable string goes through bindNull when it
        // is null.
        statement.bindLong(1, entity.getHowToId());
        if (entity.getType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getType());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTitle());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getImageUrl());
        }
        if (entity.getVideoUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getVideoUrl());
        }
        if (entity.getLink() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getLink());
        }
        statement.bindLong(7, entity.getId());
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM bc_how_to";
      }
    };
  }

  // The ids are bound once, here, so changes the caller later makes to howToIds are not seen by
  // the returned LiveData.
  @Override
  public LiveData<List<DatabaseBCHowTo>> observeHowTos(final List<Long> howToIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM bc_how_to WHERE how_to_id IN (");
    final int _inputSize = howToIds.size();
    // Adds one placeholder per id. Three ids give "IN (?,?,?)", and the statement is then sized
    // for three arguments.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    // Rows come back by how_to_id ascending, not in the order of howToIds. Ids [9, 2, 5] yield
    // rows 2, 5, 9, and ids with no row are simply absent.
    _stringBuilder.append(" ORDER BY how_to_id ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Arguments are bound from index 1 in list order. A null id is bound as NULL, which never
    // equals any how_to_id in an IN test, so it matches nothing.
    for (Long _item : howToIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Only bc_how_to is watched. The query is not run inside a transaction, and the LiveData
    // requeries after each committed change to that table while it is active.
    return __db.getInvalidationTracker().createLiveData(new String[] {"bc_how_to"}, false, new Callable<List<DatabaseBCHowTo>>() {
      @Override
      public List<DatabaseBCHowTo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the mapping holds whatever order SELECT * returns them
          // in.
          final int _cursorIndexOfHowToId = CursorUtil.getColumnIndexOrThrow(_cursor, "how_to_id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
          final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // The list is presized to the cursor's row count. It is filled row by row, with SQL NULL
          // strings kept as Java null.
          final List<DatabaseBCHowTo> _result = new ArrayList<DatabaseBCHowTo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DatabaseBCHowTo _item;
            final long _tmpHowToId = _cursor.getLong(_cursorIndexOfHowToId);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final String _tmpVideoUrl;
            if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
              _tmpVideoUrl = null;
            } else {
              _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            }
            final String _tmpLink;
            if (_cursor.isNull(_cursorIndexOfLink)) {
              _tmpLink = null;
            } else {
              _tmpLink = _cursor.getString(_cursorIndexOfLink);
            }
            final long _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item = new DatabaseBCHowTo(_tmpHowToId, _tmpType, _tmpTitle, _tmpImageUrl, _tmpVideoUrl, _tmpLink, _tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The acquired query goes back to Room's pool only when this callable is garbage collected,
      // since the LiveData may rerun it at any time before that.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object insertHowTos(final List<DatabaseBCHowTo> howTos, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // A single transaction covers the whole list, so a failure midway leaves none of the new
        // rows.
        __db.beginTransaction();
        try {
          __insertionAdapterOfDatabaseBCHowTo.insert(howTos);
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
        // Acquired before the transaction and released after endTransaction in the finally block,
        // so the shared statement is returned even if the delete throws.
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

  // Empty because no type converters are needed by these queries.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
