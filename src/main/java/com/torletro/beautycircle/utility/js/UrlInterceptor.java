package com.torletro.beautycircle.utility.js;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Takes over some of the links a web page opens (acting on them in the app) so the web view does
 * not load them.
 */
public interface UrlInterceptor {
    /** Acts on the link if it is one of this interceptor's; true when it did. */
    boolean shouldIntercept(@NonNull Uri uri);
}
