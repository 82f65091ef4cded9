package app.web;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Adds the campaign tags to a link the app opens in its web viewer: utm_source and utm_campaign,
 * each only when given and not already in the link (a link keeps the tags it was sent with).
 */
public final class UrlDecorator {
    private UrlDecorator() {
    }

    public static String decorate(String url, Uri uri, @Nullable String utmSource, @Nullable String utmCampaign) {
        Uri.Builder builder = uri.buildUpon();
        boolean changed = append(builder, uri, "utm_source", utmSource);
        changed |= append(builder, uri, "utm_campaign", utmCampaign);
        return changed ? builder.build().toString() : url;
    }

    private static boolean append(Uri.Builder builder, Uri uri, String key, @Nullable String value) {
        if (value == null || value.isEmpty() || uri.getQueryParameter(key) != null) {
            return false;
        }
        builder.appendQueryParameter(key, value);
        return true;
    }
}
