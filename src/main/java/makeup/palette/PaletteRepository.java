package makeup.palette;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import app.ids.YmkDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.content.dao.CursorUtils;
import app.zendemex.Item;
import makeup.pattern.PatternData;
import makeup.pattern.PatternLookup;

/**
 * Static access to the PaletteInfo table (Contract.DatabaseTable.PALETTE_INFO). A row is an Item:
 * id GUID, name ColorSetGUID (the Set_GUID of its ColorInfo rows), count ColorCount, type Name
 * (localized JSON), color Thumbnail, size Source, weight Version, rank PaletteOrder, enabled isNew,
 * category SkuGUID, shade Ext1 (the template tag), material Ext2 (the color number), tag ExtraData,
 * enabledText Ext3. Queries log failures and return empty results or null; writes name the writable file
 * (YmkDatabase.queryString) and let database exceptions reach the caller.
 */
public final class PaletteRepository {

    private static final String TAG = "PaletteRepository";
    public static final String TABLE = "PaletteInfo";

    private static final String[] COLUMNS = {"GUID", "ColorSetGUID", "ColorCount", "Name", "Thumbnail", "Source",
            "Version", "PaletteOrder", "isNew", "SkuGUID", "Ext1", "Ext2", "ExtraData", "Ext3"};

    private PaletteRepository() {
    }

    public static long insert(SQLiteDatabase db, Item item) {
        return db.insertOrThrow(YmkDatabase.queryString(db, TABLE), null, toContentValues(item));
    }

    /** Replaces the palette's row and writes the pattern rows that name it, in one transaction. */
    public static void savePalette(final SQLiteDatabase db, final Item item, final Collection<PatternData> patterns) {
        CursorUtils.runInTransaction(db, () -> {
            db.delete(YmkDatabase.queryString(db, TABLE), "GUID=?", new String[]{item.getId()});
            insert(db, item);
            for (PatternData pattern : patterns) {
                PatternLookup.insert(db, pattern);
            }
        });
    }

    /** Deletes the palette and the pattern rows that name it. */
    public static void delete(final SQLiteDatabase db, final String guid) {
        CursorUtils.runInTransaction(db, () -> {
            db.delete(YmkDatabase.queryString(db, TABLE), "GUID=?", new String[]{guid});
            PatternLookup.deleteByPalette(db, guid);
        });
    }

    public static void delete(final SQLiteDatabase db, final Collection<String> guids) {
        CursorUtils.runInTransaction(db, () -> {
            for (String guid : guids) {
                delete(db, guid);
            }
        });
    }

    @Nullable
    public static Item getItem(SQLiteDatabase db, String guid) {
        List<Item> rows = query(db, "GUID=?", new String[]{guid});
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean hasPalette(SQLiteDatabase db, String guid) {
        return !guids(db, "GUID=?", new String[]{guid}).isEmpty();
    }

    public static List<String> getIdsBySource(SQLiteDatabase db, String source) {
        return guids(db, "Source=?", new String[]{source});
    }

    /** The palettes of the SKUs, each once. */
    public static List<String> getIdsBySkuId(SQLiteDatabase db, Collection<String> skuGuids) {
        List<String> result = new ArrayList<>();
        for (String skuGuid : skuGuids) {
            for (String guid : guids(db, "SkuGUID=?", new String[]{skuGuid})) {
                if (!result.contains(guid)) {
                    result.add(guid);
                }
            }
        }
        return result;
    }

    /** Palette guids of one template tag (Ext1). */
    public static List<String> getGuidsByType(SQLiteDatabase db, String type) {
        return guids(db, "Ext1=?", new String[]{type});
    }

    /**
     * Palettes that belong to an SKU but were installed by something else (a look, a download):
     * removing the SKU must not take them away.
     */
    public static List<String> getNotRemovablePaletteIds(SQLiteDatabase db) {
        return guids(db, "SkuGUID IS NOT NULL AND SkuGUID != '' AND (Source IS NULL OR Source != ?)",
                new String[]{"SKU"});
    }

    /** The SKUs of the palettes, each once. */
    public static List<String> getSkuIds(SQLiteDatabase db, Collection<String> guids) {
        List<String> result = new ArrayList<>();
        for (String guid : guids) {
            Item item = getItem(db, guid);
            if (item != null && item.getCategory() != null && !item.getCategory().isEmpty()
                    && !result.contains(item.getCategory())) {
                result.add(item.getCategory());
            }
        }
        return result;
    }

    /** The number of palettes of one template tag (Ext1) and source. */
    public static int count(SQLiteDatabase db, String tag, String source) {
        return guids(db, "Ext1=? AND Source=?", new String[]{tag, source}).size();
    }

    /** Sets the palette's text flag (Ext3, "true" or "false"); false when no palette has the guid. */
    public static boolean updateFlag(SQLiteDatabase db, String guid, String flag) {
        ContentValues values = new ContentValues();
        values.put("Ext3", flag);
        return db.update(YmkDatabase.queryString(db, TABLE), values, "GUID=?", new String[]{guid}) > 0;
    }

    public static ContentValues toContentValues(Item item) {
        ContentValues values = new ContentValues();
        values.put("GUID", item.getId());
        values.put("ColorSetGUID", item.getName());
        values.put("ColorCount", item.getCount());
        values.put("Name", item.getType());
        values.put("Thumbnail", item.getColor());
        values.put("Source", item.getSize());
        values.put("Version", item.getWeight());
        values.put("PaletteOrder", item.getRank());
        values.put("isNew", item.isEnabled() ? 1 : 0);
        values.put("SkuGUID", item.getCategory());
        values.put("Ext1", item.getShade());
        values.put("Ext2", item.getMaterial());
        values.put("ExtraData", item.getTag());
        values.put("Ext3", item.getEnabledText());
        return values;
    }

    private static Item fromCursor(Cursor c) {
        return new Item(c.getString(0), c.getString(1), c.getInt(2), c.getString(3), c.getString(4), c.getString(5),
                c.getFloat(6), c.getInt(7), c.getInt(8) != 0, c.getString(9), c.getString(10), c.getString(11),
                c.getString(12), "true".equals(c.getString(13)));
    }

    private static List<Item> query(SQLiteDatabase db, String where, String[] args) {
        Cursor c = null;
        try {
            c = db.query(TABLE, COLUMNS, where, args, null, null, "_id");
            List<Item> result = new ArrayList<>();
            while (c.moveToNext()) {
                result.add(fromCursor(c));
            }
            return result;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "query " + where, t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(c);
        }
    }

    private static List<String> guids(SQLiteDatabase db, String where, String[] args) {
        Cursor c = null;
        try {
            c = db.query(true, TABLE, new String[]{"GUID"}, where, args, null, null, "_id", null);
            List<String> result = new ArrayList<>();
            while (c.moveToNext()) {
                result.add(c.getString(0));
            }
            return result;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "guids " + where, t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(c);
        }
    }
}
