/*
 * Reads and writes lipstick style rows keyed by guid. save deletes any rows with the item's guid
 * and then inserts one new row, so after it a guid has a single row. findStyle returns the
 * highest-_id row for a guid, mapped column by column into a StyleItem. findById and getByName are
 * the same lookup under other names.
 */
package style;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import app.ids.YmkDatabase;

/**
 * Static access to the StyleInfo table (Contract.DatabaseTable.STYLE_INFO): the lipstick styles
 * templates declare, by guid. Reads log failures and return null; writes name the writable file
 * (YmkDatabase.queryString).
 */
public final class StyleRepository {

    private static final String TAG = "StyleRepository";
    public static final String TABLE = "StyleInfo";
    /**
     * Order matters: findStyle reads these by index 0 to 6 into StyleItem's constructor, which
     * takes its arguments in the same order.
     */
    private static final String[] COLUMNS = {"GUID", "ExtraData", "Ext1", "Ext2", "Ext3", "Ext4", "Ext5"};

    private StyleRepository() {
    }

    /** Replaces the style stored under the item's guid. */
    public static void save(SQLiteDatabase db, StyleItem item) {
        String table = YmkDatabase.queryString(db, TABLE);
        db.delete(table, "GUID=?", new String[]{item.guid});
        ContentValues values = new ContentValues();
        values.put("GUID", item.guid);
        values.put("ExtraData", item.extraData);
        values.put("Ext1", item.ext1);
        values.put("Ext2", item.ext2);
        values.put("Ext3", item.ext3);
        values.put("Ext4", item.ext4);
        values.put("Ext5", item.ext5);
        db.insertOrThrow(table, null, values);
    }

    @Nullable
    public static StyleItem findStyle(SQLiteDatabase db, String guid) {
        Cursor c = null;
        try {
            // Newest row first and a limit of one, so if a guid has several rows, the last
            // inserted wins.
            c = db.query(TABLE, COLUMNS, "GUID=?", new String[]{guid}, null, null, "_id DESC", "1");
            return c.moveToFirst() ? new StyleItem(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                    c.getString(4), c.getString(5), c.getString(6)) : null;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "findStyle " + guid, t);
            return null;
        } finally {
            IO.closeQuietly(c);
        }
    }

    @Nullable
    public static StyleItem findById(SQLiteDatabase db, String guid) {
        return findStyle(db, guid);
    }

    @Nullable
    public static StyleItem getByName(SQLiteDatabase db, String guid) {
        return findStyle(db, guid);
    }
}
