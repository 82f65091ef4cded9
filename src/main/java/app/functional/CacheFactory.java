/*
 * Declares factories that wrap Kotlin function objects into this package's types: mapper
 * interfaces over a one-argument function, a memoizer, and Deferred or Thunk values over a
 * zero-argument computation. The interface fixes only the signatures and leaves any caching to
 * implementations.
 */
package app.functional;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;

public interface CacheFactory {
    @NotNull
    <K, V> MappingFunction<K, V> createMapper(@NotNull Function1<? super K, ? extends V> mapper);

    @NotNull
    <K, V> Memoizer<K, V> createMemoizer();

    @NotNull
    <T> Deferred<T> createDeferred(@NotNull Function0<? extends T> computable);

    @NotNull
    <T> Deferred<T> createDeferredWithDefault(@NotNull Function0<? extends T> computable, @NotNull T defaultValue);

    @NotNull
    <T> Thunk<T> createThunk(@NotNull Function0<? extends T> computable);

    @NotNull
    <K, V> ValueMapper<K, V> createReadOnlyMapper(@NotNull Function1<? super K, ? extends V> mapper);

    /**
     * onError is the only nullable parameter; it takes a Boolean and yields a T, while onComplete
     * receives a T and returns Unit.
     */
    @NotNull
    <T> Deferred<T> createDeferredWithFallback(@NotNull Function0<? extends T> computable,
                                                @Nullable Function1<? super Boolean, ? extends T> onError,
                                                @NotNull Function1<? super T, Unit> onComplete);
}
