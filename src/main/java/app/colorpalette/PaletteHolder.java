/*
 * Caches colour palettes in groups, where a group is a major id plus an optional sub key and each
 * palette in a group is keyed by its minor id; one process-wide instance is reached through
 * getInstance. Each method first resolves the group through findKey, which returns the stored
 * PaletteKey instance, because the outer map can only match keys by identity. Saving keeps the
 * first palette stored for a minor id. Readers hand out immutable copies. getFirstPaletteOfMajor
 * prefers the pattern recorded by setSelectedPattern and otherwise takes the first palette in the
 * group.
 */
package app.colorpalette;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.ImmutableList;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import makeup.pattern.PatternData;

public final class PaletteHolder {

    /**
     * Maps each group key to its palettes by minor id. PaletteKey has no equals or hashCode, so
     * the outer map matches keys by instance, and a lookup needs the stored key that findKey
     * returns.
     */
    private final Map<PaletteHolder.PaletteKey, Map<String, PaletteHolder.Palette>> palettes = new ConcurrentHashMap<>();
    private final Lock lock = new ReentrantLock();
    /** The pattern (minor id) last chosen for each palette (major id); its held palette comes first. */
    private final Map<String, String> selectedPatterns = new ConcurrentHashMap<>();

    public PaletteHolder() {
    }

    public static PaletteHolder getInstance() {
        return PaletteHolder.InstanceHolder.get();
    }

    public void savePalette(@NonNull String majorId, @NonNull String minorId, PaletteHolder.Palette palette) {
        this.savePaletteWithKey(majorId, minorId, "", palette);
    }

    public void savePaletteWithKey(@NonNull String majorId, @NonNull String minorId, String key, PaletteHolder.Palette palette) {
        try {
            lock.lock();
            // hasPaletteWithKey looks in the group for this sub key, so only a minorId already
            // stored there blocks the save.
            if(hasPaletteWithKey(majorId, minorId, key)){
                Log.verbose("ColorPickerPaletteHolder", "Palette already saved. backup.majorId=" + majorId + ", backup.minorId=" + minorId);
                return;
            }
            // findKey returns the stored group key when one exists. Otherwise its new key is put
            // into the map together with a new inner map, which is how a group is first created.
            PaletteKey paletteKey = findKey(majorId, key);
            Map<String, Palette> key2Palette = palettes.get(paletteKey);
            if (key2Palette == null) {
                key2Palette = new ConcurrentHashMap<>();
                palettes.put(paletteKey, key2Palette);
            }
            key2Palette.put(minorId, palette);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Works like savePaletteWithKey, but the ids and the sub key come from the palette itself. A
     * palette built without setSubKey has a null sub key, so it lands in the same group as the
     * empty-string key that savePalette(majorId, minorId, palette) uses.
     */
    public void savePalette(Palette palette) {
        try {
            lock.lock();
            if(hasPaletteWithKey(palette.majorId, palette.minorId, palette.subKey)){
                Log.verbose("ColorPickerPaletteHolder", "Palette already saved. backup.majorId=" + palette.majorId + ", backup.minorId=" + palette.minorId);
                return;
            }
            PaletteKey paletteKey = findKey(palette.majorId, palette.subKey);
            Map<String, Palette> key2Palette = palettes.get(paletteKey);
            if (key2Palette == null) {
                key2Palette = new ConcurrentHashMap<>();
                palettes.put(paletteKey, key2Palette);
            }
            key2Palette.put(palette.minorId, palette);
        } finally {
            lock.unlock();
        }
    }

    public void clear() {
        this.palettes.clear();
        // Drops the recorded selections as well, so no stale minor id outlives the palettes it
        // pointed to.
        this.selectedPatterns.clear();
    }

    public List<PaletteHolder.Palette> getPalettesOfMajor(String majorId) {
        return this.getPalettes(majorId, null);
    }

    /**
     * Returns an immutable snapshot of the group's palettes in the inner ConcurrentHashMap's
     * iteration order, not the order they were saved, or an empty list when the group is unknown.
     */
    public List<PaletteHolder.Palette> getPalettes(String majorId, String key) {
        List result;
        try {
            this.lock.lock();
            PaletteKey paletteKey = findKey(majorId, key);
            if (!this.palettes.containsKey(paletteKey)) {
                result = Collections.emptyList();
            } else {
                Map<String, Palette> key2Palette = palettes.get(paletteKey);
                result = key2Palette != null ? ImmutableList.copyOf(key2Palette.values()): Collections.emptyList();
            }
        } finally {
            this.lock.unlock();
        }

        return result;
    }

    public void removePalettesOfMajor(String majorId) {
        this.removePalettes(majorId, null);
    }

    public void removePalettes(String majorId, String key) {
        // When no stored key matches, findKey returns a new key that is not in the map, and the
        // remove does nothing.
        PaletteKey paletteKey = this.findKey(majorId, key);
        this.palettes.remove(paletteKey);
    }

    public void removePalette(String majorId, String minorId) {
        this.removePaletteWithKey(majorId, minorId, null);
    }

    public void removePaletteWithKey(String majorId, String minorId, String key) {
        PaletteKey paletteKey = this.findKey(majorId, key);
        Map<String, Palette> key2Palette = palettes.get(paletteKey);
        if (key2Palette != null) {
            key2Palette.remove(minorId);
        }
    }

    public boolean hasPalette(String majorId, String minorId) {
        return this.hasPaletteWithKey(majorId, minorId, null);
    }

    /**
     * Checks only the group for this sub key: a minor id saved under sub key "a" is not found when
     * the key is null.
     */
    public boolean hasPaletteWithKey(String majorId, String minorId, String key) {
        PaletteKey paletteKey = this.findKey(majorId, key);
        Map<String, Palette> key2Palette = palettes.get(paletteKey);
        return key2Palette != null && key2Palette.containsKey(minorId);
    }

    @Nullable
    public PaletteHolder.Palette getFirstPaletteOfMajor(String majorId) {
        // The selected minor id is looked up in the group with no sub key. If nothing is selected,
        // or that palette is no longer stored, the first palette of the same group is returned, or
        // null if the group has none.
        String selected = selectedPatterns.get(majorId);
        PaletteHolder.Palette palette = selected != null ? getPalette(majorId, selected) : null;
        return palette != null ? palette : this.getFirstPalette(majorId, null);
    }

    public void setSelectedPattern(@NonNull String majorId, @NonNull String minorId) {
        // Only records the choice; the minor id does not have to match a saved palette, because
        // getFirstPaletteOfMajor falls back when it does not.
        selectedPatterns.put(majorId, minorId);
    }

    @Nullable
    public PaletteHolder.Palette getFirstPalette(String majorId, String key) {
        PaletteHolder.Palette result;
        try {
            lock.lock();
            PaletteKey paletteKey = findKey(majorId, key);
            if (!palettes.containsKey(paletteKey)) {
                result = null;
            } else {
                // getPalettes takes the same lock again; a ReentrantLock lets the thread that
                // holds it acquire it again, so this nested call does not block.
                List<Palette> palettes = getPalettes(majorId, key);
                result = palettes.isEmpty() ? null: palettes.get(0);
            }
        } finally {
            lock.unlock();
        }
        return result;
    }


    @Nullable
    public PaletteHolder.Palette getPalette(String majorId, String minorId) {
        // Looks only in the group with no sub key, so palettes saved under a sub key are not
        // returned here.
        PaletteKey paletteKey = this.findKey(majorId, null);
        Map<String, PaletteHolder.Palette> key2Palette = palettes.get(paletteKey);
        return key2Palette != null ? key2Palette.get(minorId): null;
    }

    // Reuses a stored key with the same major id and sub key, both empty counting as equal.
    @NonNull
    public final PaletteKey findKey(String majorId, String key) {
        for (PaletteKey paletteKey : this.palettes.keySet()) {
            // For a stored key ("eye", null), findKey("eye", "") matches through the branch where
            // both are empty, while findKey("eye", "a") does not match and returns a key that is
            // not stored. A stored non-empty sub key needs an exact equals match.
            if (paletteKey.majorId.equals(majorId)
                    && (!TextUtils.isEmpty(paletteKey.minorId) && paletteKey.minorId.equals(key)
                    || TextUtils.isEmpty(paletteKey.minorId) && TextUtils.isEmpty(key))) {
                return paletteKey;
            }
        }
        return new PaletteKey(majorId, key);
    }

    @NonNull
    public List<ColorData> getPaletteColors(String majorId, String minorId) {
        return this.getPaletteColorsWithKey(majorId, minorId, null);
    }

    @NonNull
    public List<ColorData> getPaletteColorsWithKey(String majorId, String minorId, String key) {
        List<ColorData> result;
        try {
            lock.lock();
            // Each ColorData is copied with its copy constructor into an immutable list. An
            // unknown group or minor id gives an empty list, never null.
            ImmutableList.Builder<ColorData> builder = ImmutableList.builder();
            PaletteKey paletteKey = findKey(majorId, key);
            Map<String, Palette> key2Palette = palettes.get(paletteKey);
            if(key2Palette != null) {
                Palette palette = key2Palette.get(minorId);
                if (palette != null) {
                    for(ColorData colorData: palette.colors) {
                        builder.add(new ColorData(colorData));
                    }
                }
            }
            result = builder.build();
        } finally {
            lock.unlock();
        }
        return result;
    }

    public static class PaletteKey {
        private final String majorId;
        /**
         * Holds the group's sub key, not a palette's minor id.
         */
        private final String minorId;

        public PaletteKey(String majorId, String minorId) {
            this.majorId = majorId;
            this.minorId = minorId;
        }
    }

    public static final class InstanceHolder {
        public static final PaletteHolder INSTANCE = new PaletteHolder();

        public static PaletteHolder get() {
            return INSTANCE;
        }
    }

    public static class Palette {
        private final List<ColorData> colors;
        private final PatternData.PatternParams category;
        private final String majorId;
        private final String minorId;
        private final String subKey;
        private final BeautyMode mode;

        public Palette(PaletteHolder.Palette.PaletteBuilder builder) {
            this.mode = builder.mode;
            this.majorId = builder.majorId;
            this.minorId = builder.minorId;
            // Copies each ColorData from the builder through its copy constructor into an
            // immutable list, so later changes to the builder's list do not reach the palette.
            ImmutableList.Builder<ColorData> colorDataBuilder = ImmutableList.builderWithExpectedSize(builder.colors.size());
            for (ColorData colorData: builder.colors) {
                colorDataBuilder.add(new ColorData(colorData));
            }
            this.colors = colorDataBuilder.build();
            this.category = builder.category;
            this.subKey = builder.subKey;
        }

        public List<ColorData> getColors() {
            return this.colors;
        }

        public PatternData.PatternParams getCategory() {
            return this.category;
        }

        public String getMajorId() {
            return this.majorId;
        }

        public String getMinorId() {
            return this.minorId;
        }

        public static class PaletteBuilder {
            /**
             * Fields left unset keep these defaults: mode UNDEFINED, an empty colour list, empty
             * major and minor ids, and a null category and sub key.
             */
            private BeautyMode mode = BeautyMode.UNDEFINED;
            private List<ColorData> colors = Collections.emptyList();
            private PatternData.PatternParams category;
            private String majorId = "";
            private String minorId = "";
            private String subKey;

            public PaletteBuilder() {
            }

            public PaletteHolder.Palette build() {
                return new PaletteHolder.Palette(this);
            }

            public PaletteHolder.Palette.PaletteBuilder setMode(BeautyMode mode) {
                this.mode = mode;
                return this;
            }

            public PaletteHolder.Palette.PaletteBuilder setColors(List<ColorData> colors) {
                this.colors = colors;
                return this;
            }

            public PaletteHolder.Palette.PaletteBuilder setCategory(PatternData.PatternParams category) {
                this.category = category;
                return this;
            }

            public PaletteHolder.Palette.PaletteBuilder setMajorId(String majorId) {
                this.majorId = majorId;
                return this;
            }

            public PaletteHolder.Palette.PaletteBuilder setMinorId(String minorId) {
                this.minorId = minorId;
                return this;
            }

            public PaletteHolder.Palette.PaletteBuilder setSubKey(String subKey) {
                this.subKey = subKey;
                return this;
            }
        }
    }
}
