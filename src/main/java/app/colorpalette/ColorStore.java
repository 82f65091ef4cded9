/*
 * Keeps, for each string key, a set of named colour entries, and each entry maps an integer index
 * to a ColorData; one process-wide instance is reached through getInstance. Each lookup by name
 * goes through findOrCreateEntry, which returns the stored entry with that name or else a fresh
 * one that is not stored. ColorEntry does not override equals or hashCode, so testing whether the
 * key's set contains the result tells a stored entry from a fresh one. The methods that read or
 * change the per-key sets do so while holding one ReentrantLock.
 */
package app.colorpalette;

import androidx.annotation.NonNull;

import com.pf.ymk.model.YMKPrimitiveData.ColorData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.util.CollectionUtils;

public final class ColorStore {
    /**
     * Maps each key to its entries. The sets are plain HashSets, so they are changed under the
     * lock, and because ColorEntry keeps identity equality, membership is decided by instance.
     */
    private final Map<String, Set<ColorEntry>> entries = new ConcurrentHashMap<>();
    private final Lock lock = new ReentrantLock();

    public ColorStore() {
    }

    public static ColorStore getInstance() {
        return ColorStore.InstanceHolder.get();
    }

    /**
     * Reuses the stored entry with this name or creates one, records the colour only when the
     * index is zero or more, then puts the set back into the map. That put is what stores a new
     * set the first time a key is seen. Adding an entry that is already in the set leaves the set
     * unchanged, so calling addColor("k", "lip", 2, c) twice keeps one entry, and putColor keeps
     * the first colour at index 2.
     */
    public void addColor(@NonNull String key, @NonNull String name, int index, ColorData colorData) {
        try {
            lock.lock();

            Set<ColorEntry> set;
            if (entries.containsKey(key)) {
                set = entries.get(key);
            } else {
                set = new HashSet<>();
            }

            if (set != null) {
                ColorEntry entry = this.findOrCreateEntry(key, name);
                if (index > -1) {
                    entry.putColor(index, colorData);
                }
                set.add(entry);
                entries.put(key, set);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Index -1 makes addColor skip putColor, so this only registers the named entry, with no
     * colours, under the key.
     */
    public void addEntry(@NonNull String key, @NonNull String name) {
        this.addColor(key, name, -1, null);
    }

    /**
     * Gives the key an empty set so that hasKey reports it, without adding any entry.
     */
    public void ensureKey(@NonNull String key) {
        try {
            lock.lock();
            if(!this.entries.containsKey(key)) {
                this.entries.put(key, new HashSet<>());
            }
        } finally {
            lock.unlock();
        }
    }

    public void clear() {
        this.entries.clear();
    }

    public boolean hasColor(@NonNull String key, @NonNull String name, @NonNull int index) {
        boolean result;
        try {
            this.lock.lock();
            Set<ColorEntry> set = entries.get(key);
            if (!CollectionUtils.isEmpty(set)) {
                // For a name that is not yet stored, this is a fresh entry that set.contains
                // rejects, so the result is false.
                ColorEntry entry = this.findOrCreateEntry(key, name);
                if (set.contains(entry) && entry != null && entry.colors.get(index) != null) {
                    return true;
                }
                return false;
            }
            result = false;
        } finally {
            this.lock.unlock();
        }
        return result;
    }

    public boolean hasEntry(@NonNull String key, @NonNull String name) {
        try {
            this.lock.lock();
            Set<ColorEntry> set = entries.get(key);
            return !CollectionUtils.isEmpty(set) && set.contains(this.findOrCreateEntry(key, name));
        } finally {
            this.lock.unlock();
        }
    }

    public boolean hasKey(@NonNull String key) {
        return this.entries.containsKey(key);
    }

    /**
     * Returns null for an unknown key, an empty set, a name with no stored entry, or an index with
     * no colour.
     */
    public ColorData getColor(@NonNull String key, @NonNull String name, @NonNull int index) {
        ColorData result;
        try {
            this.lock.lock();
            Set<ColorEntry> set = entries.get(key);
            if (!CollectionUtils.isEmpty(set)) {
                ColorEntry entry = this.findOrCreateEntry(key, name);
                return !set.contains(entry) ? null: (entry == null ? null : entry.colors.get(index));
            }
            result = null;
        } finally {
            this.lock.unlock();
        }
        return result;
    }

    /** A copy of the key's entries: entry name to its colours by index (empty when the key has none). */
    @NonNull
    public Map<String, Map<Integer, ColorData>> getEntries(@NonNull String key) {
        Map<String, Map<Integer, ColorData>> result = new HashMap<>();
        try {
            lock.lock();
            Set<ColorEntry> set = entries.get(key);
            if (set != null) {
                for (ColorEntry entry : set) {
                    result.put(entry.name, new HashMap<>(entry.colors));
                }
            }
        } finally {
            lock.unlock();
        }
        return result;
    }

    /**
     * Scans the key's set by name. The entry created when nothing matches is not stored here;
     * addColor is what adds it. The method does not take the lock itself, so the locked callers
     * hold it while it runs.
     */
    @NonNull
    public final ColorEntry findOrCreateEntry(String key, String name) {
        Set<ColorEntry> set = entries.get(key);
        if(set != null) {
            for(ColorEntry entry: set) {
                if (entry.name.equals(name)) {
                    return entry;
                }
            }
        }
        return new ColorEntry(name);
    }

    /**
     * With an index of zero or more, only that slot is cleared, and only when the stored colour
     * has the same id as colorData; with -1 the whole entry leaves the set. For an unknown name,
     * the fresh entry holds no colours and is not in the set, so neither branch changes anything.
     */
    public void removeColor(@NonNull String key, @NonNull String name, int index, ColorData colorData) {
        try {
            this.lock.lock();
            Set<ColorEntry> set = entries.get(key);
            if (!CollectionUtils.isEmpty(set)) {
                ColorEntry entry = this.findOrCreateEntry(key, name);
                if (index > -1) {
                    entry.removeColor(index, colorData);
                } else {
                    set.remove(entry);
                }
            }
        } finally {
            this.lock.unlock();
        }
    }

    public void removeEntry(@NonNull String key, @NonNull String name) {
        this.removeColor(key, name, -1, null);
    }

    public void removeKey(@NonNull String key) {
        this.entries.remove(key);
    }

    public static final class InstanceHolder {
        public static final ColorStore INSTANCE = new ColorStore();

        public static ColorStore get() {
            return INSTANCE;
        }
    }

    public static class ColorEntry {
        private final Map<Integer, ColorData> colors = new HashMap<>();
        private final String name;

        public ColorEntry(String name) {
            this.name = name;
        }

        /**
         * The first colour stored for an index stays; a later put for the same index is ignored.
         */
        public void putColor(int index, @NonNull ColorData colorData) {

            if(!colors.keySet().contains(index)) {
                colors.put(index, colorData);
            }
        }

        /**
         * The id of colorData is read only when a colour is stored at that index.
         */
        public void removeColor(int index, ColorData colorData) {
            ColorData color = colors.get(index);
            if (color != null && color.getId().equals(colorData.getId())) {
                colors.remove(index);
            }
        }
    }
}
