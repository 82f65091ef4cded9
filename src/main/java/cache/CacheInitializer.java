package cache;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The export warm-up's product cache: init() (called once before the first save) turns caching on;
 * the palette lists ask isEnabled()/isCached(key) to show their hot and shop icons.
 */
public final class CacheInitializer {
    private static final Set<String> cachedKeys = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private static volatile boolean enabled;

    private CacheInitializer() {
    }

    /** Turns the cache on; later calls do nothing. */
    public static void init() {
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Records a key (a palette key) as cached; ignored while the cache is off or for empty keys. */
    public static void put(String key) {
        if (enabled && key != null && !key.isEmpty()) {
            cachedKeys.add(key);
        }
    }

    public static boolean isCached(String key) {
        return key != null && cachedKeys.contains(key);
    }

    /** Forgets every key and turns the cache off. */
    public static void reset() {
        cachedKeys.clear();
        enabled = false;
    }
}
