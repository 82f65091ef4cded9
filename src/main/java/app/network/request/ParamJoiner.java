/*
 * Both methods delegate to ListJoiner.join, so guids and secret ids are joined into the same form.
 */
package app.network.request;

import app.download.cache.ListJoiner;

/**
 * Joins guids into one request parameter value.
 */
public final class ParamJoiner {
    private ParamJoiner() {
    }

    public static String joinGuids(Iterable<?> guids) {
        return ListJoiner.join(guids);
    }

    public static String joinSecretIds(Iterable<?> secretIds) {
        return ListJoiner.join(secretIds);
    }
}
