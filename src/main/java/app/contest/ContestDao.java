/*
 * Caches contest records as JSON text in a ContestCache SQLite table keyed by contest GUID.
 * queryContests builds a parameterized IN selection with buildInClause, reads the JsonString
 * column of each matching row and parses it back into Contest2 objects. insertContest first runs
 * that query for the contest's GUID, then either inserts a new row or hands off to updateContest;
 * both write contest.toContentValues(). Every method catches any Throwable and logs it instead of
 * rethrowing, reporting failure as false, null or whatever list was built so far.
 */
package app.contest;

import app.content.dao.CursorUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.Contract;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import app.ids.YmkDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import app.response.ContestListResponse;

public class ContestDao {
    private static final String TAG = "ContestsDAO";

    /**
     * Emits one "?" placeholder per parameter, so values are bound as selection arguments rather
     * than spliced into the SQL. With columnName "ContestGUID IN " and three GUIDs it returns
     * "ContestGUID IN (?,?,?)"; with an empty collection it returns "ContestGUID IN ()". The
     * caller must pass an argument array of the same size and order.
     */
    public static String buildInClause(@NonNull String columnName, @NonNull Collection<String> parameters) {
        String clause = "(";
        for (int i = 0; i < parameters.size(); ++i) {
            clause += "?";
            if (i < parameters.size() - 1) {
                clause += ",";
            }
        }
        clause += ")";
        return columnName + clause;
    }

    /**
     * Deletes every row of the table whose name is looked up through YmkDatabase.queryString,
     * since a null where clause matches all rows. Returns false only when that lookup or the
     * delete throws.
     */
    public static boolean clearContests(@NonNull SQLiteDatabase db) {
        try {
            final String contestCacheTableName = YmkDatabase.queryString(db, "ContestCache");
            db.delete(contestCacheTableName, null, null);
            return true;
        } catch (Throwable e) {
            Log.errorThrowable(TAG, e.getMessage(), e);
            return false;
        }
    }

    @NonNull
    public static List<ContestListResponse.Contest2> queryContests(@NonNull SQLiteDatabase db, @NonNull List<String> guids) {
        // The list is created outside the try, so a failure part way through still returns the
        // rows converted before it.
        List<ContestListResponse.Contest2> contestList = new ArrayList<>();
        Cursor cursor = null;
        try {
            final String[] ContestCacheColumns = Contract.ContestCacheTable.getColumns();
            final String selection = buildInClause("ContestGUID IN ", guids);
            // Copies the GUIDs in list order so each value lines up with its "?" in the selection.
            final String[] selectionArgs = new String[guids.size()];
            for (int i = 0; i < guids.size(); ++i) {
                selectionArgs[i] = guids.get(i);
            }
            cursor = db.query("ContestCache", ContestCacheColumns, selection, selectionArgs, null, null, null, null);
            // Rows are read only when CursorUtils.moveToFirst reports a first row. The count comes
            // from the cursor, and moveToNext after each conversion advances one row per pass.
            if (CursorUtils.moveToFirst(cursor)) {
                final int count = cursor.getCount();
                cursor.moveToFirst();
                for (int i = 0; i < count; ++i) {
                    final int colIndex = cursor.getColumnIndex("JsonString");
                    if (colIndex < 0) {
                        Log.error(TAG, "cursor.getColumnIndex() returned negative number");
                    } else {
                        final String jsonStr = cursor.getString(colIndex);
                        // A malformed JSON string throws here, and the catch below ends the whole
                        // scan, so later rows are not added.
                        JSONObject json = new JSONObject(jsonStr);
                        contestList.add(new ContestListResponse.Contest2(json));
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Throwable e) {
            Log.errorThrowable(TAG, e.getMessage(), e);
        } finally {
            // Closing in finally releases the cursor on both the normal path and the exception
            // path.
            IO.closeQuietly(cursor);
        }
        return contestList;
    }

    @Nullable
    public static ContestListResponse.Contest2 insertContest(@NonNull SQLiteDatabase db, @NonNull ContestListResponse.Contest2 contest) {
        // The existence check reuses queryContests with a single GUID, so a GUID that is already
        // cached is updated rather than inserted again.
        final List<String> guids = Collections.singletonList(contest.guid);
        List<ContestListResponse.Contest2> details = queryContests(db, guids);
        if (!details.isEmpty()) {
            return updateContest(db, contest);
        }

        final ContentValues values = contest.toContentValues();

        try {
            final String contestCacheTableName = YmkDatabase.queryString(db, "ContestCache");
            final long id = db.insert(contestCacheTableName, null, values);
            // SQLiteDatabase.insert returns -1 on error, so a negative id means nothing was
            // written and null is returned.
            if (id < 0) {
                Log.warn(TAG, "db.insert failed. id: " + id);
                return null;
            } else {
                return contest;
            }
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "db.insert exception: " + e.getMessage(), e);
            return null;
        }
    }

    @Nullable
    public static ContestListResponse.Contest2 updateContest(@NonNull SQLiteDatabase db, @NonNull ContestListResponse.Contest2 contest) {

        final ContentValues values = contest.toContentValues();

        try {
            final String contestCacheTableName = YmkDatabase.queryString(db, "ContestCache");
            String whereClause = "ContestGUID=?";
            String[] whereArgs = new String[]{contest.guid};
            // update returns the number of rows changed. Zero, when no row has this GUID, is not
            // negative, so the contest is still returned.
            long id = db.update(contestCacheTableName, values, whereClause, whereArgs);
            if (id < 0) {
                Throwable e = new Throwable();
                Log.errorThrowable(TAG, "db.insert id: " + contest.guid, e);
                return null;
            } else {
                return contest;
            }
        } catch (Throwable e) {
            Log.errorThrowable(TAG, "db.insert exception: " + e.getMessage(), e);
            return null;
        }
    }

}
