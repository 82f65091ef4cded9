/*
 * Each save method copies one value object's getters into a ContentValues and inserts it as a
 * single row. Each get method reads the rows of one pattern back in _id order and rebuilds value
 * objects from the cursor by column position. deleteByPattern removes a pattern's rows from both
 * tables at once.
 */
package makeup.mask;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ids.YmkDatabase;

/**
 * Static access to the MaskInfo and TattooMaskInfo tables (Contract.DatabaseTable.MASK_INFO,
 * TATTOO_MASK_INFO): the mask images of a pattern, in stored order. Queries log failures and
 * return empty lists; writes name the writable file (YmkDatabase.queryString) and let database
 * exceptions reach the caller.
 */
public final class MaskRepository {

    private static final String TAG = "MaskRepository";
    public static final String TABLE = "MaskInfo";
    public static final String TATTOO_TABLE = "TattooMaskInfo";

    /**
     * The array order fixes the cursor indexes getMasks reads (0 PatternId through 8
     * HairWarpingStrength), so it must match the MaskInfo constructor's argument order.
     */
    private static final String[] COLUMNS = {"PatternId", "MaskOrder", "MaskPath", "ExtraData", "Ext_1", "Ext_2",
            "ObbPath", "OccluderPath", "HairWarpingStrength"};
    /**
     * Indexes 0 to 5 here line up with the TattooMaskInfo constructor's six arguments in the same
     * order.
     */
    private static final String[] TATTOO_COLUMNS = {"PatternId", "TattooMaskOrder", "TattoMaskPath", "ExtraData",
            "Ext_1", "Ext_2"};

    private MaskRepository() {
    }

    public static long saveMask(SQLiteDatabase db, MaskInfo mask) {
        ContentValues values = new ContentValues();
        values.put("PatternId", mask.getPatternGuid());
        values.put("MaskOrder", mask.getOrder());
        values.put("MaskPath", mask.getSrcPath());
        values.put("ExtraData", mask.getExtraData());
        values.put("Ext_1", mask.getThumbnail());
        // Ext_2 takes the mask's color set guid, the same value getGuid returns.
        values.put("Ext_2", mask.getColorSetId());
        values.put("ObbPath", mask.getObbPath());
        values.put("OccluderPath", mask.getOccluderPath());
        values.put("HairWarpingStrength", mask.getHairWarpingStrength());
        // insertOrThrow returns the new row id and throws SQLException rather than returning -1
        // when the insert fails.
        return db.insertOrThrow(YmkDatabase.queryString(db, TABLE), null, values);
    }

    public static long saveTattooMask(SQLiteDatabase db, TattooMaskInfo mask) {
        ContentValues values = new ContentValues();
        values.put("PatternId", mask.getPatternGuid());
        values.put("TattooMaskOrder", mask.getOrder());
        values.put("TattoMaskPath", mask.getSrcPath());
        values.put("ExtraData", mask.getExtraData());
        values.put("Ext_1", mask.getExt1());
        values.put("Ext_2", mask.getExt2());
        return db.insertOrThrow(YmkDatabase.queryString(db, TATTOO_TABLE), null, values);
    }

    /** Deletes the pattern's masks and tattoo masks. */
    public static void deleteByPattern(SQLiteDatabase db, String patternGuid) {
        // The two deletes run one after the other; a table with no rows for the pattern simply
        // deletes none.
        db.delete(YmkDatabase.queryString(db, TABLE), "PatternId=?", new String[]{patternGuid});
        db.delete(YmkDatabase.queryString(db, TATTOO_TABLE), "PatternId=?", new String[]{patternGuid});
    }

    public static List<MaskInfo> getMasks(SQLiteDatabase db, String patternGuid) {
        Cursor c = null;
        try {
            // Reads use the plain table name, and ordering by _id returns masks in the order they
            // were inserted.
            c = db.query(TABLE, COLUMNS, "PatternId=?", new String[]{patternGuid}, null, null, "_id");
            List<MaskInfo> result = new ArrayList<>();
            while (c.moveToNext()) {
                // A NULL HairWarpingStrength becomes -1 rather than the 0 that getInt would give,
                // so a stored 0 and a missing value stay distinct.
                result.add(new MaskInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6), c.getString(7), c.isNull(8) ? -1 : c.getInt(8)));
            }
            return result;
        } catch (Throwable t) {
            // Any failure, such as a missing table, is logged and yields an empty list, which
            // callers cannot tell apart from a pattern with no masks.
            Log.errorThrowable(TAG, "getMasks " + patternGuid, t);
            return Collections.emptyList();
        } finally {
            // c is still null when query itself threw, and closeQuietly is called in that case
            // too.
            IO.closeQuietly(c);
        }
    }

    public static List<TattooMaskInfo> getTattooMasks(SQLiteDatabase db, String patternGuid) {
        Cursor c = null;
        try {
            // Like getMasks, tattoo masks come back in _id order, so they keep the order they were
            // saved in.
            c = db.query(TATTOO_TABLE, TATTOO_COLUMNS, "PatternId=?", new String[]{patternGuid}, null, null, "_id");
            List<TattooMaskInfo> result = new ArrayList<>();
            while (c.moveToNext()) {
                result.add(new TattooMaskInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5)));
            }
            return result;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "getTattooMasks " + patternGuid, t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(c);
        }
    }
}
