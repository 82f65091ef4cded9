/*
 * Reads and writes one palette's style row, turning PaletteStyle objects into the table's
 * text-stored columns and back. save clears the palette's rows before inserting one. get takes the
 * row with the highest _id, so when several rows share a palette, the newest wins. The get and
 * find aliases below all delegate to get.
 */
package makeup.palette;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import app.ids.YmkDatabase;

/**
 * Static access to the PaletteStyleInfo table (Contract.DatabaseTable.PALETTE_STYLE_INFO): one
 * style row a palette. Queries log failures and return null; writes name the writable file
 * (YmkDatabase.queryString) and let database exceptions reach the caller.
 */
public final class PaletteStyleLookup {

    private static final String TAG = "PaletteStyleLookup";
    public static final String TABLE = "PaletteStyleInfo";

    /**
     * The order here is the cursor index order get reads: 0 is the palette, 1 the style, and 2 to
     * 4 the numbers.
     */
    private static final String[] COLUMNS = {"palette_guid", "style_guid", "inner_ratio", "feather_strength", "intensity"};

    private PaletteStyleLookup() {
    }

    /** Replaces the palette's style row. */
    public static void save(SQLiteDatabase db, PaletteStyle style) {
        String table = YmkDatabase.queryString(db, TABLE);
        // Deleting first leaves only the new row for this palette; if insertOrThrow then throws,
        // the delete has already run unless the caller holds a transaction.
        db.delete(table, "palette_guid=?", new String[]{style.getPaletteGuid()});
        ContentValues values = new ContentValues();
        values.put("palette_guid", style.getPaletteGuid());
        values.put("style_guid", style.getStyleGuid());
        // The numbers are stored as text, so an innerRatio of 50 is stored as "50" and toInt reads
        // it back.
        values.put("inner_ratio", String.valueOf(style.getInnerRatio()));
        values.put("feather_strength", String.valueOf(style.getFeatherStrength()));
        values.put("intensity", String.valueOf(style.getIntensity()));
        db.insertOrThrow(table, null, values);
    }

    public static int delete(SQLiteDatabase db, String paletteGuid) {
        return db.delete(YmkDatabase.queryString(db, TABLE), "palette_guid=?", new String[]{paletteGuid});
    }

    /** The style row of the palette, or null. */
    @Nullable
    public static PaletteStyle get(SQLiteDatabase db, String paletteGuid) {
        Cursor c = null;
        try {
            // With _id DESC and a limit of "1", this returns the most recently inserted row of the
            // palette.
            c = db.query(TABLE, COLUMNS, "palette_guid=?", new String[]{paletteGuid}, null, null, "_id DESC", "1");
            return c.moveToFirst() ? new PaletteStyle(c.getString(0), c.getString(1), toInt(c.getString(2)),
                    toInt(c.getString(3)), toInt(c.getString(4))) : null;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "get " + paletteGuid, t);
            return null;
        } finally {
            IO.closeQuietly(c);
        }
    }

    @Nullable
    public static PaletteStyle getPaletteStyle(SQLiteDatabase db, String paletteGuid) {
        return get(db, paletteGuid);
    }

    @Nullable
    public static PaletteStyle findById(SQLiteDatabase db, String paletteGuid) {
        return get(db, paletteGuid);
    }

    @Nullable
    public static PaletteStyle findPaletteStyle(SQLiteDatabase db, String paletteGuid) {
        return get(db, paletteGuid);
    }

    @Nullable
    public static PaletteStyle findByPaletteGuid(SQLiteDatabase db, String paletteGuid) {
        return get(db, paletteGuid);
    }

    /** Values are stored as text ("50" or "50.0"); unreadable ones count as 0. */
    private static int toInt(@Nullable String value) {
        try {
            // The cast truncates toward zero: "50.7" gives 50 and "-2.5" gives -2.
            return value == null ? 0 : (int) Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            // Text such as "abc" lands here and reads as 0, like a null column.
            return 0;
        }
    }
}
