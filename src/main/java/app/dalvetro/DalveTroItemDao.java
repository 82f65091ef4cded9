/*
 * Reads and writes DalveTroItem rows, whose id column is spelled DalveTroId. queryByDalveTroId and
 * queryByDalveTroIds build where clauses for query, which converts each cursor row through
 * fromCursor. insert and delete pass the table name through YmkDatabase.queryString.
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
import app.dalvetro.DalveTroItem.DalveTroItemBuilder;
import app.util.CollectionUtils;
import app.util.Exceptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Static access to the DalveTroItem table. Queries log failures and return an empty collection.
 */
public class DalveTroItemDao {

    /**
     * The id goes in as a bound ? argument, so it is matched as a value and not placed in the SQL
     * text.
     */
    public static Collection<DalveTroItem> queryByDalveTroId(SQLiteDatabase db, String dalveTroId) {
        String whereString = "DalveTroId=?";
        String[] whereArgs = new String[]{dalveTroId};
        return query(db, whereString, whereArgs, /*orderBy*/null);
    }

    public static Collection<DalveTroItem> queryByDalveTroIds(SQLiteDatabase db, List<String> dalveTroIds) {
        // An empty list returns at once, so no IN clause is built and the database is not queried.
        if (CollectionUtils.isEmpty(dalveTroIds)) {
            return Collections.emptyList();
        }
        // The ids are placed in the SQL text by CursorUtils.quotedList rather than bound, which is
        // why query gets null whereArgs below.
        String idsString = CursorUtils.quotedList(dalveTroIds);
        String whereString = "DalveTroId IN (" + idsString + ")";
        return query(db, whereString, null, null);
    }

    /**
     * Returns a new ArrayList when rows exist. When there are no rows, or on any throwable
     * including one from fromCursor, it returns Collections.emptyList, which can't be modified.
     */
    public static Collection<DalveTroItem> query(SQLiteDatabase db, String whereClause, String[] whereArgs, String orderBy) {
        Cursor c = null;

        try {
            c = db.query(
                    "DalveTroItem",
                    Contract.DalveTroItemTable.getColumns(),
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

            List<DalveTroItem> ret = new ArrayList<>();
            do {
                DalveTroItem s = fromCursor(c);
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
     * Plain insert, unlike DalveTroDao.insert: a constraint conflict makes db.insert return -1,
     * which becomes null. Other throwables are logged and rethrown.
     */
    public static DalveTroItem insert(SQLiteDatabase db, DalveTroItem dalveTroItem) {
        ContentValues values = dalveTroItem.toContentValues();
        try {
            long id = db.insert(YmkDatabase.queryString(db, "DalveTroItem"), /*nullColumnHack*/null, values);
            if (id < 0) {
                Log.warn(TAG, "db.insert failed. id: " + id);
                return null;
            }
            return dalveTroItem;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "db.insert error", t);
            throw Exceptions.propagate(t);
        }
    }

    /**
     * Removes every item row for the id, which may be zero rows or many.
     */
    public static boolean delete(SQLiteDatabase db, String dalveTroId) {
        int rowsAffected = db.delete(
                YmkDatabase.queryString(db, "DalveTroItem"),
                "DalveTroId = ?",
                new String[]{dalveTroId}
        );
        // The affected row count is only logged; deletion always reports success.
        Log.debug(TAG, "[delete] delete id: " + dalveTroId + ", rowsAffected != 1, rowsAffected: " + rowsAffected);
        return true;
    }

    /**
     * Reads the current cursor row without moving the cursor. Metadata is copied as text and never
     * parsed, so bad JSON in that column does not stop the read, unlike in DalveTroDao.fromCursor.
     */
    public static DalveTroItem fromCursor(Cursor cursor) {
        int colDalveTroId = cursor.getColumnIndex("DalveTroId");
        int colSkuGuid = cursor.getColumnIndex("SkuGuid");
        int colItemGuid = cursor.getColumnIndex("ItemGuid");
        int colMetadata = cursor.getColumnIndex("Metadata");

        String dalveTroId = cursor.getString(colDalveTroId);
        String skuGuid = cursor.getString(colSkuGuid);
        String itemGuid = cursor.getString(colItemGuid);
        String metadata = cursor.getString(colMetadata);

        DalveTroItemBuilder builder = new DalveTroItem.DalveTroItemBuilder(dalveTroId)
                .setSkuGuid(skuGuid)
                .setItemGuid(itemGuid)
                .setMetadata(metadata);

        return builder.build();
    }

    private static final String TAG = "DalveTroItemDao";
}
