/*
 * Stores and watches the editor's choice rows of the bc_editor_choice table through Room. The
 * constructor builds an insertion adapter and a shared delete statement once against the one
 * database, and the methods reuse them. observeEditorChoices hands out LiveData that reruns its
 * query whenever Room marks the table as changed. The suspend writes insertEditorChoices and
 * clearAll each run in a transaction, and their commits are what push new lists to the observers.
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

import app.database.bc.DatabaseBCEditorChoice;

import java.lang.Class;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO implementation of {@link EditorChoiceDao} over the bc_editor_choice table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EditorChoiceDao_Impl implements EditorChoiceDao {
  // The database every statement, transaction and invalidation tracker call goes through.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DatabaseBCEditorChoice> __insertionAdapterOfDatabaseBCEditorChoice;

  // One compiled DELETE kept for reuse; each caller acquires it and must release it, or the next
  // call has to compile a fresh one.
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public EditorChoiceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabaseBCEditorChoice = new EntityInsertionAdapter<DatabaseBCEditorChoice>(__db) {
      @Override
      public String createQuery() {
        // On a clash over a unique or primary key, OR REPLACE swaps the old row for the new one
        // instead of failing. nullif turns an id of 0 into NULL, so an entity built with id 0 is
        // written without an explicit id.
        return "INSERT OR REPLACE INTO `bc_editor_choice` (`post_id`,`title`,`image_url`,`id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DatabaseBCEditorChoice entity) {
        // Positions follow the column list above: 1 post_id, 2 title, 3 image_url, 4 id. Null
        // strings are bound as SQL NULL rather than passed to bindString.
        statement.bindLong(1, entity.getPostId());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getImageUrl());
        }
        statement.bindLong(4, entity.getId());
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM bc_editor_choice";
      }
    };
  }

  // Rows come newest post first because they are sorted by post_id descending, for example 42, 17,
  // 3.
  @Override
  public LiveData<List<DatabaseBCEditorChoice>> observeEditorChoices() {
    final String _sql = "SELECT * FROM bc_editor_choice ORDER BY post_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room's tracker watches only bc_editor_choice. The false means the callable is not wrapped in
    // a transaction. The query runs again after each committed write to that table while the
    // LiveData is active.
    return __db.getInvalidationTracker().createLiveData(new String[] {"bc_editor_choice"}, false, new Callable<List<DatabaseBCEditorChoice>>() {
      @Override
      public List<DatabaseBCEditorChoice> call() throws Exception {
        // Column indexes are looked up by name, so the mapping below still works if SELECT *
        // returns the columns in another order.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPostId = CursorUtil.getColumnIndexOrThrow(_cursor, "post_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<DatabaseBCEditorChoice> _result = new ArrayList<DatabaseBCEditorChoice>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DatabaseBCEditorChoice _item;
            final long _tmpPostId = _cursor.getLong(_cursorIndexOfPostId);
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
            final long _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item = new DatabaseBCEditorChoice(_tmpPostId, _tmpTitle, _tmpImageUrl, _tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query was acquired once for the LiveData's whole life and is handed back to Room's
      // pool only when this callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object insertEditorChoices(final List<DatabaseBCEditorChoice> editorChoice, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The whole list goes in within one transaction, so an exception partway through rolls
        // back the rows already inserted.
        __db.beginTransaction();
        try {
          __insertionAdapterOfDatabaseBCEditorChoice.insert(editorChoice);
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
        // The statement is acquired before the transaction begins and released in the finally
        // block after endTransaction, so it returns to the pool even when the delete throws.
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

  // Empty because these queries need no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
