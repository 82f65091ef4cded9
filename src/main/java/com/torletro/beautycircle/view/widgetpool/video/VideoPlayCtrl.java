package com.torletro.beautycircle.view.widgetpool.video;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.beautycircle.controller.fragment.PlayerFragment;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.utility.VideoUtils;

/**
 * Plays the video of the post on screen in the page's PlayerFragment: a post with a playable
 * video (mp4, HLS) starts it, any other post (or none) stops the player.
 */
public class VideoPlayCtrl {
    /** How a video is shaped: wider than high, or not. */
    public enum Orientation {
        LANDSCAPE, PORTRAIT
    }

    private final PlayerFragment player;
    @Nullable
    private PostBase post;

    public VideoPlayCtrl(@NonNull PlayerFragment player) {
        this.player = player;
    }

    public void setPost(@Nullable PostBase post) {
        this.post = post;
        final Uri uri = post instanceof Post ? ((Post) post).getMediaUri() : null;
        if (uri != null && VideoUtils.isPlayableVideoUri(uri)) {
            player.play(uri);
        } else {
            player.stop();
        }
    }

    @Nullable
    public PostBase getPost() {
        return post;
    }
}
