package app.download.cache;

import com.google.common.base.Joiner;

/**
 * Joins ids into the one comma-separated value a request parameter carries.
 */
public final class ListJoiner {
    public static final Joiner COMMA = Joiner.on(',').skipNulls();

    private ListJoiner() {
    }

    /**
     * Null entries are left out; an empty or null list gives "".
     */
    public static String join(Iterable<?> items) {
        return items == null ? "" : COMMA.join(items);
    }
}
