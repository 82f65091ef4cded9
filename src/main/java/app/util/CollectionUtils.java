/*
 * Null-tolerant collection helpers that treat a null collection, map or array as empty. The two
 * adding helpers still require a non-null target and only skip a null source.
 */
package app.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import checks.Preconditions2;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class CollectionUtils {
    public static <T> boolean isEmpty(@Nullable Collection<T> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(@Nullable Map<?, ?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isArrayEmpty(@Nullable Object[] a) {
        return a == null || a.length == 0;
    }

    /**
     * A null list becomes the shared immutable empty list, so callers must not add to the result.
     */
    public static <E> List<E> nullToEmptyList(List<E> list) {
        return list == null ? Collections.<E>emptyList() : list;
    }

    public static <K, V> Map<K, V> nullToEmptyMap(Map<K, V> map) {
        return map == null ? Collections.<K, V>emptyMap() : map;
    }

    public static <E> boolean addIfNonNull(@NonNull Collection<? super E> c, @Nullable E e) {
        Preconditions2.checkNotNull(c, "c == null");
        // A null element returns false without touching c; otherwise the result is whatever c.add
        // reports, for example false for a set that already holds e.
        return e != null && c.add(e);
    }

    /**
     * Same result as isArrayEmpty; length is never negative, so <= 0 only matches zero.
     */
    public static <T> boolean isEmpty(@Nullable T[] array) {
        return array == null || array.length <= 0;
    }

    public static int sizeOf(@Nullable Collection<?> collection) {
        return collection != null ? collection.size() : 0;
    }

    public static <E> boolean addAll(@NonNull Collection<? super E> c, @Nullable Collection<? extends E> elements) {
        Preconditions2.checkNotNull(c, "c == null");
        // A null source returns false and leaves c unchanged; otherwise the result is c.addAll's
        // own report of whether c changed.
        return elements != null && c.addAll(elements);
    }
}
