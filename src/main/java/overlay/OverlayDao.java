/*
 * Static helpers for the overlay table. A write creates the table if needed and inserts the item's
 * ContentValues. A read returns a look's rows sorted by OrderIndex.
 */
package overlay;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay layers of looks (Overlay table): a look's overlays in their order.
 */
public final class OverlayDao {
    public static final String TABLE = "Overlay";

    private OverlayDao() {
    }

    private static void ensureTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (LookGUID TEXT, ImagePath TEXT, OrderIndex INTEGER)");
    }

    public static long insert(SQLiteDatabase db, OverlayItem item) {
        ensureTable(db);
        // Returns the new row id, or -1 when SQLite rejects the insert.
        return db.insert(TABLE, null, item.toContentValues());
    }

    /** The look's overlays, first drawn first; empty when it has none. */
    public static List<OverlayItem> getItems(SQLiteDatabase db, String lookGuid) {
        List<OverlayItem> items = new ArrayList<>();
        // CREATE TABLE cannot run on a read-only database, so sqlite_master is checked first. A
        // missing table gives an empty list.
        if (db.isReadOnly()) {
            Cursor check = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{TABLE});
            try {
                if (!check.moveToFirst()) {
                    return items;
                }
            } finally {
                check.close();
            }
        } else {
            ensureTable(db);
        }
        // The column order here fixes the indexes 0, 1 and 2 read below. A look with no rows
        // yields an empty list.
        Cursor c = db.query(TABLE, new String[]{"LookGUID", "ImagePath", "OrderIndex"}, "LookGUID=?",
                new String[]{lookGuid}, null, null, "OrderIndex ASC");
        try {
            while (c.moveToNext()) {
                items.add(new OverlayItem(c.getString(0), c.getString(1), c.getInt(2)));
            }
        } finally {
            c.close();
        }
        return items;
    }
}
