package app.collect;

import com.google.common.collect.ForwardingMap;
import com.google.common.collect.MapMaker;

import java.util.Map;

/**
 * A thread-safe map whose keys are compared by identity and held weakly: an entry goes away once
 * its key is no longer reachable elsewhere, so views kept here are not leaked.
 */
public class WeakIdentityMap<K, V> extends ForwardingMap<K, V> {

    private final Map<K, V> delegate = new MapMaker().weakKeys().makeMap();

    @Override
    protected Map<K, V> delegate() {
        return delegate;
    }
}
