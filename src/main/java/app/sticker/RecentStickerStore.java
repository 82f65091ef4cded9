/*
 * Records when stickers are used in a preferences store, with one long timestamp per id key, and
 * reads back up to 32 ids ordered newest first. All instances share one static PreferencesWrapper.
 * Reading also prunes the store by removing entries beyond the newest 32.
 */
package app.sticker;

import android.content.Context;

import com.torletro.you.sticker.StickerObj;

import app.util.PreferencesWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RecentStickerStore {
    public static class PrefsHolder {
        public static final PreferencesWrapper PREFS = new PreferencesWrapper("LastUsedStickerPref");
    }

    public class RecentEntry implements Comparable<RecentEntry> {
        public String id;
        public long timestamp;

        public RecentEntry(String id, long timestamp) {
            this.id = id;
            this.timestamp = timestamp;
        }

        public static String getId(RecentEntry entry) {
            return entry.id;
        }

        // Newest first
        @Override
        public int compareTo(RecentEntry entry) {
            // Math.signum of the difference gives -1, 0 or 1, so the later timestamp sorts first.
            return (int)Math.signum(entry.timestamp - timestamp);
        }

        public Long getPackId() {
            return Long.parseLong(id);
        }
    }

    public RecentStickerStore(Context context) {}

    public void recordUse(StickerObj sticker) {
        // The key is the sticker's own id as a string; recording the same id again overwrites its
        // timestamp.
        String packId = Long.toString(sticker.getId());
        Long timestamp = now();
        prefs().setLong(packId, timestamp);
    }

    public List<Long> getRecentPackIds() {
        Map<String, ?> dataStore = prefs().getAll();
        List<RecentEntry> recentEntries = new ArrayList<>();
        List<Long> packIds = new ArrayList<>();
        for (Map.Entry<String, ?> entry : dataStore.entrySet()) {
            // Every stored value must be a Long and every key a decimal number, or this cast or
            // getPackId throws.
            recentEntries.add(new RecentEntry(entry.getKey(), (Long)entry.getValue()));
        }
        Collections.sort(recentEntries);
        // Example: 40 entries return the 32 newest ids and delete the 8 oldest keys.
        int limit = limitCount(recentEntries.size());
        for (int i = 0; i < recentEntries.size(); ++i) {
            if (i < limit) {
                packIds.add(recentEntries.get(i).getPackId());
            } else {
                prefs().removeKey(RecentEntry.getId(recentEntries.get(i)));
            }
        }
        return packIds;
    }

    public boolean isEmpty() {
        return (prefs().getAll().isEmpty());
    }

    public long now() {
        return new Date().getTime();
    }

    private final int MAX_COUNT = 32;

    public final int limitCount(int actualCount) {
        return Math.min(actualCount, MAX_COUNT);
    }

    public static PreferencesWrapper prefs() {
        return PrefsHolder.PREFS;
    }
}
