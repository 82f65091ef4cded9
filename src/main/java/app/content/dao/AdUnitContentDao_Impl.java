/*
 * Keeps ad unit items in the bc_ad_unit_content table through Room. The insertion adapter flattens
 * each item, with its nested banner image list, into one 25-column row. The observing query
 * rebuilds items from those rows as LiveData that reloads whenever the table changes. The shared
 * delete statement empties the table. Inserts and the clear are suspend calls that run inside a
 * transaction through CoroutinesRoom. The column list in the insert SQL, the bind indices and the
 * cursor reads must stay in step, or values land in the wrong fields.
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

import app.database.bc.DatabaseBCADUnitBannerImageList;
import app.database.bc.DatabaseBCADUnitItem;

import java.lang.Class;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO implementation of {@link AdUnitContentDao} over the bc_ad_unit_content table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AdUnitContentDao_Impl implements AdUnitContentDao {
  // Every statement, transaction and table-change notification here goes through this database.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every batch insert, so the insert SQL and bind
  // order are defined in one place.
  private final EntityInsertionAdapter<DatabaseBCADUnitItem> __insertionAdapterOfDatabaseBCADUnitItem;

  // One compiled DELETE statement that Room hands out; clearAll acquires it and releases it around
  // each use.
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public AdUnitContentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabaseBCADUnitItem = new EntityInsertionAdapter<DatabaseBCADUnitItem>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row that clashes with an existing row on a unique or primary
        // key replaces that row instead of failing. The 25 placeholders match the 25 columns in
        // order. The 15th, for id, is wrapped in nullif(?, 0), so an item whose id is 0 is stored
        // with a NULL id rather than 0.
        return "INSERT OR REPLACE INTO `bc_ad_unit_content` (`adUnitID`,`adUnitItemID`,`endDate`,`queen`,`actionURL`,`weight`,`minAppVersion`,`adImageURL`,`lastModified`,`type`,`order`,`bannerTitle`,`featureName`,`isPremium`,`id`,`banner_16to9`,`banner_20to9`,`banner_4to3`,`static_16to9`,`static_20to9`,`static_4to3`,`video_16to9`,`video_20to9`,`video_4to3`,`listId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DatabaseBCADUnitItem entity) {
        // Each nullable string takes bindNull when it is null; bindString is only given non-null
        // values. The same pattern repeats for every text column below.
        if (entity.getAdUnitID() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getAdUnitID());
        }
        if (entity.getAdUnitItemID() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAdUnitItemID());
        }
        statement.bindLong(3, entity.getEndDate());
        // Booleans are stored as the integers 1 and 0. The reader turns them back with != 0, so
        // any nonzero value reads as true.
        final int _tmp4 = entity.getQueen() ? 1 : 0;
        statement.bindLong(4, _tmp4);
        if (entity.getActionURL() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getActionURL());
        }
        statement.bindLong(6, entity.getWeight());
        if (entity.getMinAppVersion() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getMinAppVersion());
        }
        if (entity.getAdImageURL() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getAdImageURL());
        }
        statement.bindLong(9, entity.getLastModified());
        if (entity.getType() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getType());
        }
        statement.bindLong(11, entity.getOrder());
        if (entity.getBannerTitle() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getBannerTitle());
        }
        if (entity.getFeatureName() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getFeatureName());
        }
        final int _tmp14 = entity.isPremium() ? 1 : 0;
        statement.bindLong(14, _tmp14);
        // The raw id is bound here, but the SQL's nullif turns a 0 into NULL. For example, an item
        // built with id 0 gets a NULL id, while id 7 is stored as 7.
        statement.bindLong(15, entity.getId());
        // Columns 16 to 25 come from the nested banner image list, called without a null check. An
        // entity whose getBannerImageList() returns null would throw here, so every inserted item
        // needs a list.
        if (entity.getBannerImageList().getBanner16to9() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getBannerImageList().getBanner16to9());
        }
        if (entity.getBannerImageList().getBanner20to9() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getBannerImageList().getBanner20to9());
        }
        if (entity.getBannerImageList().getBanner4to3() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getBannerImageList().getBanner4to3());
        }
        if (entity.getBannerImageList().getStatic16to9() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getBannerImageList().getStatic16to9());
        }
        if (entity.getBannerImageList().getStatic20to9() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getBannerImageList().getStatic20to9());
        }
        if (entity.getBannerImageList().getStatic4to3() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getBannerImageList().getStatic4to3());
        }
        if (entity.getBannerImageList().getVideo16to9() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getBannerImageList().getVideo16to9());
        }
        if (entity.getBannerImageList().getVideo20to9() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getBannerImageList().getVideo20to9());
        }
        if (entity.getBannerImageList().getVideo4to3() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getBannerImageList().getVideo4to3());
        }
        // listId is the list's only numeric field and the last placeholder, matching `listId` at
        // the end of the column list.
        statement.bindLong(25, entity.getBannerImageList().getListId());
      }
    };
    // The statement has no arguments and removes every row of the table.
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM bc_ad_unit_content";
      }
    };
  }

  // Builds the IN clause with one placeholder per requested ad unit id, plus one for the limit.
  // For example, two ids give "... WHERE adUnitID IN (?,?) ORDER BY adUnitID LIMIT ?" with three
  // arguments: the ids at 1 and 2 and the limit at 3. An empty list gives "IN ()", which SQLite
  // accepts as matching no rows.
  @Override
  public LiveData<List<DatabaseBCADUnitItem>> observeAdUnitContents(final List<String> adUnitId, final int limit) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM bc_ad_unit_content WHERE adUnitID IN (");
    final int _inputSize = adUnitId.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    // Rows are sorted only by adUnitID, so rows sharing an adUnitID come back in no set order. The
    // LIMIT caps the total across all requested ids, not each id: a limit of 5 with three ids
    // yields at most 5 rows overall.
    _stringBuilder.append(" ORDER BY adUnitID LIMIT ?");
    final String _sql = _stringBuilder.toString();
    // The statement is sized for every id plus the trailing limit; the count must match the
    // placeholders appended above.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : adUnitId) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The limit always sits right after the last id, whatever the list length.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, limit);
    // The LiveData watches only bc_ad_unit_content and reruns the callable whenever that table is
    // invalidated, for example after insertAdUnitContents or clearAll commit. False means the
    // query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"bc_ad_unit_content"}, false, new Callable<List<DatabaseBCADUnitItem>>() {
      @Override
      public List<DatabaseBCADUnitItem> call() throws Exception {
        // Each run reuses the same bound statement. The cursor is closed in the finally block even
        // when reading a row throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run rather than assumed. A column
          // missing from the result throws instead of reading the wrong data.
          final int _cursorIndexOfAdunitid = CursorUtil.getColumnIndexOrThrow(_cursor, "adUnitID");
          final int _cursorIndexOfAdunititemid = CursorUtil.getColumnIndexOrThrow(_cursor, "adUnitItemID");
          final int _cursorIndexOfEnddate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
          final int _cursorIndexOfQueen = CursorUtil.getColumnIndexOrThrow(_cursor, "queen");
          final int _cursorIndexOfActionurl = CursorUtil.getColumnIndexOrThrow(_cursor, "actionURL");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfMinappversion = CursorUtil.getColumnIndexOrThrow(_cursor, "minAppVersion");
          final int _cursorIndexOfAdimageurl = CursorUtil.getColumnIndexOrThrow(_cursor, "adImageURL");
          final int _cursorIndexOfLastmodified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final int _cursorIndexOfBannertitle = CursorUtil.getColumnIndexOrThrow(_cursor, "bannerTitle");
          final int _cursorIndexOfFeaturename = CursorUtil.getColumnIndexOrThrow(_cursor, "featureName");
          final int _cursorIndexOfIspremium = CursorUtil.getColumnIndexOrThrow(_cursor, "isPremium");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBanner16to9 = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_16to9");
          final int _cursorIndexOfBanner20to9 = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_20to9");
          final int _cursorIndexOfBanner4to3 = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_4to3");
          final int _cursorIndexOfStatic16to9 = CursorUtil.getColumnIndexOrThrow(_cursor, "static_16to9");
          final int _cursorIndexOfStatic20to9 = CursorUtil.getColumnIndexOrThrow(_cursor, "static_20to9");
          final int _cursorIndexOfStatic4to3 = CursorUtil.getColumnIndexOrThrow(_cursor, "static_4to3");
          final int _cursorIndexOfVideo16to9 = CursorUtil.getColumnIndexOrThrow(_cursor, "video_16to9");
          final int _cursorIndexOfVideo20to9 = CursorUtil.getColumnIndexOrThrow(_cursor, "video_20to9");
          final int _cursorIndexOfVideo4to3 = CursorUtil.getColumnIndexOrThrow(_cursor, "video_4to3");
          final int _cursorIndexOfListid = CursorUtil.getColumnIndexOrThrow(_cursor, "listId");
          // The list is pre-sized to the cursor's row count, so a limit of 5 allocates room for at
          // most the rows actually returned.
          final List<DatabaseBCADUnitItem> _result = new ArrayList<DatabaseBCADUnitItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DatabaseBCADUnitItem _item;
            final String _tmpAdunitid;
            // Text columns keep SQL NULL as Java null; the fixed-type numeric columns read
            // straight through getLong or getInt.
            if (_cursor.isNull(_cursorIndexOfAdunitid)) {
              _tmpAdunitid = null;
            } else {
              _tmpAdunitid = _cursor.getString(_cursorIndexOfAdunitid);
            }
            final String _tmpAdunititemid;
            if (_cursor.isNull(_cursorIndexOfAdunititemid)) {
              _tmpAdunititemid = null;
            } else {
              _tmpAdunititemid = _cursor.getString(_cursorIndexOfAdunititemid);
            }
            final long _tmpEnddate = _cursor.getLong(_cursorIndexOfEnddate);
            // An integer column becomes a boolean here: 0 is false and anything else is true,
            // mirroring the 1/0 written by bind.
            final boolean _tmpQueen = _cursor.getInt(_cursorIndexOfQueen) != 0;
            final String _tmpActionurl;
            if (_cursor.isNull(_cursorIndexOfActionurl)) {
              _tmpActionurl = null;
            } else {
              _tmpActionurl = _cursor.getString(_cursorIndexOfActionurl);
            }
            final int _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
            final String _tmpMinappversion;
            if (_cursor.isNull(_cursorIndexOfMinappversion)) {
              _tmpMinappversion = null;
            } else {
              _tmpMinappversion = _cursor.getString(_cursorIndexOfMinappversion);
            }
            final String _tmpAdimageurl;
            if (_cursor.isNull(_cursorIndexOfAdimageurl)) {
              _tmpAdimageurl = null;
            } else {
              _tmpAdimageurl = _cursor.getString(_cursorIndexOfAdimageurl);
            }
            final long _tmpLastmodified = _cursor.getLong(_cursorIndexOfLastmodified);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final int _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            final String _tmpBannertitle;
            if (_cursor.isNull(_cursorIndexOfBannertitle)) {
              _tmpBannertitle = null;
            } else {
              _tmpBannertitle = _cursor.getString(_cursorIndexOfBannertitle);
            }
            final String _tmpFeaturename;
            if (_cursor.isNull(_cursorIndexOfFeaturename)) {
              _tmpFeaturename = null;
            } else {
              _tmpFeaturename = _cursor.getString(_cursorIndexOfFeaturename);
            }
            final boolean _tmpIspremium = _cursor.getInt(_cursorIndexOfIspremium) != 0;
            // The id read back is the stored value. An item inserted with id 0 had NULL written,
            // and getLong on that NULL gives back whatever the cursor returns for it.
            final long _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpBanner16to9;
            if (_cursor.isNull(_cursorIndexOfBanner16to9)) {
              _tmpBanner16to9 = null;
            } else {
              _tmpBanner16to9 = _cursor.getString(_cursorIndexOfBanner16to9);
            }
            final String _tmpBanner20to9;
            if (_cursor.isNull(_cursorIndexOfBanner20to9)) {
              _tmpBanner20to9 = null;
            } else {
              _tmpBanner20to9 = _cursor.getString(_cursorIndexOfBanner20to9);
            }
            final String _tmpBanner4to3;
            if (_cursor.isNull(_cursorIndexOfBanner4to3)) {
              _tmpBanner4to3 = null;
            } else {
              _tmpBanner4to3 = _cursor.getString(_cursorIndexOfBanner4to3);
            }
            final String _tmpStatic16to9;
            if (_cursor.isNull(_cursorIndexOfStatic16to9)) {
              _tmpStatic16to9 = null;
            } else {
              _tmpStatic16to9 = _cursor.getString(_cursorIndexOfStatic16to9);
            }
            final String _tmpStatic20to9;
            if (_cursor.isNull(_cursorIndexOfStatic20to9)) {
              _tmpStatic20to9 = null;
            } else {
              _tmpStatic20to9 = _cursor.getString(_cursorIndexOfStatic20to9);
            }
            final String _tmpStatic4to3;
            if (_cursor.isNull(_cursorIndexOfStatic4to3)) {
              _tmpStatic4to3 = null;
            } else {
              _tmpStatic4to3 = _cursor.getString(_cursorIndexOfStatic4to3);
            }
            final String _tmpVideo16to9;
            if (_cursor.isNull(_cursorIndexOfVideo16to9)) {
              _tmpVideo16to9 = null;
            } else {
              _tmpVideo16to9 = _cursor.getString(_cursorIndexOfVideo16to9);
            }
            final String _tmpVideo20to9;
            if (_cursor.isNull(_cursorIndexOfVideo20to9)) {
              _tmpVideo20to9 = null;
            } else {
              _tmpVideo20to9 = _cursor.getString(_cursorIndexOfVideo20to9);
            }
            final String _tmpVideo4to3;
            if (_cursor.isNull(_cursorIndexOfVideo4to3)) {
              _tmpVideo4to3 = null;
            } else {
              _tmpVideo4to3 = _cursor.getString(_cursorIndexOfVideo4to3);
            }
            final long _tmpListid = _cursor.getLong(_cursorIndexOfListid);
            // The constructor's argument order differs from the column order. The rebuilt banner
            // image list comes before isPremium and id, so a new column must be placed by position
            // in this call, not by its place in the SQL.
            _item = new DatabaseBCADUnitItem(_tmpAdunitid, _tmpAdunititemid, _tmpEnddate, _tmpQueen, _tmpActionurl, _tmpWeight, _tmpMinappversion, _tmpAdimageurl, _tmpLastmodified, _tmpType, _tmpOrder, _tmpBannertitle, _tmpFeaturename, new DatabaseBCADUnitBannerImageList(_tmpBanner16to9, _tmpBanner20to9, _tmpBanner4to3, _tmpStatic16to9, _tmpStatic20to9, _tmpStatic4to3, _tmpVideo16to9, _tmpVideo20to9, _tmpVideo4to3, _tmpListid), _tmpIspremium, _tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound statement lives as long as this callable, because every invalidation reruns the
      // same query. It is released only when the callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object insertAdUnitContents(final List<DatabaseBCADUnitItem> adUnitContent, final Continuation<? super Unit> $completion) {
    // The true flag asks CoroutinesRoom to run the callable as a transactional write, suspending
    // the caller until it finishes. The whole list is inserted in one transaction: if any row
    // throws, setTransactionSuccessful is skipped and endTransaction rolls every row back. An
    // empty list commits nothing.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfDatabaseBCADUnitItem.insert(adUnitContent);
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
    // Like the insert, this runs as a suspending transactional write, so observers of the table
    // see it as a single change.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is taken before the transaction begins. The finally block ends the
        // transaction first and then returns the statement, so it goes back to the pool even when
        // the delete fails.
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

  // Every column maps to a plain string, long, int or boolean, and the banner list is flattened by
  // hand, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
