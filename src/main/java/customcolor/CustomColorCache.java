/*
 * Keeps, for the life of the process, the custom colour lists saved for each palette, sub palette
 * and pattern, in a single shared instance. Each Record is built through its Builder and stored
 * with put under a text key made from its three ids, and a later put with the same ids replaces
 * it. Lookups either match all three ids or match only the palette and sub palette across every
 * pattern. All cache methods lock on the instance, so callers on different threads see one
 * consistent map.
 */
package customcolor;

import androidx.annotation.Nullable;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The customised colour lists of a palette (with its sub palette) on a pattern, as the eye shadow
 * colour picker saved them. Held for the process only.
 */
public final class CustomColorCache {
    private static final CustomColorCache INSTANCE = new CustomColorCache();

    /**
     * A LinkedHashMap iterates in insertion order, and put keeps that order equal to the order of
     * the latest save, which getRecord relies on to find the newest record.
     */
    private final Map<String, Record> records = new LinkedHashMap<>();

    private CustomColorCache() {
    }

    public static CustomColorCache getInstance() {
        return INSTANCE;
    }

    /**
     * A null subGuid becomes "", so ("p1", "t2", null) and ("p1", "t2", "") both give the key
     * "p1\nt2\n" and name the same record.
     */
    private static String key(String paletteId, String patternId, String subGuid) {
        return paletteId + "\n" + patternId + "\n" + Objects.toString(subGuid, "");
    }

    /**
     * The pattern is not compared, so one palette matches its records on every pattern, and a null
     * subGuid again counts as "".
     */
    private static boolean samePalette(Record record, String paletteId, String subGuid) {
        return Objects.equals(record.paletteId, paletteId) && Objects.equals(Objects.toString(record.subGuid, ""), Objects.toString(subGuid, ""));
    }

    /**
     * Removing first moves a re-saved record to the end of the iteration order; a plain put on an
     * existing key would leave it in its old place.
     */
    public synchronized void put(Record record) {
        records.remove(key(record.paletteId, record.patternId, record.subGuid));
        records.put(key(record.paletteId, record.patternId, record.subGuid), record);
    }

    public synchronized boolean contains(String paletteId, String patternId, String subGuid) {
        return records.containsKey(key(paletteId, patternId, subGuid));
    }

    /** The colours saved for the palette on the pattern; an empty list when none are. */
    public synchronized List<YMKPrimitiveData.ColorData> getColors(String paletteId, String patternId, String subGuid) {
        final Record record = records.get(key(paletteId, patternId, subGuid));
        return record != null ? record.getColors() : Collections.<YMKPrimitiveData.ColorData>emptyList();
    }

    /** The latest record of the palette on any pattern, or null. */
    @Nullable
    public synchronized Record getRecord(String paletteId, String subGuid) {
        // The loop keeps overwriting found, so the last match in iteration order wins; after
        // saving A on t1, then B on t2, then A again, this returns A.
        Record found = null;
        for (Record record : records.values()) {
            if (samePalette(record, paletteId, subGuid)) {
                found = record;
            }
        }
        return found;
    }

    public synchronized List<Record> getRecords(String paletteId, String subGuid) {
        final List<Record> found = new ArrayList<>();
        for (Record record : records.values()) {
            if (samePalette(record, paletteId, subGuid)) {
                found.add(record);
            }
        }
        return found;
    }

    public synchronized void removeRecords(String paletteId, String subGuid) {
        // getRecords returns a new list, so entries can be removed from the map without changing
        // the collection being iterated.
        for (Record record : getRecords(paletteId, subGuid)) {
            records.remove(key(record.paletteId, record.patternId, record.subGuid));
        }
    }

    /** Marks the record of the palette on the pattern as applied to the camera. */
    public synchronized void markApplied(String paletteId, String patternId, String subGuid) {
        final Record record = records.get(key(paletteId, patternId, subGuid));
        if (record != null) {
            record.applied = true;
        }
    }

    public static final class Record {
        public final BeautyMode beautyMode;
        public final String paletteId;
        public final String patternId;
        public final String subGuid;
        private final List<YMKPrimitiveData.ColorData> colors;
        /**
         * The flag is volatile because markApplied sets it under the cache lock while isApplied
         * and the public field read it without one.
         */
        public volatile boolean applied;

        Record(Builder builder) {
            beautyMode = builder.beautyMode;
            paletteId = builder.paletteId;
            patternId = builder.patternId;
            subGuid = builder.subGuid;
            // The record holds its own list with a new ColorData built from each given one, so
            // later changes to the builder's list do not reach it.
            colors = new ArrayList<>();
            for (YMKPrimitiveData.ColorData color : builder.colors) {
                colors.add(new YMKPrimitiveData.ColorData(color));
            }
        }

        public BeautyMode getBeautyMode() {
            return beautyMode;
        }

        public String getPaletteId() {
            return paletteId;
        }

        public String getPatternId() {
            return patternId;
        }

        public String getSubGuid() {
            return subGuid;
        }

        public List<YMKPrimitiveData.ColorData> getColors() {
            return Collections.unmodifiableList(colors);
        }

        public boolean isApplied() {
            return applied;
        }

        public static final class Builder {
            private BeautyMode beautyMode;
            private String paletteId;
            private String patternId;
            private String subGuid;
            /**
             * A record built without setColors gets an empty colour list.
             */
            private List<YMKPrimitiveData.ColorData> colors = Collections.emptyList();

            public Builder setBeautyMode(BeautyMode beautyMode) {
                this.beautyMode = beautyMode;
                return this;
            }

            public Builder setPaletteId(String paletteId) {
                this.paletteId = paletteId;
                return this;
            }

            public Builder setPatternId(String patternId) {
                this.patternId = patternId;
                return this;
            }

            public Builder setSubGuid(String subGuid) {
                this.subGuid = subGuid;
                return this;
            }

            public Builder setColors(List<YMKPrimitiveData.ColorData> colors) {
                this.colors = colors;
                return this;
            }

            public Record build() {
                return new Record(this);
            }
        }
    }
}
