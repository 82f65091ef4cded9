/*
 * Reads and writes rows that link an event id to a template GUID in the EventTemplate table, using
 * static methods on a SQLiteDatabase that the caller supplies. The lookups and delete log any
 * Throwable and then return null, an empty set or false. Insert logs an error and rethrows it
 * through Exceptions.propagate. Save converts an item to a record and passes it to insert, which
 * returns that same record on success.
 */
package app.eventtemplate;

import app.content.dao.CursorUtils;
import app.ids.YmkDatabase;
import app.util.Exceptions;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class EventTemplateDao {
  public static boolean delete(SQLiteDatabase db, String eventId, String templateGuid) {
    try {
      int rowsAffected = db.delete(
          YmkDatabase.queryString(db, "EventTemplate"),
          "EventId=? AND TemplateGUID=?",
          new String[]{eventId, templateGuid});

      // Success means exactly one row was removed. No match returns false with a warning, and so
      // do several rows with the same pair, even though all of those rows are still deleted.
      if (rowsAffected != 1) {
        Log.warn("EventTemplateDao", "[delete] " + " delete event id: " + eventId + ", templateGUID: " + templateGuid + ", rowsAffected != 1, rowsAffected: " + rowsAffected);
        return false;
      } else {
        return true;
      }
    } catch (final Throwable e) {
      Log.errorThrowable("EventTemplateDao", e.getMessage(), e);
      return false;
    }
  }

  /** The event row that holds the template, or null when none does (or the query fails). */
  public static EventTemplateRecord findByGuid(SQLiteDatabase db, String templateGuid) {
    Cursor cursor = null;
    try {
      // The "1" limit keeps only the first matching row, so a GUID filed under several events
      // returns just one of them.
      cursor = db.query("EventTemplate", Contract.EventTemplateTable.getColumns(), "TemplateGUID=?",
          new String[]{templateGuid}, null, null, null, "1");
      if (!CursorUtils.moveToFirst(cursor)) {
        return null;
      }
      return new EventTemplateRecord(cursor.getString(cursor.getColumnIndex("EventId")),
          cursor.getString(cursor.getColumnIndex("TemplateGUID")));
    } catch (Throwable e) {
      Log.errorThrowable("EventTemplateDao", e.getMessage(), e);
      return null;
    } finally {
      IO.close(cursor);
    }
  }

  public static Collection<String> queryTemplateGuids(SQLiteDatabase db, String eventId) {
    Cursor cursor = null;
    try {
      cursor = db.query(
          "EventTemplate",
          Contract.EventTemplateTable.getColumns(),
          "EventId=?",
          new String[]{eventId},
          null,
          null,
          null);

      if (!CursorUtils.moveToFirst(cursor)) {
        return Collections.emptySet();
      }

      // A HashSet merges repeated GUIDs, so two rows for the same template give one entry, and
      // their order is not kept.
      Collection<String> ret = new HashSet<>();

      // moveToFirst has already placed the cursor on the first row, so a do-while reads that row
      // before advancing; a plain while loop would skip it.
      do {
        ret.add(cursor.getString(cursor.getColumnIndex("TemplateGUID")));
      } while(cursor.moveToNext());

      return ret;
    } catch (Throwable e) {
      Log.errorThrowable("EventTemplateDao", e.getMessage(), e);
      return Collections.emptySet();
    } finally {
      IO.close(cursor);
    }
  }

  /** Files a restored template under its category: the item's EventTemplate row. */
  public static EventTemplateRecord save(SQLiteDatabase db, eventtemplate.EventTemplateItem item) {
    return insert(db, item.toRecord());
  }

  public static EventTemplateRecord insert(SQLiteDatabase db, final EventTemplateRecord record) {
    final ContentValues values = record.toContentValues();

    try {
      Log.verbose("EventTemplateDao", "db.insert to EventTemplate: " + values);
      long id = db.insert(YmkDatabase.queryString(db, "EventTemplate"), null, values);
      // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be added, so that
      // case yields null, and a valid row id is discarded.
      if (id < 0) {
        Log.error("EventTemplateDao", "db.insert failed. id: " + id);
        return null;
      } else {
        return record;
      }
    } catch (Throwable e) {
      Log.error("EventTemplateDao", "db.insert exception: " + e.getMessage());
      // Unlike the other methods here, unexpected errors are rethrown, so callers of insert and
      // save must handle them.
      throw Exceptions.propagate(e);
    }
  }

}
