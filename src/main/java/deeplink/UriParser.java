/*
 * Turns an Android Uri into an immutable ParsedUri in one call, reading path segments and query
 * parameters and putting empty strings or -1 in place of missing parts, so callers need no null
 * checks on scheme, host, action or id.
 */
package deeplink;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Splits an app link (scheme://host/action/id?...) into its parts: host, action (the first path
 * segment), id (the last path segment or the "id" parameter, when numeric; else -1) and the
 * backTarget parameter.
 */
public final class UriParser {
    private UriParser() {
    }

    public static final class ParsedUri {
        @NonNull
        public final String scheme;
        @NonNull
        public final String host;
        @NonNull
        public final String action;
        /**
         * -1 when neither source gives text or the text is not a whole number.
         */
        public final long id;
        public final String backTarget;

        ParsedUri(@NonNull String scheme, @NonNull String host, @NonNull String action, long id, String backTarget) {
            this.scheme = scheme;
            this.host = host;
            this.action = action;
            this.id = id;
            this.backTarget = backTarget;
        }
    }

    @NonNull
    public static ParsedUri parse(@NonNull Uri uri) {
        final List<String> segments = uri.getPathSegments();
        final String action = segments.isEmpty() ? "" : segments.get(0);
        // Opaque URIs such as mailto:x have no query, and getQueryParameter throws on them, so
        // they skip straight to the segments.
        String idText = uri.isHierarchical() ? uri.getQueryParameter("id") : null;
        if (idText == null && !segments.isEmpty()) {
            idText = segments.get(segments.size() - 1);
        }
        long id = -1L;
        if (idText != null) {
            try {
                id = Long.parseLong(idText);
            } catch (NumberFormatException e) {
                id = -1L;
            }
        }
        return new ParsedUri(uri.getScheme() != null ? uri.getScheme() : "", uri.getHost() != null ? uri.getHost() : "", action, id,
                uri.isHierarchical() ? uri.getQueryParameter("backTarget") : null);
    }
}
