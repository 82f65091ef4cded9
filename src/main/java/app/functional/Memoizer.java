/*
 * Declares compute, which yields a non-null value for key using callback.
 */
package app.functional;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public interface Memoizer<K, V> {
    @NotNull
    V compute(K key, @NotNull Function0<? extends V> callback);
}
