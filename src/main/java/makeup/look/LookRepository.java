package makeup.look;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import app.ids.YmkDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.zendemex.LookParams;

/**
 * Static access to the ColorInfo table (Contract.DatabaseTable.COLOR_INFO), the colors of a
 * palette's color set. A row is a LookParams: paletteGuid Set_GUID (the palette's ColorSetGUID),
 * version PatternType, position Color, coloringSection Intensity, foundationIntensityMode Source,
 * dalveTro ExtraData (the color's JSON settings), imagePath Ext_1, packGuid Ext_2. Queries log
 * failures and return empty results; writes name the writable file (YmkDatabase.queryString) and let database exceptions reach the caller.
 */
public final class LookRepository {

    private static final String TAG = "LookRepository";
    public static final String TABLE = "ColorInfo";

    private static final String[] COLUMNS = {"Set_GUID", "PatternType", "Color", "Intensity", "Source",
            "ExtraData", "Ext_1", "Ext_2"};

    private LookRepository() {
    }

    public static long insert(SQLiteDatabase db, LookParams params) {
        ContentValues values = new ContentValues();
        values.put("Set_GUID", params.getPaletteGuid());
        values.put("PatternType", params.getVersion());
        values.put("Color", params.getPosition());
        values.put("Intensity", params.getColoringSection());
        values.put("Source", params.getFoundationIntensityMode());
        values.put("ExtraData", params.getDalveTro());
        values.put("Ext_1", params.getImagePath());
        values.put("Ext_2", params.getPackGuid());
        return db.insertOrThrow(YmkDatabase.queryString(db, TABLE), null, values);
    }

    /** The colors of one set, in the order they were written. */
    public static List<LookParams> getLookParams(SQLiteDatabase db, String setGuid) {
        Cursor c = null;
        try {
            c = db.query(TABLE, COLUMNS, "Set_GUID=?", new String[]{setGuid}, null, null, "_id");
            List<LookParams> result = new ArrayList<>();
            while (c.moveToNext()) {
                result.add(new LookParams(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6), c.getString(7)));
            }
            return result;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "getLookParams " + setGuid, t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(c);
        }
    }

    /** The colours of a pattern type (template tag) stored from any of the sources, in the order they were written. */
    public static List<LookParams> getByTypeAndSources(SQLiteDatabase db, String patternType, String... sources) {
        if (sources.length == 0) {
            return Collections.emptyList();
        }
        StringBuilder where = new StringBuilder("PatternType=? AND Source IN (");
        String[] args = new String[sources.length + 1];
        args[0] = patternType;
        for (int i = 0; i < sources.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i + 1] = sources[i];
        }
        where.append(')');
        Cursor c = null;
        try {
            c = db.query(TABLE, COLUMNS, where.toString(), args, null, null, "_id");
            List<LookParams> result = new ArrayList<>();
            while (c.moveToNext()) {
                result.add(new LookParams(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6), c.getString(7)));
            }
            return result;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "getByTypeAndSources " + patternType, t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(c);
        }
    }

    public static int deleteBySetGuid(SQLiteDatabase db, String setGuid) {
        return db.delete(YmkDatabase.queryString(db, TABLE), "Set_GUID=?", new String[]{setGuid});
    }

    public static int deleteBySource(SQLiteDatabase db, String source) {
        return db.delete(YmkDatabase.queryString(db, TABLE), "Source=?", new String[]{source});
    }
}
