package app.functional;

import jv.a_2;

import org.jetbrains.annotations.NotNull;

/**
 * Callback supplies the value for a key; the result is declared non-null.
 */
public interface Memoizer<K, V> {
    @NotNull
    V compute(K key, @NotNull a_2<? extends V> callback);
}
