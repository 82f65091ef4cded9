package app.functional;

import jv.a_2;
import jv.l_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import yu.j_2;

/**
 * Builds the mapper, memoizer, deferred and thunk kinds from plain functions.
 */
public interface CacheFactory {
    @NotNull
    <K, V> MappingFunction<K, V> createMapper(@NotNull l_2<? super K, ? extends V> mapper);

    @NotNull
    <K, V> Memoizer<K, V> createMemoizer();

    @NotNull
    <T> Deferred<T> createDeferred(@NotNull a_2<? extends T> computable);

    /**
     * defaultValue is declared non-null, like the computable.
     */
    @NotNull
    <T> Deferred<T> createDeferredWithDefault(@NotNull a_2<? extends T> computable, @NotNull T defaultValue);

    @NotNull
    <T> Thunk<T> createThunk(@NotNull a_2<? extends T> computable);

    @NotNull
    <K, V> ValueMapper<K, V> createReadOnlyMapper(@NotNull l_2<? super K, ? extends V> mapper);

    /**
     * onError is optional and takes a Boolean; onComplete accepts the produced T.
     */
    @NotNull
    <T> Deferred<T> createDeferredWithFallback(@NotNull a_2<? extends T> computable,
                                                @Nullable l_2<? super Boolean, ? extends T> onError,
                                                @NotNull l_2<? super T, j_2> onComplete);
}
