/*
 * Reads and writes DalveTro rows through SQLiteDatabase: fromCursor turns each cursor row into a
 * DalveTro, and rows are written from DalveTro.toContentValues. findDalveTro and queryByType go
 * through query, which selects the Contract column list, applies the caller's where clause and
 * order, and collects one DalveTro per row. exists, queryDeletedIds and queryAll read only the id,
 * timestamp or deletion columns, and resetDeletedFlags clears the IsDeleted mark that
 * queryDeletedIds lists. The class holds no state, and each static method takes the database it
 * should use.
 */
package app.dalvetro;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import app.content.dao.CursorUtils;
import app.ids.YmkDatabase;
import app.dalvetro.DalveTro.DalveTroBuilder;
import app.util.CollectionUtils;
import app.util.Exceptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Static access to the DalveTro table. Query methods log failures and return empty results. insert
 * and delete let exceptions from the database reach the caller.
 */
public class DalveTroDao {

    /**
     * Returns null when no row matches. When several rows match, it logs a warning and returns the
     * first one the list yields, because the loop assigns ret only while it is still null.
     */
    @Nullable
    public static DalveTro findDalveTro(SQLiteDatabase db, String dalveTroId) {
        String whereClause = "DalveTroID=?";
        Collection<DalveTro> skuSets = query(db, whereClause, new String[]{dalveTroId}, null);
        if (CollectionUtils.isEmpty(skuSets)) {
            return null;
        }

        if (skuSets.size() != 1) {
            Log.warn(TAG, "There are same sku set id in the db");
        }

        DalveTro ret = null;
        for (DalveTro dalveTro : skuSets) {
            if (ret == null) {
                ret = dalveTro;
            }
        }
        return ret;
    }

    /**
     * Selects just the id column, so no row is turned into a DalveTro, and the result is true once
     * the cursor has a first row. Any throwable is logged and gives false, so false means the row
     * is either absent or could not be read.
     */
    public static boolean exists(SQLiteDatabase db, String dalveTroId) {
        boolean ret = false;
        Cursor c = null;
        try {
            c = db.query(
                    "DalveTro",
                    new String[] {"DalveTroID"},
                    "DalveTroID=?",
                    new String[] {dalveTroId},
                    /*groupBy*/null,
                    /*having*/null,
                    /*orderBy*/null,
                    /*limit*/null
            );
            if (c != null && c.moveToFirst()) {
                ret = true;
            }
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "Something wrong when check if the sku set id exists.", t);
        } finally {
            IO.closeQuietly(c);
        }
        return ret;
    }

    public static List<String> queryDeletedIds(SQLiteDatabase db) {
        Cursor c = null;

        try {
            // The leading true makes this a SELECT DISTINCT, so an id that appears on several
            // deleted rows is listed once.
            c = db.query(
                    true,
                    "DalveTro",
                    new String[]{"DalveTroID"},
                    "IsDeleted = 1",
                    /*selectionArgs*/null,
                    /*groupBy*/null,
                    /*having*/null,
                    /*orderBy*/null,
                    /*limit*/null
            );

            if (!CursorUtils.moveToFirst(c)) {
                return Collections.emptyList();
            }

            List<String> ret = new ArrayList<>();
            do {
                String dalveTroId = c.getString(c.getColumnIndex("DalveTroID"));
                ret.add(dalveTroId);
            } while (c.moveToNext());

            // Returning from inside try still runs finally, so the cursor is closed before the
            // caller gets the list.
            return ret;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "getDalveTroIdsByIsDeleted", t);
        } finally {
            IO.closeQuietly(c);
        }

        return Collections.emptyList();
    }

    /**
     * Builds partial DalveTro objects from three columns only. type, vendor, customerId and
     * metadata stay null, makeupVersion is 0, and details is null because the constructor hands
     * Gson null metadata. Only getDalveTroId, getLastModified and isDeleted carry row data.
     */
    public static Map<String, DalveTro> queryAll(SQLiteDatabase db) {
        Cursor c = null;

        try {
            c = db.query(
                    "DalveTro",
                    new String[] {"DalveTroID", "LastModified", "IsDeleted"},
                    /*selection*/null,
                    /*selectionArgs*/null,
                    /*groupBy*/null,
                    /*having*/null,
                    /*orderBy*/null,
                    /*limit*/null
            );

            if (!CursorUtils.moveToFirst(c)) {
                return Collections.emptyMap();
            }

            Map<String, DalveTro> ret = new HashMap<>();
            do {
                String dalveTroId = c.getString(c.getColumnIndex("DalveTroID"));
                long lastModified = c.getLong(c.getColumnIndex("LastModified"));
                boolean isDeleted = c.getInt(c.getColumnIndex("IsDeleted")) > 0;

                DalveTroBuilder builder = new DalveTroBuilder(dalveTroId)
                        .setLastModified(lastModified)
                        .setDeleted(isDeleted);
                // The map is keyed by id, so if two rows share an id, the later row in cursor
                // order overwrites the earlier one.
                ret.put(dalveTroId, builder.build());
            } while (c.moveToNext());

            return ret;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "", t);
        } finally {
            IO.closeQuietly(c);
        }

        return Collections.emptyMap();
    }

    /**
     * Returns true only when exactly one row was removed. No matching row, or more than one, logs
     * a warning and returns false, even though in the second case the rows are already deleted.
     * Exceptions from db.delete are not caught here.
     */
    public static boolean delete(SQLiteDatabase db, String dalveTroId) {
        int rowsAffected = db.delete(
                YmkDatabase.queryString(db, "DalveTro"),
                "DalveTroID = ?",
                new String[]{dalveTroId}
        );

        if (rowsAffected != 1) {
            Log.warn(TAG, "[delete] delete id: " + dalveTroId + ", rowsAffected != 1, rowsAffected: " + rowsAffected);
            return false;
        }
        return true;
    }

    /**
     * Writes with SQLiteDatabase.replace, which runs INSERT OR REPLACE, so a row that conflicts on
     * a unique key is replaced instead of rejected. Returns the same DalveTro on success and null
     * when replace reports -1. Thrown errors are logged and rethrown through Exceptions.propagate.
     */
    public static DalveTro insert(SQLiteDatabase db, DalveTro dalveTro) {
        ContentValues values = dalveTro.toContentValues();
        try {
            long id = db.replace(YmkDatabase.queryString(db, "DalveTro"), /*nullColumnHack*/null, values);
            if (id < 0) {
                Log.warn(TAG, "db.insert failed. id: " + id);
                return null;
            }
            return dalveTro;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "db.insert error", t);
            throw Exceptions.propagate(t);
        }
    }

    /**
     * orderBy is passed straight to the query, and null leaves the row order to SQLite.
     */
    public static List<DalveTro> queryByType(SQLiteDatabase db, String type, String orderBy) {
        String whereString = "Type=?";
        String[] whereArgs = new String[]{type};
        return query(db, whereString, whereArgs, orderBy);
    }

    /**
     * whereClause may use ? placeholders filled from whereArgs, and a null clause selects every
     * row. fromCursor runs inside the try, so one row that fails to convert, such as one with
     * malformed Metadata JSON, is logged and turns the whole result into the empty list.
     */
    public static List<DalveTro> query(SQLiteDatabase db, String whereClause, String[] whereArgs, String orderBy) {
        Cursor c = null;

        try {
            c = db.query(
                    "DalveTro",
                    Contract.DalveTroTable.getColumns(),
                    whereClause,
                    whereArgs,
                    /*groupBy*/null,
                    /*having*/null,
                    orderBy,
                    /*limit*/null
            );

            if (!CursorUtils.moveToFirst(c)) {
                return Collections.emptyList();
            }

            List<DalveTro> ret = new ArrayList<>();
            do {
                DalveTro s = fromCursor(c);
                ret.add(s);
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
     * Reads the row at the cursor's current position without moving the cursor, and each named
     * column has to be in the query's projection.
     */
    public static DalveTro fromCursor(Cursor cursor) {
        int colDalveTroId = cursor.getColumnIndex("DalveTroID");
        int colType = cursor.getColumnIndex("Type");
        int colVendor = cursor.getColumnIndex("Vendor");
        int colCustomerId = cursor.getColumnIndex("CustomerId");
        int colLastModified = cursor.getColumnIndex("LastModified");
        int colMakeupVersion = cursor.getColumnIndex("MakeupVersion");
        int colMetadata = cursor.getColumnIndex("Metadata");
        int colIsDeleted = cursor.getColumnIndex("IsDeleted");

        String dalveTroId = cursor.getString(colDalveTroId);
        String type = cursor.getString(colType);
        String vendor = cursor.getString(colVendor);
        String customerId = cursor.getString(colCustomerId);
        long lastModified = cursor.getLong(colLastModified);
        int makeupVersion = cursor.getInt(colMakeupVersion);
        String metadata = cursor.getString(colMetadata);
        boolean isDeleted = cursor.getInt(colIsDeleted) > 0;

        // Building the DalveTro parses Metadata as JSON here, so malformed JSON throws out of
        // fromCursor.
        DalveTroBuilder builder = new DalveTroBuilder(dalveTroId)
                .setType(type)
                .setVendor(vendor)
                .setCustomerId(customerId)
                .setLastModified(lastModified)
                .setMakeupVersion(makeupVersion)
                .setMetadata(metadata)
                .setDeleted(isDeleted);
        return builder.build();
    }

    /**
     * Clears IsDeleted for all listed ids in one UPDATE, with the ids joined into the IN list by
     * CursorUtils.quotedList. Returns false after logging if the statement throws.
     */
    public static boolean resetDeletedFlags(SQLiteDatabase db, List<String> fixedSkus) {
        try {
            String sql = "UPDATE " + YmkDatabase.queryString(db, "DalveTro") + " SET IsDeleted = 0 WHERE DalveTroID IN (" + CursorUtils.quotedList(fixedSkus) + ")";
            db.execSQL(sql);
        }
        catch (Throwable t) {
            Log.errorThrowable(TAG, "resetIsDeletedFlag", t);
            return false;
        }
        return true;
    }

    private static final String TAG = "DalveTroDao";
}
