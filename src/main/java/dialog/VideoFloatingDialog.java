/*
 * Shows a dialog that cannot be cancelled and plays an intro video over a cover image, both
 * fetched from the server config. A Builder sets the owner activity, the layout and an optional
 * dismiss callback. onCreate then binds the views, creates the LivePlayer and sends two config
 * requests: one loads the cover, the other loads the video and plays it with sound on. The click
 * listeners and the player listener toggle play, pause and mute, and keep the play button and
 * cover in step with playback. All Rx subscriptions go into one CompositeDisposable, which dismiss
 * disposes after releasing the player and before running the dismiss callback.
 */
package dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ad.dialog.BaseDialog;

import app.daltarex.DaltaRexPrefs;
import app.daltarex.LoggerFactory;
import app.ui.WindowUtils;
import app.util.HangupListeners;
import app.util.StringUtils2;

import com.google.android.exoplayer2.util.Util;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;

import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.pf.common.utility.Log;
import com.pf.exoplayer2.ui.LivePlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomViewTarget;

import com.bumptech.glide.request.transition.Transition;

import schedulers.SchedulerProvider;

@SuppressWarnings("PointlessArithmeticExpression")
public final class VideoFloatingDialog extends BaseDialog {
    private static final String TAG = "VideoFloatingDialog";

    /**
     * Kept apart from the dialog's own activity lookup; used as Glide's lifecycle owner when the
     * cover loads.
     */
    public final Activity ownerActivity;
    /**
     * Optional and may be null; run at the end of each dismiss, after the player and subscriptions
     * are released.
     */
    public final Runnable onDismissAction;

    /**
     * Views and player are assigned in bindViews, so they are null before onCreate has run.
     */
    public AspectRatioFrameLayout videoFrame;
    public View playButton;
    public ImageView previewImage;
    public ImageView muteButton;
    public LivePlayer player;

    /**
     * Current sound state, starting as on; flipped by the mute button and passed on when a play
     * tap has to fetch the intro again.
     */
    public volatile boolean soundOn = true;
    /**
     * Handles taps on the frame, play button and cover. Without network it shows the connection
     * dialog. With a prepared player it plays if the duration is nonzero and nothing is playing,
     * and pauses otherwise. With no prepared player it fetches the config again and reloads the
     * video with the current sound state.
     */
    public final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity2() == null) {
                return;
            }
            if (!YMKNetworkAPI.isNetworkConnected()) {
                VideoConsultationUtility.showCheckConnectionDialog(getActivity2());
                return;
            }
            if (player.isPrepared()) {
                // A zero duration fails this test, so such a tap falls through to pause and shows
                // the play button.
                if ((player.getPlayerControl().getDuration() != 0) && (!player.getPlayerControl().isPlaying())) {
                    player.play();
                    playButton.setVisibility(View.GONE);
                    previewImage.setVisibility(View.GONE);
                } else {
                    player.pause();
                    playButton.setVisibility(View.VISIBLE);
                }
            } else {
                requestIntro(soundOn);
            }
        }
    };

    public final View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player == null) {
                return;
            }
            // 靜音按鈕只能在有影片播放下才能按
            if (player.isPrepared() && player.getPlayerControl().isPlaying()) {
                // The field is flipped first so the player below gets the new value; e.g. soundOn
                // true becomes false and audio is disabled.
                setSoundEnabled(!soundOn);
                player.setAudioEnabled(soundOn);
            }
        }
    };

    /**
     * Keeps the controls in step with playback: cover and play button come back when playback ends
     * and are hidden once video starts.
     */
    public final LivePlayer.Listener playerListener = new LivePlayer.ListenerAdapter() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // 4 為播放結束狀態
            if (playbackState == 4) {
                previewImage.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                player.stop();
            }
        }

        @Override
        public void onVideoStarted() {
            playButton.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);
        }
    };

    /**
     * Stores the state and picks the icon: enabled shows the sound_off drawable, disabled the
     * sound_on one. It does not touch the player; callers pair it with setAudioEnabled.
     */
    public final void setSoundEnabled(boolean enabled) {
        soundOn = enabled;
        muteButton.setImageResource(enabled ? R.drawable.btn_1on1_intro_video_sound_off : R.drawable.btn_1on1_intro_video_sound_on);
    }

    /**
     * Holds every config subscription; disposed in dismiss so responses that arrive later no
     * longer touch the views or player.
     */
    public final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public VideoFloatingDialog(Builder builder) {
        super(Builder.getActivity(builder), Builder.getLayoutRes(builder));
        ownerActivity = Builder.getActivity(builder);
        onDismissAction = Builder.getOnDismiss(builder);
        // Back key and outside touches cannot close the dialog, so it closes only through the
        // close button or a direct dismiss call.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Stops rather than pauses, and only when a player exists and is prepared; the play button and
     * cover are shown again.
     */
    public final void pauseAndShowControls() {
        if (player != null && player.isPrepared()) {
            player.stop();
            playButton.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        // The window is dismissed first, then the player is released and subscriptions disposed,
        // and only then does the callback run.
        super.dismiss();
        releasePlayer();
        disposables.dispose();
        if (onDismissAction != null) {
            onDismissAction.run();
        }
        VideoConsultationUtility.Logger.info(TAG, "VideoFloatingDialog dismiss.");
    }

    @Override
    public void onAttachedToWindow() {
        // Lets the dialog appear over the lock screen once its window is attached.
        WindowUtils.showDialogOnLockScreen(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews relies on findViewById, so it runs after the superclass onCreate.
        bindViews();
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public final void bindViews() {
        videoFrame = findViewById(R.id.video_frame);
        playButton = findViewById(R.id.btnPlay);
        previewImage = findViewById(R.id.introVideoPreview);
        muteButton = findViewById(R.id.btnMute);

        final View statusView = findViewById(R.id.status_view);
        final View closeBtn = findViewById(R.id.btnDismiss);

        // The frame, play button and cover share one listener, so a tap on any of them toggles
        // playback.
        videoFrame.setOnClickListener(playClickListener);
        playButton.setOnClickListener(playClickListener);
        previewImage.setOnClickListener(playClickListener);
        muteButton.setOnClickListener(muteClickListener);
        closeBtn.setOnClickListener(this::onDismissClicked);

        player = LivePlayer.create(getActivity2(), videoFrame, playerListener, false, LoggerFactory.createPlayerLogger());
        player.setPlayWhenReady(true);
        player.setStatusView(statusView, DaltaRexPrefs.isDeveloperShowPlayerStatusView());

        // The first config request only loads the cover; on failure the video frame is made
        // visible even though no cover was loaded.
        disposables.add(DoNetworkManager.getInstance().requestConfig()
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(this::loadCoverFromResponse, this::showLoadError));

        // A second, independent config request loads the video with sound on.
        requestIntro(true);
    }

    private void onDismissClicked(View v) {
        dismiss();
    }

    private void loadCoverFromResponse(DoNetworkManager response) throws Exception {
        // Throwing sends control to the error path: in RxJava 2 an exception thrown by the success
        // consumer is passed to the error consumer, here showLoadError.
        if (response == null || response.response == null || response.response.misc == null) {
            throw new IllegalArgumentException("The response is null");
        }
        loadCover(response.response.misc.introCover);
    }

    private void showLoadError(Throwable throwable) throws Exception {
        videoFrame.setVisibility(View.VISIBLE);
        Log.debug(TAG, throwable.toString());
    }

    /**
     * Each call adds a new subscription to disposables; errors are only logged, so a failed
     * request leaves the controls unchanged.
     */
    public final void requestIntro(boolean soundEnabled) {
        disposables.add(DoNetworkManager.getInstance().requestConfig()
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(response -> loadIntroFromResponse(soundEnabled, response), VideoFloatingDialog::logError));
    }

    private static void logError(Throwable throwable) throws Exception {
        Log.debug(TAG, throwable.toString());
    }

    /**
     * Load intro data from the DO response.
     */
    private void loadIntroFromResponse(boolean soundEnabled, DoNetworkManager response) throws Exception {
        // An incomplete response is ignored silently, whereas the cover path sends it to its error
        // handler.
        if (response == null || response.response == null || response.response.misc == null) {
            return;
        }
        final String video = response.response.misc.introVideo;
        final String cover = response.response.misc.introCover;
        // 預覽圖尚未載入時補載
        if (previewImage.getDrawable() == null && !StringUtils2.isEmpty(cover)) {
            loadCover(cover);
        }
        if (video != null) {
            // The content type is inferred from the last path segment; e.g. a URL ending in
            // master.m3u8 is typed as HLS by ExoPlayer's Util.inferContentType.
            playIntroVideo(Uri.parse(video),
                    Util.inferContentType(Uri.parse(video).getLastPathSegment()),
                    soundEnabled);
        }
    }

    /**
     * A custom target makes the video frame visible whether the image is ready, cleared or failed;
     * clearing also empties the preview, so loadIntroFromResponse will fetch the cover again.
     * DiskCacheStrategy.ALL caches both the source and the transformed image.
     */
    public final void loadCover(String cover) {
        Glide.with(ownerActivity)
                .load(cover)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new CustomViewTarget<ImageView, Drawable>(previewImage) {
                    @Override
                    public void onResourceCleared(@Nullable Drawable placeholder) {
                        previewImage.setImageDrawable(null);
                        videoFrame.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        previewImage.setImageDrawable(resource);
                        videoFrame.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable placeholder) {
                        videoFrame.setVisibility(View.VISIBLE); // 預覽圖失敗也不卡住
                    }
                });
    }

    /**
     * Stops playback and restores the controls before the player is released.
     */
    public final void releasePlayer() {
        pauseAndShowControls();
        player.release();
    }

    /**
     * Play the intro video if the activity is still alive.
     *
     * @param uri The video uri.
     */
    public final void playIntroVideo(Uri uri, int videoType, boolean soundEnabled) {
        // Skips loading when the activity is no longer alive, e.g. when a response arrives after
        // it has finished.
        final Activity activity = getActivity2();
        if (!HangupListeners.activityAlive(activity).isValid()) {
            return;
        }
        player.load(activity, true, uri, videoType, LivePlayer.VideoControlMode.NORMAL);
        // Audio is set on the player, then mirrored in the field and icon so that all three agree.
        player.setAudioEnabled(soundEnabled);
        setSoundEnabled(soundEnabled);
    }

    /**
     * Collects the owner activity and an optional dismiss callback; the layout is always
     * dialog_floating_video.
     */
    public static class Builder {
        public final Activity activity;

        @LayoutRes
        public final int layoutRes;

        public Runnable onDismiss;

        public Builder(Activity context) {
            this.activity = context;
            this.layoutRes = R.layout.dialog_floating_video;
        }

        public Builder setOnDismiss(Runnable onDismiss) {
            this.onDismiss = onDismiss;
            return this;
        }

        /**
         * @see #build()
         */
        public VideoFloatingDialog show() {
            VideoFloatingDialog dialog = build();
            dialog.show();
            VideoConsultationUtility.Logger.info(TAG, "VideoFloatingDialog show.");
            return dialog;
        }

        /**
         * Static accessors read by the dialog constructor.
         */
        private static Activity getActivity(Builder builder) {
            return builder.activity;
        }

        private static int getLayoutRes(Builder builder) {
            return builder.layoutRes;
        }

        private static Runnable getOnDismiss(Builder builder) {
            return builder.onDismiss;
        }

        /**
         * Create a {@link VideoFloatingDialog} instance.
         */
        public VideoFloatingDialog build() {
            return new VideoFloatingDialog(this);
        }
    }
}
