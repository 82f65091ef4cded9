package makeup.palette;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import makeup.pattern.PatternLookup;

/**
 * Palette id queries over the PaletteInfo table (PaletteRepository's rows; Ext1 is the template
 * tag, PaletteOrder the order palettes are shown in). PaletteInfo has no premium column: a palette
 * counts as premium when a premium pattern (PatternInfo.is_premium) uses it. Queries log failures
 * and return empty results or null.
 */
public final class PaletteDao {

    private static final String TAG = "PaletteDao";
    private static final String TABLE = PaletteRepository.TABLE;
    private static final String ORDER = "CAST(PaletteOrder AS INTEGER), _id";
    private static final String NOT_PREMIUM = "GUID NOT IN (SELECT PaletteGUID FROM " + PatternLookup.TABLE
            + " WHERE PatternGUID IN (SELECT GUID FROM PatternInfo WHERE is_premium=1))";

    private PaletteDao() {
    }

    /** The palettes of a query, in display order. */
    public static List<String> getPaletteIds(SQLiteDatabase db, Query query) {
        String where = "Ext1=?" + (query.includePremium ? "" : " AND " + NOT_PREMIUM);
        return guids(db, where, new String[]{query.name}, query.offset, query.limit);
    }

    /**
     * The palette at position index + offset among those of a template tag and source, or null.
     */
    @Nullable
    public static String getPaletteId(SQLiteDatabase db, String tag, String source, int index, int offset) {
        List<String> ids = guids(db, "Ext1=? AND Source=?", new String[]{tag, source}, index + offset, 1);
        return ids.isEmpty() ? null : ids.get(0);
    }

    /** The palettes of a template tag and source, in display order, from position offset on. */
    public static List<String> getPaletteIds(SQLiteDatabase db, String tag, String source, int offset) {
        return guids(db, "Ext1=? AND Source=?", new String[]{tag, source}, offset, -1);
    }

    /** The palettes of an SKU whose sub type (the template palette's subtype, ExtraData; "" for none) is one of the type names. */
    public static List<String> getPaletteIdsBySubTypes(SQLiteDatabase db, String skuGuid, Collection<String> typeNames) {
        if (typeNames == null || typeNames.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> args = new ArrayList<>();
        args.add(skuGuid);
        StringBuilder where = new StringBuilder("SkuGUID=? AND ExtraData IN (");
        for (String name : typeNames) {
            where.append(args.size() == 1 ? "?" : ",?");
            args.add(name);
        }
        where.append(')');
        return guids(db, where.toString(), args.toArray(new String[0]), 0, -1);
    }

    /** The patterns that use each palette, by palette id; palettes no pattern uses map to an empty list. */
    public static Map<String, List<String>> getIdMap(SQLiteDatabase db, List<String> paletteIds) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        for (String paletteId : paletteIds) {
            result.put(paletteId, PatternLookup.getPatternGuids(db, paletteId, null));
        }
        return result;
    }

    private static List<String> guids(SQLiteDatabase db, String where, String[] args, int offset, int limit) {
        Cursor c = null;
        try {
            String limitClause = limit < 0 && offset <= 0 ? null
                    : Math.max(0, offset) + "," + (limit < 0 ? Integer.MAX_VALUE : limit);
            c = db.query(true, TABLE, new String[]{"GUID"}, where, args, null, null, ORDER, limitClause);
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

    /** Which palettes of a template tag to list: a page (offset, limit; -1 for all) and whether premium ones count. */
    public static final class Query {
        public final String name;
        public final int limit;
        public final int offset;
        public final boolean includePremium;

        private Query(Builder builder) {
            this.name = builder.name;
            this.limit = builder.limit;
            this.offset = builder.offset;
            this.includePremium = builder.includePremium;
        }

        public static final class Builder {
            private final String name;
            private int limit = -1;
            private int offset;
            private boolean includePremium = true;

            public Builder(String name) {
                this.name = name;
            }

            public Builder setLimit(int limit) {
                this.limit = limit;
                return this;
            }

            public Builder setOffset(int offset) {
                this.offset = offset;
                return this;
            }

            public Builder setIncludePremium(boolean includePremium) {
                this.includePremium = includePremium;
                return this;
            }

            public Query build() {
                return new Query(this);
            }
        }
    }
}
