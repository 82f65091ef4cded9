package look;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import app.ids.YmkDatabase;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static access to the LookCategoryInfo table (Contract.DatabaseTable.LOOK_CATEGORY_INFO); rows
 * are LookCategory. A look may have several rows (one per category); its type is the Type of the
 * first. Queries log failures and return null; writes name the writable file
 * (YmkDatabase.queryString) and let database exceptions reach the caller.
 */
public final class LookCategoryDao {

    private static final String TAG = "LookCategoryDao";
    public static final String TABLE = "LookCategoryInfo";

    private LookCategoryDao() {
    }

    public static long insert(SQLiteDatabase db, LookCategory category) {
        ContentValues values = new ContentValues();
        values.put("GUID", category.getGuid());
        values.put("Type", category.getType());
        values.put("Category", category.getCategory());
        values.put("ExtStr1", category.getExtStr1());
        values.put("ExtStr2", category.getExtStr2());
        values.put("ExtInt1", category.getExtInt1());
        values.put("ExtInt2", category.getExtInt2());
        return db.insertOrThrow(YmkDatabase.queryString(db, TABLE), null, values);
    }

    /** The look's type (a PanelDataCenter.LookType key); null when the look has no category row. */
    @Nullable
    public static String getType(SQLiteDatabase db, String lookGuid) {
        Cursor c = null;
        try {
            c = db.query(TABLE, new String[]{"Type"}, "GUID=?", new String[]{lookGuid}, null, null, "rowid", "1");
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "getType " + lookGuid, t);
            return null;
        } finally {
            IO.closeQuietly(c);
        }
    }

    /** Sets the type on every category row of the look. */
    public static int setType(SQLiteDatabase db, String lookGuid, String type) {
        ContentValues values = new ContentValues();
        values.put("Type", type);
        return db.update(YmkDatabase.queryString(db, TABLE), values, "GUID=?", new String[]{lookGuid});
    }

    /** The category rows of the look, in the order they were stored. */
    public static List<LookCategory> queryLookCategoryInfos(SQLiteDatabase db, String lookGuid) {
        Cursor c = null;
        try {
            c = db.query(TABLE, new String[]{"GUID", "Type", "Category", "ExtStr1", "ExtStr2", "ExtInt1", "ExtInt2"}, "GUID=?",
                    new String[]{lookGuid}, null, null, "rowid");
            List<LookCategory> result = new ArrayList<>();
            while (c.moveToNext()) {
                result.add(new LookCategory(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.isNull(5) ? null : c.getInt(5), c.isNull(6) ? null : c.getInt(6)));
            }
            return result;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "queryLookCategoryInfos " + lookGuid, t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(c);
        }
    }

    public static int deleteByLook(SQLiteDatabase db, String lookGuid) {
        return db.delete(YmkDatabase.queryString(db, TABLE), "GUID=?", new String[]{lookGuid});
    }
}
