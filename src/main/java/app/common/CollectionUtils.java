package app.common;

import androidx.annotation.Nullable;

import java.util.Collection;

/**
 * Utils for Collections
 */
public final class CollectionUtils {

/**
 * Check whether collection is null or empty
 *
 * @param collection Collection to check
 * @return True if collection is null or empty.
 */
    public static boolean isEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
