package com.torletro.beautycircle.model;

import android.net.Uri;

import app.util.PreferencesWrapper;

/**
 * The picture of the community tile: the post the user last shared into a circle (its id and
 * media), kept across runs.
 */
public final class BCTileImage {
    private static final PreferencesWrapper PREFS = new PreferencesWrapper("BCTileImage");

    private BCTileImage() {
    }

    public static void updateSharedPost(Post post) {
        final Uri media = post.getMediaUri();
        PREFS.edit()
                .putLong("SHARED_POST_ID", post.postId != null ? post.postId : 0L)
                .putString("SHARED_POST_MEDIA", media != null ? media.toString() : "")
                .apply();
    }
}
