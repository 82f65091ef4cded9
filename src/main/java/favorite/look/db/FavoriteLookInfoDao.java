/*
 * Stores and queries favorited look GUIDs in the FavoriteLook table, using static methods over a
 * database the caller supplies. insert keeps one row per GUID: it checks existsByGuid and calls
 * deleteByGuid before adding the row built by FavoriteLookInfo.toContentValues. The two join
 * queries pair FavoriteLook with LookInfo on GUID, so they only return favorites whose look row
 * exists. getGuidsBySupportModes filters by mode through buildSupportModeWhere, and
 * existsByGuidFiltered can drop looks flagged in ExtStr1. Query failures are logged and turned
 * into false or an empty list, while exceptions thrown by the insert are rethrown wrapped.
 */
package favorite.look.db;

import app.content.dao.CursorUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import app.ids.YmkDatabase;
import app.util.Exceptions;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

public class FavoriteLookInfoDao {

    public FavoriteLookInfoDao() {
    }

    /**
     * @return true if exactly one row was deleted
     */
    public static boolean deleteByGuid(final SQLiteDatabase db, final String id) {
        String tableName = YmkDatabase.queryString(db, "FavoriteLook");
        String delCondition = "GUID" + " = ?";
        String[] delArgs = new String[]{id};
        int rowsAffected = db.delete(tableName, delCondition, delArgs);

        // Both zero rows and more than one row count as failure, so duplicate GUID rows also
        // report false after being removed.
        if (rowsAffected != 1) {
            Log.warn("FavoriteLookInfoDao", "[delete]  delete id: " + id + ", rowsAffected != 1, rowsAffected: " + rowsAffected);
            return false;
        }

        // This is the normal return
        return true;
    }

    // Replaces any existing row with the same GUID; returns null if the insert fails
    public static FavoriteLookInfo insert(final SQLiteDatabase db, final FavoriteLookInfo info) {
        String id = info.getGuid();

        // Deleting first makes a repeated insert of the same GUID replace the row rather than add
        // a second one. The delete result is ignored.
        if (existsByGuid(db, id)) {
            deleteByGuid(db, id);
        }
        ContentValues cv = info.toContentValues();
        long newRowId;
        try {
            newRowId = db.insert(YmkDatabase.queryString(db, "FavoriteLook"), null, cv);
        } catch (Throwable e) {
            String msg = e.getMessage();
            Log.error("FavoriteLookInfoDao", "db.insert exception: " + msg);
            throw Exceptions.wrap(e);
        }

        // SQLiteDatabase.insert returns -1 on an error it does not throw for, so a negative id
        // means no row was written.
        if (newRowId < 0) {
            Log.warn("FavoriteLookInfoDao", "db.insert failed. id: " + newRowId);
            return null;
        }
        return info;
    }

    public static FavoriteLookInfo insertByGuid(final SQLiteDatabase db, final String savedLookGuid) {
        return FavoriteLookInfoDao.insert(
                db,
                new FavoriteLookInfo.Builder(savedLookGuid).build()
        );
    }

    public static boolean existsByGuid(SQLiteDatabase db, String guid) {
        Cursor cursor = null;
        boolean bRet = false;
        try {
            final String table = "FavoriteLook";
            final String[] columns = new String[]{"GUID"};
            final String selection = "GUID" + "=?";
            final String[] selectionArgs = new String[]{guid};

            cursor = db.query(table, columns, selection, selectionArgs, null, null, null, null);
            // moveToFirst succeeds only when at least one matching row came back, which is all the
            // caller needs to know.
            if (cursor != null && cursor.moveToFirst()) {
                bRet = true;
            }
        } catch (Throwable e) {
            String msg = e.getMessage();
            Log.errorThrowable("FavoriteLookInfoDao", msg, e);
        } finally {
            IO.closeQuietly(cursor);
        }
        return bRet;
    }

    public static StringBuilder buildSupportModeWhere(@NonNull Iterable<PanelDataCenter.SupportMode> supportModes) {
        final StringBuilder builder = new StringBuilder();

        for (PanelDataCenter.SupportMode supportMode : supportModes) {
            if (builder.length() != 0) {
                builder.append(" OR ");
            }
            // Each mode adds one equality test, joined by OR. For example, modes whose getXml
            // values are "a" and "b" give A.SupportMode = 'A' OR A.SupportMode = 'B'. Uppercasing
            // with Locale.US keeps the result independent of the device locale.
            builder.append("A.").append("SupportMode")
                    .append(" = ")
                    .append("'").append(supportMode.getXml().toUpperCase(Locale.US)).append("'");
        }
        return builder;
    }

    public static Collection<String> getGuidsBySupportModes(SQLiteDatabase db, @NonNull Iterable<PanelDataCenter.SupportMode> supportModes) {
        Cursor cursor = null;
        try {
            // The WHERE text is built by concatenation rather than bound arguments, so rawQuery
            // gets an empty argument array. Results follow B._id, the order in which the favorites
            // were inserted.
            final String sql =
                    "SELECT B.GUID FROM " + "LookInfo" + " A INNER JOIN " + "FavoriteLook" + " B ON A.GUID = B.GUID WHERE " +
                            buildSupportModeWhere(supportModes) +
                            " ORDER BY " + "B._id ASC";

            final Collection<String> ids = new ArrayList<>();
            cursor = db.rawQuery(sql, new String[]{});

            // With no first row, the still-empty ArrayList is returned, and the do/while below is
            // skipped.
            if (!CursorUtils.moveToFirst(cursor))
            {
                return ids;
            }

            do {
                int columnIndex = cursor.getColumnIndex("GUID");
                String guid = cursor.getString(columnIndex);

                ids.add(guid);
            } while (cursor.moveToNext());

            return ids;
        } catch (Throwable e) {
            Log.errorThrowable("FavoriteLookInfoDao", "", e);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(cursor);
        }
    }

    public static boolean existsByGuidFiltered(SQLiteDatabase db, String guid, boolean includeDownloadLook) {
        Cursor cursor = null;
        boolean bRet = false;
        try {
            String sql = "SELECT B.GUID FROM " + "LookInfo" + " A INNER JOIN " + "FavoriteLook" + " B ON A.GUID = B.GUID" +
                        " WHERE B.GUID = ?";
            if(!includeDownloadLook)
            {
                // Under SQL three-valued logic, != 'true' is not true when ExtStr1 is NULL, so
                // rows with a NULL ExtStr1 are excluded here as well as rows holding 'true'.
                sql += " AND A.ExtStr1 != 'true'";
            }
            cursor = db.rawQuery(sql, new String[]{guid});
            if (cursor != null && cursor.moveToFirst()) {
                bRet = true;
            }
        } catch (Throwable e) {
            String msg = e.getMessage();
            Log.errorThrowable("FavoriteLookInfoDao", msg, e);
        } finally {
            IO.closeQuietly(cursor);
        }
        return bRet;
    }
}
