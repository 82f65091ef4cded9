/*
 * Reads and writes DalveTroSupportedPattern rows keyed by the DalveTroId column. queryByDalveTroId
 * passes a bound where clause to query, which turns each cursor row into a pattern with
 * fromCursor. insert and replace write from toContentValues and return the item they were given,
 * and delete removes every row for an id.
 */
package app.dalvetro;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import app.ids.YmkDatabase;
import app.content.dao.CursorUtils;
import app.dalvetro.DalveTroSupportedPattern.DalveTroSupportedPatternBuilder;
import app.util.Exceptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Static access to the DalveTroSupportedPattern table. It offers both insert, which fails on
 * conflict, and replace, which overwrites.
 */
public class DalveTroSupportedPatternDao {

    public static Collection<DalveTroSupportedPattern> queryByDalveTroId(SQLiteDatabase db, String dalveTroId) {
        String whereString = "DalveTroId=?";
        String[] whereArgs = new String[]{dalveTroId};
        return query(db, whereString, whereArgs, /*orderBy*/null);
    }

    /**
     * fromCursor parses Metadata JSON inside the try, so one malformed row is logged and the whole
     * call returns the empty list instead of the other rows.
     */
    public static Collection<DalveTroSupportedPattern> query(SQLiteDatabase db, String whereClause, String[] whereArgs, String orderBy) {
        Cursor c = null;

        try {
            c = db.query(
                    "DalveTroSupportedPattern",
                    Contract.DalveTroSupportedPatternTable.getColumns(),
                    whereClause,
                    whereArgs,
                    /*groupBy*/null,
                    /*having*/null,
                    orderBy,
                    /*limit*/null
            );

            // When the where clause matches no row, the result is an unmodifiable empty list
            // rather than null.
            if (!CursorUtils.moveToFirst(c)) {
                return Collections.emptyList();
            }

            List<DalveTroSupportedPattern> ret = new ArrayList<>();
            do {
                DalveTroSupportedPattern item = fromCursor(c);
                ret.add(item);
            } while (c.moveToNext());

            return ret;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "", t);
        } finally {
            IO.closeQuietly(c);
        }

        return Collections.emptyList();
    }

    /**
     * Removes every pattern row for the id, and exceptions from db.delete reach the caller.
     */
    public static boolean delete(SQLiteDatabase db, String dalveTroId) {
        int rowsAffected = db.delete(
                YmkDatabase.queryString(db, "DalveTroSupportedPattern"),
                "DalveTroId = ?",
                new String[]{dalveTroId}
        );
        // The affected row count is only logged; deletion always reports success.
        Log.debug(TAG, "[delete] delete id: " + dalveTroId + ", rowsAffected != 1, rowsAffected: " + rowsAffected);
        return true;
    }

    /**
     * Uses a plain insert. A row that breaks a constraint makes db.insert return -1, so this
     * method returns null, whereas replace below overwrites instead. Other throwables are logged
     * and rethrown through Exceptions.propagate.
     */
    public static DalveTroSupportedPattern insert(SQLiteDatabase db, DalveTroSupportedPattern item) {
        ContentValues values = item.toContentValues();
        try {
            long id = db.insert(YmkDatabase.queryString(db, "DalveTroSupportedPattern"), /*nullColumnHack*/null, values);
            if (id < 0) {
                Log.warn(TAG, "db.insert failed. id: " + id);
                return null;
            }
            return item;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "db.insert error", t);
            throw Exceptions.propagate(t);
        }
    }

    /**
     * Reads the current row. The cursor must expose DalveTroId, PatternGuid and Metadata.
     */
    public static DalveTroSupportedPattern fromCursor(Cursor cursor) {
        int colDalveTroId = cursor.getColumnIndex("DalveTroId");
        int colPatternGuid = cursor.getColumnIndex("PatternGuid");
        int colMetadata = cursor.getColumnIndex("Metadata");

        String dalveTroId = cursor.getString(colDalveTroId);
        String patternGuid = cursor.getString(colPatternGuid);
        String metadata = cursor.getString(colMetadata);

        // build parses metadata into PatternDetails here, so bad JSON throws out of fromCursor.
        DalveTroSupportedPatternBuilder builder = new DalveTroSupportedPatternBuilder(dalveTroId)
                .setPatternGuid(patternGuid)
                .setMetadata(metadata);
        return builder.build();
    }

    /**
     * Works like insert but through SQLiteDatabase.replace, which runs INSERT OR REPLACE. A row
     * that conflicts on a unique key is deleted and the new values are written in its place, and
     * null still means the call reported -1.
     */
    public static DalveTroSupportedPattern replace(SQLiteDatabase db, DalveTroSupportedPattern item) {
        ContentValues values = item.toContentValues();
        try {
            long id = db.replace(YmkDatabase.queryString(db, "DalveTroSupportedPattern"), /*nullColumnHack*/null, values);
            if (id < 0) {
                Log.warn(TAG, "db.replace failed. id: " + id);
                return null;
            }
            return item;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "db.replace error", t);
            throw Exceptions.propagate(t);
        }
    }

    private static final String TAG = "DalveTroSupportedPatternDao";
}
