package app.cache;

import com.pf.common.utility.References;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 *  A memory sensitive cache based on {@link WeakReference}.
 *
 * @param <K> the type of keys in the cache
 * @param <V> the type of values which are stored as {@link WeakReference}s in the cache
 */
public final class WeakCache<K, V> {

    /**
     * Values are held only weakly, so an entry drops out of lookups once its value is collected.
     */
    public final ConcurrentMap<K, WeakEntry<K, V>> map = new ConcurrentHashMap<K, WeakEntry<K, V>>();
    public final ReferenceQueue<V> queue = new ReferenceQueue<V>();

    public V get(K key) {
        purgeStale();
        return References.getReader(map.get(key));
    }

    public V put(K key, V value) {
        purgeStale();
        WeakEntry<K, V> result = map.put(key, new WeakEntry<K, V>(key, value, queue));
        return References.getReader(result);
    }

    /**
     * The two-argument remove deletes a key only if it still maps to this exact entry. A newer put
     * for the same key therefore survives the purge.
     */
    public final void purgeStale() {
        while (true) {
            @SuppressWarnings("unchecked")
            final WeakEntry<K, V> entry = (WeakEntry<K, V>) queue.poll();
            if (entry == null)
                return;
            map.remove(entry.key, entry);
        }
    }

    public V remove(K key) {
        purgeStale();
        return References.getReader(map.remove(key));
    }

    public static class WeakEntry<K, V> extends WeakReference<V> {

        /**
         * The key is kept so purgeStale can find the map slot after the value is gone.
         */
        public final K key;

        public WeakEntry(K key, V referent, ReferenceQueue<? super V> queue) {
            super(referent, queue);
            this.key = key;
        }

    }
}
