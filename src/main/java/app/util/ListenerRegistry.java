/*
 * Keeps one list of listeners for each listener type under the registry's lock. register and
 * unregister change the list for a Class key. dispatch copies that list and calls the callback on
 * each listener in the order they were registered.
 */
package app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners grouped by their listener type. Dispatch walks a snapshot, so a listener may
 * unregister itself while it is being called.
 */
public final class ListenerRegistry {

    public interface Listener {
    }

    public interface Callback<T extends Listener> {
        void invoke(T listener);
    }

    private final Map<Class<? extends Listener>, List<Listener>> listeners = new HashMap<>();

    public synchronized <T extends Listener> void register(Class<T> type, T listener) {
        List<Listener> list = listeners.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(type, list);
        }
        // Null listeners and listeners already in the list are skipped, so a listener appears at
        // most once per type and a single unregister removes it.
        if (listener != null && !list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized <T extends Listener> void unregister(Class<T> type, T listener) {
        List<Listener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    public synchronized void clear() {
        listeners.clear();
    }

    public <T extends Listener> void dispatch(Class<T> type, Callback<T> callback) {
        List<Listener> snapshot;
        synchronized (this) {
            List<Listener> list = listeners.get(type);
            // The copy is taken under the lock, but the callbacks run outside it, so other threads
            // may register or unregister meanwhile; their changes reach only later dispatches.
            snapshot = list == null ? new ArrayList<Listener>() : new ArrayList<>(list);
        }
        for (Listener listener : snapshot) {
            callback.invoke(type.cast(listener));
        }
    }
}
