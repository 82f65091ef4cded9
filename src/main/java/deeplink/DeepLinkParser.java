package deeplink;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Reads the parts of an app deep link (scheme://host/...) the screens branch on.
 */
public final class DeepLinkParser {

    private DeepLinkParser() {
    }

    public static DeepLink parse(@NonNull Uri uri) {
        return new DeepLink(uri);
    }

    public static final class DeepLink {
        /** The link's host ("privacy", "action", ...), "" when it has none. */
        public final String host;
        /**
         * The community post the link opens: ybc://post/<id>, or a postId query parameter; null
         * when the link names none.
         */
        public final Long postId;
        /** The first path segment (ymk://action/<action>), "" when the link has none. */
        public final String action;
        /** The last path segment (a post id, a live channel), else the "id" parameter; null when neither. */
        public final String id;

        DeepLink(@NonNull Uri uri) {
            final String h = uri.getHost();
            this.host = h == null ? "" : h;
            String id = "post".equals(this.host) && !uri.getPathSegments().isEmpty()
                    ? uri.getPathSegments().get(0) : uri.getQueryParameter("postId");
            Long value = null;
            if (id != null) {
                try {
                    value = Long.parseLong(id.trim());
                } catch (NumberFormatException e) {
                    value = null;
                }
            }
            this.postId = value;
            final java.util.List<String> segments = uri.getPathSegments();
            this.action = segments.isEmpty() ? "" : segments.get(0);
            this.id = !segments.isEmpty() ? segments.get(segments.size() - 1) : uri.getQueryParameter("id");
        }
    }
}
