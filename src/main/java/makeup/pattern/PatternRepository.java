package makeup.pattern;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.content.dao.CursorUtils;
import app.zendemex.ItemDetails;

/**
 * Static access to the PatternInfo table (Contract.DatabaseTable.PATTERN_INFO). A row is an
 * ItemDetails: id GUID, name PatternType, brand Name (localized JSON), sku ThumbPath, color Source,
 * size SupportMode, weight Version, enabled IsNew, group SkuGUID, category ExtraData, subtitle
 * ColorImagePath, tagline ToolImagePath, description TextureSupportedMode, imageUrl HiddenInRoom,
 * priority Positions, flagA is_premium, flagB is_nft. Queries log failures and return empty
 * results or null; writes name the writable file (YmkDatabase.queryString) and let database exceptions reach the caller.
 */
public final class PatternRepository {

    private static final String TAG = "PatternRepository";
    public static final String TABLE = "PatternInfo";

    private static final String[] COLUMNS = {"GUID", "PatternType", "Name", "ThumbPath", "Source", "SupportMode",
            "Version", "IsNew", "SkuGUID", "ExtraData", "ColorImagePath", "ToolImagePath", "TextureSupportedMode",
            "HiddenInRoom", "Positions", "is_premium", "is_nft"};

    private PatternRepository() {
    }

    public static long insert(SQLiteDatabase db, ItemDetails details) {
        return db.insertOrThrow(YmkDatabase.queryString(db, TABLE), null, toContentValues(details));
    }

    /** Replaces the pattern's row and its palette rows in one transaction. */
    public static void savePatterns(final SQLiteDatabase db, final ItemDetails details, final Collection<PatternData> patterns) {
        CursorUtils.runInTransaction(db, () -> {
            db.delete(YmkDatabase.queryString(db, TABLE), "GUID=?", new String[]{details.getId()});
            insert(db, details);
            for (PatternData pattern : patterns) {
                PatternLookup.insert(db, pattern);
            }
        });
    }

    /** Deletes the pattern and the palette rows that name it. */
    public static void delete(final SQLiteDatabase db, final String guid) {
        CursorUtils.runInTransaction(db, () -> {
            db.delete(YmkDatabase.queryString(db, TABLE), "GUID=?", new String[]{guid});
            PatternLookup.deleteByPattern(db, guid);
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
    public static ItemDetails getItemDetails(SQLiteDatabase db, String guid) {
        List<ItemDetails> rows = query(db, "GUID=?", new String[]{guid});
        if (rows.size() > 1) {
            Log.warn(TAG, "more than one pattern with guid " + guid);
        }
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The stored patterns among the guids, keyed by guid; missing ones are left out. */
    public static Map<String, ItemDetails> getItemDetailsMap(SQLiteDatabase db, Collection<String> guids) {
        Map<String, ItemDetails> result = new LinkedHashMap<>();
        for (String guid : guids) {
            ItemDetails details = getItemDetails(db, guid);
            if (details != null) {
                result.put(guid, details);
            }
        }
        return result;
    }

    public static List<ItemDetails> queryBySku(SQLiteDatabase db, String skuGuid) {
        return query(db, "SkuGUID=?", new String[]{skuGuid});
    }

    /** The patterns of the SKUs, each once. */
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

    public static boolean hasPattern(SQLiteDatabase db, String guid) {
        return !guids(db, "GUID=?", new String[]{guid}).isEmpty();
    }

    /** Pattern guids of one type (a template tag); a null source takes every source. */
    public static List<String> getGuidsByType(SQLiteDatabase db, String patternType, @Nullable String source) {
        return source == null
                ? guids(db, "PatternType=?", new String[]{patternType})
                : guids(db, "PatternType=? AND Source=?", new String[]{patternType, source});
    }

    /** Patterns of one type (PatternType) and source (null: every source); premium ones (is_premium) only when includePremium. */
    public static List<String> getIdsByType(SQLiteDatabase db, String patternType, @Nullable String source, boolean includePremium) {
        String where = "PatternType=?" + (source != null ? " AND Source=?" : "") + (includePremium ? "" : " AND is_premium=0");
        return guids(db, where, source != null ? new String[]{patternType, source} : new String[]{patternType});
    }

    public static List<String> getIdsBySource(SQLiteDatabase db, String source) {
        return guids(db, "Source=?", new String[]{source});
    }

    /**
     * Patterns that belong to an SKU but were installed by something else (a look, a download):
     * removing the SKU must not take them away.
     */
    public static List<String> getNotRemovablePatternIds(SQLiteDatabase db) {
        return guids(db, "SkuGUID IS NOT NULL AND SkuGUID != '' AND (Source IS NULL OR Source != ?)",
                new String[]{"SKU"});
    }

    /** The SKUs of the patterns, each once. */
    public static List<String> getSkuIds(SQLiteDatabase db, Collection<String> guids) {
        List<String> result = new ArrayList<>();
        for (String guid : guids) {
            ItemDetails details = getItemDetails(db, guid);
            if (details != null && details.getGroup() != null && !details.getGroup().isEmpty()
                    && !result.contains(details.getGroup())) {
                result.add(details.getGroup());
            }
        }
        return result;
    }

    public static ContentValues toContentValues(ItemDetails d) {
        ContentValues values = new ContentValues();
        values.put("GUID", d.getId());
        values.put("PatternType", d.getName());
        values.put("Name", d.getBrand());
        values.put("ThumbPath", d.getSku());
        values.put("Source", d.getColor());
        values.put("SupportMode", d.getSize());
        values.put("Version", d.getWeight());
        values.put("IsNew", d.isEnabled() ? 1 : 0);
        values.put("SkuGUID", d.getGroup());
        values.put("ExtraData", d.getCategory());
        values.put("ColorImagePath", d.getSubtitle());
        values.put("ToolImagePath", d.getTagline());
        values.put("TextureSupportedMode", d.getDescription());
        values.put("HiddenInRoom", d.getImageUrl());
        values.put("Positions", d.getPriority());
        values.put("is_premium", d.isFlagA() ? 1 : 0);
        values.put("is_nft", d.isFlagB() ? 1 : 0);
        return values;
    }

    private static ItemDetails fromCursor(Cursor c) {
        return new ItemDetails(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                c.getString(5), c.getFloat(6), c.getInt(7) != 0, c.getString(8), c.getString(9), c.getString(10),
                c.getString(11), c.getString(12), c.getString(13), c.getInt(14), c.getInt(15) != 0, c.getInt(16) != 0);
    }

    private static List<ItemDetails> query(SQLiteDatabase db, String where, String[] args) {
        Cursor c = null;
        try {
            c = db.query(TABLE, COLUMNS, where, args, null, null, "_id");
            List<ItemDetails> result = new ArrayList<>();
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
