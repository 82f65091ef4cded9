package makeup.pattern;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import app.ids.YmkDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import com.pf.ymk.model.YMKPrimitiveData;
import com.google.gson.JsonObject;
import java.util.Map;
import java.util.HashMap;

/**
 * Static access to the PatternPaletteInfo table (Contract.DatabaseTable.PATTERN_PALETTE_INFO):
 * which palettes a pattern supports, with the intensities, radius and extra parameters of each
 * pair. Rows are PatternData. Queries log failures and return empty results or null; writes name the writable
 * file (YmkDatabase.queryString) and let database exceptions reach the caller.
 */
public final class PatternLookup {

    private static final String TAG = "PatternLookup";
    public static final String TABLE = "PatternPaletteInfo";

    private static final String[] COLUMNS = {"PatternGUID", "PaletteGUID", "PaletteColorIndex", "Source",
            "ColorCount", "ColorIntensities", "Radius", "HiddenIntensity", "extra", "Version"};

    private PatternLookup() {
    }

    public static long insert(SQLiteDatabase db, PatternData pattern) {
        // The table's UNIQUE (PatternGUID, PaletteGUID, PaletteColorIndex, Source) replaces an
        // existing row of the same key.
        return db.insertOrThrow(YmkDatabase.queryString(db, TABLE), null, pattern.toContentValues());
    }

    /** Rewrites the intensities of every row of the pair; returns the number of rows changed. */
    public static int updateColorIntensities(SQLiteDatabase db, String patternGuid, String paletteGuid, String colorIntensities) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("ColorIntensities", colorIntensities);
        return db.update(YmkDatabase.queryString(db, TABLE), values, "PatternGUID=? AND PaletteGUID=?", new String[]{patternGuid, paletteGuid});
    }

    /** Rewrites the extra parameters (attributes) of every row of the pair; returns the number of rows changed. */
    public static int updateAttributes(SQLiteDatabase db, String patternGuid, String paletteGuid, PatternData.PatternParams attributes) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("extra", attributes.config.toString());
        return db.update(YmkDatabase.queryString(db, TABLE), values, "PatternGUID=? AND PaletteGUID=?", new String[]{patternGuid, paletteGuid});
    }

    /** Rewrites the color indices and the intensities of every row of the pair. */
    public static int updateColorIntensities(SQLiteDatabase db, String patternGuid, String paletteGuid, String paletteColorIndex, String colorIntensities) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("PaletteColorIndex", paletteColorIndex);
        values.put("ColorIntensities", colorIntensities);
        return db.update(YmkDatabase.queryString(db, TABLE), values, "PatternGUID=? AND PaletteGUID=?", new String[]{patternGuid, paletteGuid});
    }

    public static int deleteByPattern(SQLiteDatabase db, String patternGuid) {
        return db.delete(YmkDatabase.queryString(db, TABLE), "PatternGUID=?", new String[]{patternGuid});
    }

    public static int deleteByPalette(SQLiteDatabase db, String paletteGuid) {
        return db.delete(YmkDatabase.queryString(db, TABLE), "PaletteGUID=?", new String[]{paletteGuid});
    }

    public static List<PatternData> queryAll(SQLiteDatabase db) {
        return query(db, null, null);
    }

    /** The patterns a palette supports, in insertion order. */
    public static List<PatternData> getPatternsForPalette(SQLiteDatabase db, String paletteGuid) {
        return query(db, "PaletteGUID=?", new String[]{paletteGuid});
    }

    /** The first row of the pair, or null. */
    @Nullable
    public static PatternData getPattern(SQLiteDatabase db, String patternGuid, String paletteGuid) {
        List<PatternData> rows = query(db, "PatternGUID=? AND PaletteGUID=?", new String[]{patternGuid, paletteGuid});
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first row of the pair with these palette color indices, or null. */
    @Nullable
    public static PatternData getPattern(SQLiteDatabase db, String patternGuid, String paletteGuid, String paletteColorIndex) {
        List<PatternData> rows = query(db, "PatternGUID=? AND PaletteGUID=? AND PaletteColorIndex=?",
                new String[]{patternGuid, paletteGuid, paletteColorIndex});
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** "" when the pair is not stored. */
    public static String getColorIntensities(SQLiteDatabase db, String patternGuid, String paletteGuid) {
        PatternData row = getPattern(db, patternGuid, paletteGuid);
        return row == null || row.colorIntensities == null ? "" : row.colorIntensities;
    }

    public static String getColorIntensities(SQLiteDatabase db, String patternGuid, String paletteGuid, String paletteColorIndex) {
        PatternData row = getPattern(db, patternGuid, paletteGuid, paletteColorIndex);
        return row == null || row.colorIntensities == null ? "" : row.colorIntensities;
    }

    public static String getRadius(SQLiteDatabase db, String patternGuid, String paletteGuid) {
        PatternData row = getPattern(db, patternGuid, paletteGuid);
        return row == null || row.radius == null ? "" : row.radius;
    }

    public static String getHiddenIntensity(SQLiteDatabase db, String patternGuid, String paletteGuid) {
        PatternData row = getPattern(db, patternGuid, paletteGuid);
        return row == null || row.hiddenIntensity == null ? "" : row.hiddenIntensity;
    }

    /** PatternData.DEFAULT_PARAMS when the pair is not stored or has no extra parameters. */
    public static PatternData.PatternParams getPatternParams(SQLiteDatabase db, String patternGuid, String paletteGuid) {
        PatternData row = getPattern(db, patternGuid, paletteGuid);
        return row == null || row.extraParams == null ? PatternData.DEFAULT_PARAMS : row.extraParams;
    }

    /** The palettes of a pattern; a null source takes every source. */
    public static List<String> getPaletteGuids(SQLiteDatabase db, String patternGuid, @Nullable String source) {
        return source == null
                ? distinct(db, "PaletteGUID", "PatternGUID=?", new String[]{patternGuid})
                : distinct(db, "PaletteGUID", "PatternGUID=? AND Source=?", new String[]{patternGuid, source});
    }

    /** The patterns of a palette; a null source takes every source. */
    public static List<String> getPatternGuids(SQLiteDatabase db, String paletteGuid, @Nullable String source) {
        return source == null
                ? distinct(db, "PatternGUID", "PaletteGUID=?", new String[]{paletteGuid})
                : distinct(db, "PatternGUID", "PaletteGUID=? AND Source=?", new String[]{paletteGuid, source});
    }

    /** The patterns of a palette stored under one palette color index; a null source takes every source. */
    public static List<String> getPatternGuids(SQLiteDatabase db, String paletteGuid, String paletteColorIndex, @Nullable String source) {
        return source == null
                ? distinct(db, "PatternGUID", "PaletteGUID=? AND PaletteColorIndex=?", new String[]{paletteGuid, paletteColorIndex})
                : distinct(db, "PatternGUID", "PaletteGUID=? AND PaletteColorIndex=? AND Source=?",
                new String[]{paletteGuid, paletteColorIndex, source});
    }

    /** The patterns stored for a palette, of a source (null: any); as getPatternGuids. */
    public static List<String> findPatternNames(SQLiteDatabase db, String paletteGuid, @Nullable String source) {
        return getPatternGuids(db, paletteGuid, source);
    }

    /** The color intensities of the row as numbers ("40, 60" gives [40, 60]); unreadable parts are skipped. */
    public static List<Integer> getColorIntensityValues(SQLiteDatabase db, String patternGuid, String paletteGuid, String paletteColorIndex) {
        List<Integer> result = new ArrayList<>();
        for (String part : getColorIntensities(db, patternGuid, paletteGuid, paletteColorIndex).split(",")) {
            try {
                if (!part.trim().isEmpty()) {
                    result.add(Math.round(Float.parseFloat(part.trim())));
                }
            } catch (NumberFormatException ignored) {
                // Not a number: no intensity for that color.
            }
        }
        return result;
    }

    /**
     * A pattern made for that many colors: with a name, the first whose PatternInfo name text
     * contains it, else (or when none does) null; without a name, the first such pattern.
     */
    @Nullable
    public static String findPatternPath(SQLiteDatabase db, @Nullable String name, int colorCount) {
        List<String> patterns = distinct(db, "PatternGUID", "ColorCount=?", new String[]{String.valueOf(colorCount)});
        if (name == null) {
            return patterns.isEmpty() ? null : patterns.get(0);
        }
        for (String patternGuid : patterns) {
            app.zendemex.ItemDetails pattern = PatternRepository.getItemDetails(db, patternGuid);
            if (pattern != null && pattern.getLocalizedName() != null && pattern.getLocalizedName().contains(name)) {
                return patternGuid;
            }
        }
        return null;
    }

    /** Every palette any of the patterns supports, each once. */
    public static List<String> getPaletteGuids(SQLiteDatabase db, Collection<String> patternGuids) {
        return distinctIn(db, "PaletteGUID", "PatternGUID", patternGuids);
    }

    /** Every pattern any of the palettes supports, each once. */
    public static List<String> getPatternGuids(SQLiteDatabase db, Collection<String> paletteGuids) {
        return distinctIn(db, "PatternGUID", "PaletteGUID", paletteGuids);
    }

    /** The palettes of each pattern, by pattern guid; patterns without palettes are left out. */
    public static Map<String, List<String>> getPaletteIdsByPatterns(SQLiteDatabase db, Collection<String> patternGuids) {
        Map<String, List<String>> result = new HashMap<>();
        for (String patternGuid : patternGuids) {
            List<String> paletteGuids = getPaletteGuids(db, patternGuid, null);
            if (!paletteGuids.isEmpty()) {
                result.put(patternGuid, paletteGuids);
            }
        }
        return result;
    }

    /** The pattern's palettes at the positions (its palettes in stored order); positions out of range are skipped. */
    public static List<String> getIdsByIndexes(SQLiteDatabase db, String patternGuid, List<Integer> indexes) {
        return pick(getPaletteGuids(db, patternGuid, null), indexes);
    }

    /** The palettes of a pattern from one source; a null type takes every source. */
    public static List<String> getPaletteIds(SQLiteDatabase db, String patternGuid, @Nullable YMKPrimitiveData.SourceType type) {
        return getPaletteGuids(db, patternGuid, type != null ? type.name() : null);
    }

    public static List<String> getIdsBySource(SQLiteDatabase db, String patternGuid, @Nullable String source) {
        return getPaletteGuids(db, patternGuid, source);
    }

    /** The palettes stored for the pattern under one palette color index; a null type takes every source. */
    public static List<String> getSubPaletteIds(SQLiteDatabase db, String patternGuid, String paletteColorIndex,
                                                @Nullable YMKPrimitiveData.SourceType type) {
        return type == null
                ? distinct(db, "PaletteGUID", "PatternGUID=? AND PaletteColorIndex=?", new String[]{patternGuid, paletteColorIndex})
                : distinct(db, "PaletteGUID", "PatternGUID=? AND PaletteColorIndex=? AND Source=?",
                new String[]{patternGuid, paletteColorIndex, type.name()});
    }

    /**
     * The color sets (PaletteInfo.ColorSetGUID) of the pattern's palettes under one palette color
     * index, at the positions (null: all), without the excluded palettes (null: none).
     */
    public static List<String> getColorSetIds(SQLiteDatabase db, String patternGuid, String paletteColorIndex,
                                              @Nullable YMKPrimitiveData.SourceType type, @Nullable List<Integer> indexes,
                                              @Nullable Collection<String> excludedPalettes) {
        List<String> result = new ArrayList<>();
        for (String paletteGuid : pick(getSubPaletteIds(db, patternGuid, paletteColorIndex, type), indexes)) {
            if (excludedPalettes != null && excludedPalettes.contains(paletteGuid)) {
                continue;
            }
            app.zendemex.Item palette = makeup.palette.PaletteRepository.getItem(db, paletteGuid);
            if (palette != null && palette.getName() != null && !palette.getName().isEmpty()) {
                result.add(palette.getName());
            }
        }
        return result;
    }

    /** The colour sets (PaletteColorIndex, such as "0,2") the palette has, in one pattern when patternGuid is given. */
    public static List<String> getColorSetIndexes(SQLiteDatabase db, String paletteGuid, @Nullable String patternGuid) {
        return patternGuid == null
                ? distinct(db, "PaletteColorIndex", "PaletteGUID=?", new String[]{paletteGuid})
                : distinct(db, "PaletteColorIndex", "PaletteGUID=? AND PatternGUID=?", new String[]{paletteGuid, patternGuid});
    }

    /** Sets one key of the extra parameters of every row of the pattern; returns the rows changed. */
    public static int updateValue(SQLiteDatabase db, String patternGuid, String key, String value) {
        int changed = 0;
        for (PatternData row : query(db, "PatternGUID=?", new String[]{patternGuid})) {
            JsonObject config = row.extraParams != null ? row.extraParams.config.deepCopy() : new JsonObject();
            config.addProperty(key, value);
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("extra", config.toString());
            changed += db.update(YmkDatabase.queryString(db, TABLE), values,
                    "PatternGUID=? AND PaletteGUID=? AND PaletteColorIndex=? AND Source=?",
                    new String[]{row.patternGuid, row.paletteGuid, row.paletteColorIndex, row.source});
        }
        return changed;
    }

    private static List<String> pick(List<String> ids, @Nullable List<Integer> indexes) {
        if (indexes == null) {
            return ids;
        }
        List<String> result = new ArrayList<>();
        for (Integer index : indexes) {
            if (index != null && index >= 0 && index < ids.size()) {
                result.add(ids.get(index));
            }
        }
        return result;
    }

    private static List<String> distinctIn(SQLiteDatabase db, String column, String keyColumn, Collection<String> keys) {
        if (keys == null || keys.isEmpty()) {
            return Collections.emptyList();
        }
        // SQLite takes at most 999 bound values in one statement, so long lists go in chunks.
        LinkedHashSet<String> result = new LinkedHashSet<>();
        List<String> all = new ArrayList<>(keys);
        for (int from = 0; from < all.size(); from += 500) {
            List<String> chunk = all.subList(from, Math.min(all.size(), from + 500));
            StringBuilder where = new StringBuilder(keyColumn).append(" IN (");
            for (int i = 0; i < chunk.size(); i++) {
                where.append(i == 0 ? "?" : ",?");
            }
            where.append(')');
            result.addAll(distinct(db, column, where.toString(), chunk.toArray(new String[0])));
        }
        return new ArrayList<>(result);
    }

    private static List<String> distinct(SQLiteDatabase db, String column, String where, String[] args) {
        Cursor c = null;
        try {
            c = db.query(true, TABLE, new String[]{column}, where, args, null, null, "_id", null);
            List<String> result = new ArrayList<>();
            while (c.moveToNext()) {
                result.add(c.getString(0));
            }
            return result;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "distinct " + column, t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(c);
        }
    }

    private static List<PatternData> query(SQLiteDatabase db, @Nullable String where, @Nullable String[] args) {
        Cursor c = null;
        try {
            c = db.query(TABLE, COLUMNS, where, args, null, null, "_id");
            List<PatternData> result = new ArrayList<>();
            while (c.moveToNext()) {
                result.add(new PatternData(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getInt(4), c.getString(5), c.getString(6), c.getString(7),
                        PatternData.paramsFromJson(c.getString(8)), c.getFloat(9)));
            }
            return result;
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "query " + where, t);
            return Collections.emptyList();
        } finally {
            IO.closeQuietly(c);
        }
    }
}
