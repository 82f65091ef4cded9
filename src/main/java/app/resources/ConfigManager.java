package app.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values the running app shares between screens for its reports (for example VIDEO_WATCH_TIME:
 * how long post videos played since the post page last reported it, in ms). Kept in memory only.
 */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private final Map<String, Long> longs = new ConcurrentHashMap<>();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** The value under key; 0 when none was put. */
    public long getLong(String key) {
        Long value = longs.get(key);
        return value != null ? value : 0L;
    }

    public void putLong(String key, long value) {
        longs.put(key, value);
    }

    /** Adds delta to the value under key. */
    public void addLong(String key, long delta) {
        longs.merge(key, delta, Long::sum);
    }
}
