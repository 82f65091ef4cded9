package com.torletro.beautycircle.utility.js;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Handles the links a web page opens in one scheme and host (such as ymk://web_ready), instead of
 * the web view loading them.
 */
public abstract class UrlHandler {
    public final String scheme;
    public final String host;

    public UrlHandler(@NonNull String scheme, @NonNull String host) {
        this.scheme = scheme;
        this.host = host;
    }

    /** Handles the link if it is this handler's; true when it did. */
    public boolean handles(@Nullable Uri uri) {
        if (uri == null || !scheme.equalsIgnoreCase(uri.getScheme()) || !host.equalsIgnoreCase(uri.getHost())) {
            return false;
        }
        handle(uri);
        return true;
    }

    public abstract void handle(@NonNull Uri uri);

    /** No page to show: no URL, or the empty page. */
    public static boolean isBlank(@Nullable String url) {
        return TextUtils.isEmpty(url) || "about:blank".equals(url);
    }
}
