// Stand-in for the app's stream player (com.pf.exoplayer2.ui.LivePlayer, its ExoPlayer fork; not in the
// tree and not served): the video stream is a plain stand-in here. It plays nothing: prepare/load
// makes it ready (state 3) at position 0 with no picture, play/pause/stop only change that state and
// tell the listener, so the live, replay and video screens run.
package com.pf.exoplayer2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import app.logging.LogWriter;
import playback.MediaPlayerControl;

public class LivePlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;

    public enum CropMode {CENTER_INSIDE_MODE, LIVE_CARD_MODE, TV_WALL_TRANSLATE_MODE}

    public enum VideoControlMode {NORMAL}

    /** What the player tells its user; every call has a default that does nothing. */
    public interface Listener {
        default void onPlayerLoaded() {
        }

        default void onPlayerPrepared() {
        }

        default void onPlayerBuffering() {
        }

        default void onPlayerFirstFrame() {
        }

        default void onRenderedFirstFrame() {
        }

        default void onVideoStarted() {
        }

        default void onVideoSizeChanged() {
        }

        default void onVideoFrameUpdated() {
        }

        default void onPlayerStateChanged(int state) {
        }

        default void onStateChanged(int state) {
        }

        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onPlaybackStopped() {
        }

        default void onPlayerError(IOException e, int errorCount) {
        }

        default void onLoadError(IOException e, int errorCount) {
        }

        default void onPlayerRelease() {
        }

        default void onPlayerReleased() {
        }

        default void onPlayerReset() {
        }

        default void onBufferedDurationLow() {
        }

        default void onBufferedDurationNormal() {
        }

        default void onBufferedDurationHigh() {
        }

        default void onBufferedDurationAboveReconnectWatermark() {
        }
    }

    public interface PlayerListener extends Listener {
    }

    public static class ListenerAdapter implements Listener {
    }

    public static class SimpleListener implements Listener {
    }

    public static class SimplePlayerListener implements PlayerListener {
    }

    /** The underlying player's position and seeking (ms). */
    public class Player {
        public long getPosition() {
            return position;
        }

        public long getDuration() {
            return 0;
        }

        public boolean isPlaying() {
            return playing;
        }

        public void seekTo(long positionMs) {
            position = 0;
        }
    }

    private final Listener listener;
    private final LogWriter logger;
    private final Player player = new Player();
    private final MediaPlayerControl control = new MediaPlayerControl() {
        @Override
        public void start() {
            play();
        }

        @Override
        public void pause() {
            LivePlayer.this.pause();
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public int getDuration() {
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            return (int) position;
        }

        @Override
        public long getBufferedPosition() {
            return position;
        }

        @Override
        public float getPlaybackSpeed() {
            return speed;
        }

        @Override
        public void setPlaybackSpeed(float s) {
            speed = s;
        }

        @Override
        public void seekTo(int positionMs) {
            player.seekTo(positionMs);
        }
    };
    private Uri uri;
    private boolean prepared;
    private boolean playing;
    private boolean playWhenReady;
    private long position;
    private float speed = 1f;

    private LivePlayer(Listener listener, LogWriter logger) {
        this.listener = listener != null ? listener : new ListenerAdapter();
        this.logger = logger;
    }

    public static LivePlayer create(Context context, AspectRatioFrameLayout frame, Listener listener, boolean highLatency, LogWriter logger) {
        return new LivePlayer(listener, logger);
    }

    public void prepare(Context context, boolean playWhenReady, Uri uri, int type, VideoControlMode mode) {
        this.uri = uri;
        this.playWhenReady = playWhenReady;
        prepared = true;
        position = 0;
        listener.onPlayerLoaded();
        listener.onPlayerPrepared();
        setState(STATE_READY);
        if (playWhenReady) {
            play();
        }
    }

    public void load(Context context, boolean playWhenReady, Uri uri, int type, VideoControlMode mode) {
        prepare(context, playWhenReady, uri, type, mode);
    }

    public void reInitPlay() {
        if (uri != null) {
            prepare(null, playWhenReady, uri, 0, VideoControlMode.NORMAL);
        }
    }

    public void restart() {
        position = 0;
        play();
    }

    public void play() {
        if (prepared && !playing) {
            playing = true;
            listener.onVideoStarted();
            listener.onPlaybackStateChanged(STATE_READY);
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            listener.onPlaybackStateChanged(STATE_READY);
        }
    }

    public void stop() {
        playing = false;
        setState(STATE_ENDED);
        listener.onPlaybackStopped();
    }

    public void release() {
        playing = false;
        prepared = false;
        listener.onPlayerRelease();
        listener.onPlayerReleased();
    }

    private void setState(int state) {
        listener.onPlayerStateChanged(state);
        listener.onStateChanged(state);
        listener.onPlaybackStateChanged(state);
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public long getCurrentPosition() {
        return position;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    /** No picture: null. */
    public Bitmap getFrameBitmap() {
        return null;
    }

    public Player getPlayer() {
        return player;
    }

    public MediaPlayerControl getPlayerControl() {
        return control;
    }

    public LogWriter getLogger() {
        return logger;
    }

    /** The labels of the renderer's tracks (video 2, audio 1, text 3): none. */
    public List<String> getTrackInfo(int renderer) {
        return Collections.emptyList();
    }

    public void selectTrack(int renderer, int track) {
    }

    public void setCropMode(CropMode mode) {
    }

    public void setContainer(View container) {
    }

    public void setLiveContainer(View container) {
    }

    public void setFaceOffset(float offset) {
    }

    public void setStatusView(View statusView, boolean visible) {
        setStatusViewVisibility(statusView, visible);
    }

    public void setStatusViewVisibility(View statusView, boolean visible) {
        if (statusView != null) {
            statusView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setAudioEnabled(boolean enabled) {
    }

    public void setSoundOn(boolean soundOn) {
    }

    public void setMute(boolean mute) {
    }

    public void setLooping(boolean looping) {
    }

    public void setAutoPlay(boolean autoPlay) {
        playWhenReady = autoPlay;
    }
}
