package makeup.lipstickstyle;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import style.StyleItem;

/**
 * Reads the lipstick styles of the StyleInfo table (Contract.DatabaseTable.STYLE_INFO) by guid.
 */
public final class LipstickStyleLookup {
    private static final String TAG = "LipstickStyleLookup";
    public static final String TABLE = "StyleInfo";
    private static final String[] COLUMNS = {"GUID", "ExtraData", "Ext1", "Ext2", "Ext3", "Ext4", "Ext5"};

    private LipstickStyleLookup() {
    }

    /** The style with the guid, or null when there is none (or the guid is empty). */
    @Nullable
    public static StyleItem findById(SQLiteDatabase db, @Nullable String guid) {
        if (guid == null || guid.isEmpty()) {
            return null;
        }
        Cursor c = null;
        try {
            c = db.query(TABLE, COLUMNS, "GUID=?", new String[]{guid}, null, null, "_id DESC", "1");
            return c.moveToFirst() ? new StyleItem(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                    c.getString(4), c.getString(5), c.getString(6)) : null;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "findById " + guid, t);
            return null;
        } finally {
            IO.closeQuietly(c);
        }
    }
}
