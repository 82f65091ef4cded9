/*
 * Copies chosen preference entries from one SharedPreferences file into another, keeping each
 * value's type, through a single editor that is committed at the end.
 */
package app.util;

import android.content.SharedPreferences;

import com.google.common.base.Predicate;

import java.util.Map;
import java.util.Set;

/**
 * Helpers over SharedPreferences as a whole.
 */
public final class PreferencesUtils {
    private PreferencesUtils() {
    }

    /**
     * Copies the entries of from whose keys pass keyFilter into to, each with its own type, and
     * commits them together.
     */
    @SuppressWarnings("unchecked")
    public static void copyKeys(SharedPreferences from, SharedPreferences to, Predicate<? super String> keyFilter) {
        final SharedPreferences.Editor editor = to.edit();
        for (Map.Entry<String, ?> entry : from.getAll().entrySet()) {
            final String key = entry.getKey();
            if (!keyFilter.apply(key)) {
                continue;
            }
            final Object value = entry.getValue();
            // Each stored type gets its matching put. A value of any other type is skipped, and
            // keys the filter rejects keep whatever value they already have in to.
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set<String>) value);
            }
        }
        // commit writes synchronously and blocks the calling thread; copied entries overwrite
        // entries in to that have the same key.
        editor.commit();
    }
}
