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

        DeepLink(@NonNull Uri uri) {
            final String h = uri.getHost();
            this.host = h == null ? "" : h;
        }
    }
}
