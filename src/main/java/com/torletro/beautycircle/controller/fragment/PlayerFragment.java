package com.torletro.beautycircle.controller.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.resources.ConfigManager;

/**
 * Plays one post video (an mp4 or HLS address) in a VideoView; a video asked for before the view
 * exists starts once it does.
 */
public class PlayerFragment extends Fragment {
    @Nullable
    private VideoView videoView;
    @Nullable
    private Uri pendingUri;
    /** When the video started playing (uptime ms), 0 while it does not play. */
    private long playStart;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        videoView = new VideoView(inflater.getContext());
        if (pendingUri != null) {
            play(pendingUri);
        }
        return videoView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        addWatchTime();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        videoView = null;
    }

    public void play(@NonNull Uri uri) {
        pendingUri = uri;
        if (videoView != null) {
            videoView.setVideoURI(uri);
            videoView.setOnPreparedListener(player -> {
                addWatchTime();
                videoView.start();
                playStart = android.os.SystemClock.uptimeMillis();
            });
            videoView.setOnCompletionListener(player -> addWatchTime());
        }
    }

    public void stop() {
        pendingUri = null;
        addWatchTime();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /** Adds the time played since the start to the post page's VIDEO_WATCH_TIME. */
    private void addWatchTime() {
        if (playStart != 0L) {
            ConfigManager.getInstance().addLong("VIDEO_WATCH_TIME", android.os.SystemClock.uptimeMillis() - playStart);
            playStart = 0L;
        }
    }

    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }
}
