package com.torletro.you.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Plays a video (the video_playback_url extra: a file path or a link) with the player's controls;
 * the back button closes it.
 */
public class VideoPlaybackActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.u_activity_video_playback);
        findViewById(R.id.VideoPlaybackBackBtn).setOnClickListener(v -> finish());
        String url = getIntent().getStringExtra("video_playback_url");
        VideoView video = findViewById(R.id.video_view);
        video.setMediaController(new MediaController(this));
        if (url != null) {
            video.setVideoURI(url.contains("://") ? Uri.parse(url) : Uri.fromFile(new java.io.File(url)));
            video.start();
        }
    }
}
