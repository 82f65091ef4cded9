/*
 * Plays back a just-recorded video from a temporary file named in the launching intent, and lets
 * the user retake, save, or pass it to an external editor. A VideoView's prepare, completion and
 * error listeners drive a small status machine, and setStatus keeps the previous status so
 * onResume restarts playback only if it was playing before onPause. A main-thread Handler reposts
 * a runnable every 300 ms to move the seek bar and the time text. Saving goes through the inner
 * VideoSaver, which copies the file into a media entry, switches playback to that copy, shows a
 * hint for one second and then calls back.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.CrossPromote;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKPromoteYCVEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VersionUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdConfig;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.video.CropHeightVideoView;

import app.appinfo.PfCommons;
import app.content.RatingHelper;
import app.editflow.Session;
import app.editflow.SpaceLimit;
import app.editflow.WindowController;
import intents.ActivityLauncher;
import app.share.ShareResultDialog;
import app.util.FileUtils2;
import app.util.HangupListeners;
import app.util.StringUtils2;

import com.torletro.beautycircle.model.BCMTriggerParam;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.you.UModuleEventManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.renvivel.model.Model;
import com.pf.common.android.PackageUtils;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.common.utility.UriUtils;
import com.pf.makeupcam.utility.CameraIdUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import w.dialogs.AlertDialog;

public class VideoPlayActivity extends BaseFragmentActivity implements AdConfig.ServerCallback{
    private static final String TAG = "VideoPlayActivity";
    /**
     * Parses each module event's data as a trigger parameter and acts only on SHARE events, and
     * only while the share dialog exists. The dialog is shown inside the share dialog's content
     * view and posted to the main thread, because the event may arrive on another thread.
     */
    public final UModuleEventManager.Listener shareListener = new UModuleEventManager.Listener() {
        @Override
        public void onEvent(UModuleEventManager.Event eventData) {
            final BCMTriggerParam param = Model.parseFromJSON(BCMTriggerParam.class, eventData.data.toString());
            if (eventData.type != null && param != null && savedDialog != null) {
                switch (eventData.type) {
                    case SHARE:
                        Globals.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showTriggerDialog(VideoPlayActivity.this, (ViewGroup) savedDialog.getContentView(), param);
                            }
                        });
                        break;
                }
            }
        }
    };

    /**
     * Desired audio state. It is applied to the player only once mediaPlayer is set in onPrepared.
     */
    public boolean volumeOn = true;
    public SeekBar seeker;
    public TextView playTimeText;
    public TextView totalTimeText;
    public View playButton;
    public View volumeSwitcher;

    public View savedHintView;
    /**
     * Created in initViews and used unguarded by onPause, onResume and onDestroy, so initViews
     * must run in onCreate before those callbacks.
     */
    public ShareResultDialog savedDialog;
    /**
     * Path of the temporary recording taken from the intent, or empty if there is none. finish
     * deletes this file.
     */
    public String savedPath;

    public View saveButton;
    public View editButton;
    public View removeWatermarkButton;
    /**
     * Set when the premium page is opened from the watermark button and cleared on every resume.
     */
    public boolean watermarkRequested;

    public CropHeightVideoView videoView;
    /**
     * Player handed over in onPrepared. It stays null until the first prepare, and updateVolume
     * treats null as no audio.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Created only when network ads are allowed, so it may stay null.
     */
    public AdController adController;

    public enum Status {
        BEGINNING,
        PLAYING,
        PAUSING,
        ENDING,
        SEEKING,
    }

    /**
     * Current playback state. previousStatus holds the state before the last setStatus call; for
     * example, PLAYING followed by a pause in onPause gives PAUSING with previousStatus PLAYING.
     */
    public Status status = Status.BEGINNING;
    public Status previousStatus = status;
    /**
     * Whole second last written to playTimeText. The initial -1 matches no real second, so the
     * first update always writes.
     */
    public long lastSecond = -1;

    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs every 300 ms while playback is active. It ends its own chain when the player has been
     * destroyed and getCurrentPosition throws IllegalStateException.
     */
    public final Runnable seekerUpdater = new Runnable() {
        @Override
        public void run() {
            long position;
            try {
                position = videoView.getCurrentPosition();
                Log.debug(TAG, "[updateSeekerTask] position=" + position);
            } catch (IllegalStateException e) {
                Log.errorThrowable(TAG, "[updateSeekerTask] MediaPlayer destroyed!!!", e);
                return;
            }

            updateProgress(position);

            scheduleSeekerUpdate();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null discards any saved fragment state, and onRestoreInstanceState sends the
        // user back to the camera in any case.
        super.onCreate(null);
        setContentView(R.layout.activity_video_play);
        StatusManager.getDefault().setImagePath("videoPlayView");

        CameraIdUtils.setupActivity(this);

        // playButton must be found before setStatus, because setStatus changes its visibility.
        playButton = findViewById(R.id.videoPlayButton);
        setStatus(Status.BEGINNING);
        initResultAd();
        // The interstitial is set up only when the result-page interstitial is enabled.
        AdController.maybeShowResultPageAd();
        if (AdController.isResultPageInterstitialEnabled()) {
            initInterstitialAd();
        }
        initViews();

        UModuleEventManager.getInstance().addListener(shareListener);

        // Without save info there is nothing to play, so the screen returns to the camera after
        // the views are built.
        if (getSaveInfo() == null) {
            returnToCamera();
        }

        // Top and bottom margins come from intent extras and default to 0 when absent.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.videoPlayContainer);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        param.topMargin = getTopMargin();
        param.bottomMargin = getBottomMargin();
        layout.setLayoutParams(param);
    }

    @Override
    public void onDestroy() {
        if (adController != null) {
            adController.releaseViews();
            adController.destroyAdUtils(this);
        }
        // savedDialog is closed here so it does not outlive the activity, and the share listener
        // is removed to match its registration in onCreate.
        if (savedDialog.isShowing()) {
            savedDialog.dismiss();
        }
        UModuleEventManager.getInstance().removeListener(this.shareListener);

        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back always leads to a new camera screen and finishes this one, which also deletes the
        // temporary file.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToCamera();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        Log.info(TAG, "Pause");
        // If the share dialog is up, the share flow is told the user is leaving.
        if (savedDialog.isShowing()) {
            ShareResultDialog.onLeave();
        }

        veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals.getInstance().setPausedViewName("videoPlayView");
        // pausePlayback moves PLAYING to PAUSING and records PLAYING as previousStatus, which
        // onResume checks.
        pausePlayback();

        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.info(TAG, "RestoreInstanceState");
        // The recorded state is not reused after a restore; the camera is started instead.
        goToCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.info(TAG, "Resume");
        veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals.getInstance().setPausedViewName(null);

        // Visibility is recomputed on each resume, since returning from the premium page may
        // change whether a purchase is still possible.
        watermarkRequested = false;
        removeWatermarkButton.setVisibility(IAPInfo.getInstance().canPurchase() && !StoreProvider.CURRENT.isChina() ? View.VISIBLE : View.GONE);
        StatusManager.getDefault().setImagePath("videoPlayView");
        // Playback resumes only if the share dialog is closed and the video was playing when the
        // activity paused. A video the user paused stays paused.
        if (!savedDialog.isShowing() && previousStatus == Status.PLAYING) {
            startPlayback();
        }
        if (savedDialog.isShowing()) {
            savedDialog.onShown();
        }
    }

    /**
     * Returns early when network ads are not allowed, leaving adController null.
     */
    public void initResultAd() {
        if (!AdController.isNetworkAdAllowed()) {
            return;
        }
        Log.debug(TAG, "init result page ad");
        adController = new AdController();
        adController.initAdUtils(this, this, AdConfig.createResultPageAdParams(), true);
        adController.setAnimationType(AdController.AnimationType.SCALE);
    }

    @Override
    public void onServerCallback() {
        // Runs when the ad server configuration arrives, and loads the primary ad through the
        // controller made in initResultAd.
        adController.loadPrimaryAd();
    }

    /**
     * Skipped if the activity is no longer alive. When the interstitial utilities are ready, the
     * loader loads the interstitial if one is ready.
     */
    public void initInterstitialAd() {
        if (!HangupListeners.activityAlive(this).isAlive()) {
            return;
        }
        final AdController adCtrl = AdController.getControllerFor(this);
        if (adCtrl != null) {
            Log.debug(TAG, "init interstitial ad");
            adCtrl.initInterstitialAdUtils(this, () -> adCtrl.loadInterstitialIfReady(), AdConfig.createResultInterstitialParams());
        }
    }

    public final void initViews() {
        // saveInfo is captured once here and shared by the edit and save click handlers.
        final Exporter.VideoSaveInfo saveInfo = getSaveInfo();

        savedHintView = View.inflate(VideoPlayActivity.this, R.layout.image_saved_dialog, null);
        TextView savedHintView_ = (TextView) savedHintView.findViewById(R.id.savedHintTextView);
        savedHintView_.setText(R.string.video_navigator_tip);

        if (saveInfo != null) {
            savedPath = saveInfo.path;
        } else {
            savedPath = "";
        }

        findViewById(R.id.videoRetakeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRetakeClicked(view);
            }
        });

        editButton = findViewById(R.id.videoEditButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEditClicked(saveInfo, view);
            }
        });

        // Hides the edit button where video editing is not supported.
        if (!VersionUtils.isVideoEditSupported()) {
            editButton.setVisibility(View.GONE);
        }

        saveButton = findViewById(R.id.videoSaveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClicked(saveInfo, view);
            }
        });

        videoView = (CropHeightVideoView) findViewById(R.id.videoPlayView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Truncates the total time to whole seconds for display, so 12345 ms shows as 12000
            // ms, while the seek bar maximum keeps the exact duration in milliseconds.
            private void setDuration(long duration) {
                updateTimeText(0);
                totalTimeText.setText(CameraIdUtils.formatTime(duration / 1000 * 1000));
                seeker.setProgress(0);
                seeker.setMax((int) duration);
            }

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.debug(TAG, "onPrepared");

                // Keeps the player so updateVolume can change its volume later.
                VideoPlayActivity.this.mediaPlayer = mediaPlayer;

                updateVolume();

                long duration = videoView.getDuration();
                // A negative duration (unknown) is clamped to 0, giving an empty seek bar.
                setDuration(duration < 0 ? 0 : duration);

                seeker.setEnabled(true);

                // Playback starts on its own only when neither the share dialog nor the saved hint
                // is on screen. This also covers the re-prepare after setSavedVideo switches to
                // the saved copy.
                if (!savedDialog.isShowing() && !savedHintView.isShown()) {
                    startPlayback();
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.debug(TAG, "OnCompletionListener");
                // At the end, seeker updates stop and updateProgress(0) resets the bar and the
                // time text; startPlayback then seeks to 0 because of the ENDING status.
                setStatus(Status.ENDING);
                stopSeekerUpdate();
                updateProgress(0);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            private void showPlayError() {
                new AlertDialog.StyledBuilder(VideoPlayActivity.this)
                        .setNoTitle()
                        .setMessageRes(R.string.video_cannot_play_error)
                        .setPositiveButtonRes(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                returnToCamera();
                            }
                        })
                        .show();
            }

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Saving is disabled because the file could not be played. Returning true marks
                // the error as handled, so VideoView does not show its own error dialog.
                saveButton.setEnabled(false);
                showPlayError();
                return true;
            }
        });

        findViewById(R.id.videoControlView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the video toggles playback based on the current status.
                handleStatus(status);
            }
        });

        playTimeText = (TextView) findViewById(R.id.playTimeText);
        totalTimeText = (TextView) findViewById(R.id.totalTimeText);

        seeker = (SeekBar) findViewById(R.id.videoSeeker);
        seeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; programmatic setProgress calls from updateProgress are
                // ignored here.
                if (!fromUser) {
                    return;
                }

                videoView.seekTo(progress);
                updateTimeText(progress);
                // Restarts the update chain after a 500 ms delay, replacing any pending update.
                postSeekerUpdate(500);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses and sets SEEKING while the thumb is held, so the updater cannot move the
                // bar under the finger.
                pauseForSeek();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startPlayback();
            }
        });
        // The bar stays empty and disabled until onPrepared sets the duration.
        seeker.setMax(0);
        seeker.setEnabled(false);

        volumeSwitcher = findViewById(R.id.volumeSwitcher);
        // Shown as active until updateVolume reflects the real player state.
        volumeSwitcher.setActivated(true);
        volumeSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeOn = !volumeOn;
                updateVolume();
            }
        });

        savedDialog = new ShareResultDialog(this);
        savedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ShareResultDialog.onLeave();
                // Playback resumes after the dialog closes unless the dialog reports the media as
                // saved.
                if (!savedDialog.isSaved()) {
                    startPlayback();
                }
            }
        });

        removeWatermarkButton = findViewById(R.id.removeWatermarkBtn);
        // Shown only when purchases are possible and the current store does not report isChina.
        removeWatermarkButton.setVisibility(IAPInfo.getInstance().canPurchase() && !StoreProvider.CURRENT.isChina() ? View.VISIBLE : View.GONE);
        removeWatermarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                watermarkRequested = true;
                String url = IAPWebStoreHelper.buildPremiumPageUrl("remove_video_watermark");
                Log.debug(TAG, "startIAPWebViewActivity");
                ActivityLauncher.startIapWebStore(VideoPlayActivity.this, url);
            }
        });

        // Loading the video is left to the end, so every listener is set before preparation can
        // call back.
        if (!TextUtils.isEmpty(savedPath)) {
            setVideoPath(savedPath);
        }
    }

    @Override
    public void finish() {
        // Removes the temporary recording whenever the activity finishes. After a successful save,
        // copyVideoFile has already deleted it.
        if (!TextUtils.isEmpty(savedPath)) {
            FileUtils2.delete(new File(savedPath));
        }
        videoView.suspend();
        super.finish();
    }

    public final void goToCamera() {
        Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
        // Asks the camera screen to keep its current settings.
        intent.putExtra("KEEP_CURRENT_SETTING", true);
        startActivity(intent);
    }

    public final void returnToCamera() {
        goToCamera();
        finish();
    }

    public final void pauseForSeek() {
        videoView.pause();
        setStatus(Status.SEEKING);
        stopSeekerUpdate();
    }

    public final void handleStatus(Status status) {
        // SEEKING has no case, so taps during a drag do nothing.
        switch (status) {
            case PLAYING:
                pausePlayback();
                break;
            case PAUSING:
                startPlayback();
                break;
            case ENDING:
                startPlayback();
                break;
            case BEGINNING:
                startPlayback();
                break;
        }
    }


    public final void startPlayback() {
        // restart from the beginning once the video has reached its end
        if (status == Status.ENDING) {
            videoView.seekTo(0);
        }

        videoView.start();
        // Seeker updates are scheduled even if the player has not started yet; the status becomes
        // PLAYING only if the view already reports playing.
        scheduleSeekerUpdate();

        if (videoView.isPlaying()) {
            setStatus(Status.PLAYING);
        }
    }

    public final void pausePlayback() {
        videoView.pause();
        setStatus(Status.PAUSING);
        stopSeekerUpdate();
    }

    public final void scheduleSeekerUpdate() {
        postSeekerUpdate(300);
    }

    public final void postSeekerUpdate(long delayInMillis) {
        // Removing first keeps at most one pending update in the handler.
        stopSeekerUpdate();
        handler.postDelayed(seekerUpdater, delayInMillis);
    }

    public final void stopSeekerUpdate() {
        handler.removeCallbacks(seekerUpdater);
    }

    /**
     * Moves the bar only forward, or back to 0. For example, with progress 4000, position 3900
     * leaves the bar alone, while 4200 or 0 sets it. The time text is updated either way.
     */
    public final void updateProgress(long position) {
        updateTimeText(position);
        int progress = seeker.getProgress();
        if (position == 0 || position > progress) {
            seeker.setProgress((int) position);
        }
    }

    public final void updateTimeText(long position /*millis*/) {
        // Text changes only when the whole second changes; 1500 ms and 1999 ms both give second 1,
        // so the second call returns early.
        long sec = TimeUnit.MILLISECONDS.toSeconds(position);
        if (lastSecond == sec) {
            return;
        }
        lastSecond = sec;

        playTimeText.setText(CameraIdUtils.formatTime(position));
    }

    public final void setStatus(Status newStatus) {
        previousStatus = this.status;
        this.status = newStatus;

        // The play button is hidden while playing, at the beginning and while seeking, and shown
        // for PAUSING and ENDING.
        int visibility = (newStatus == Status.PLAYING ||
                newStatus == Status.BEGINNING ||
                newStatus == Status.SEEKING) ? View.INVISIBLE : View.VISIBLE;
        playButton.setVisibility(visibility);
    }

    public final void setVideoUri(final Uri uri) {
        Exporter.VideoSaveInfo saveInfo = getSaveInfo();
        // Cropping is enabled only for landscape recordings, where width is greater than height,
        // as given by the intent's save info.
        if (saveInfo != null && saveInfo.width > saveInfo.height) {
            videoView.enableCrop();
        }
        videoView.setVideoURI(uri);
    }

    public final void setVideoPath(final String path) {
        Exporter.VideoSaveInfo saveInfo = getSaveInfo();
        if (saveInfo != null && saveInfo.width > saveInfo.height) {
            videoView.enableCrop();
        }
        videoView.setVideoURI(Uri.parse(path));
    }

    public final void updateVolume() {
        if (mediaPlayer != null) {
            // Volume is 1 when on and 0 when muted, for both channels.
            float volume = volumeOn ? 1 : 0;
            try {
                mediaPlayer.setVolume(volume, volume);
                volumeSwitcher.setActivated(volumeOn);
            } catch (Throwable tr) {
                Log.errorThrowable(TAG, "setupVolumeStatus mediaPlayer setVolume error: ", tr);
                // If setVolume fails, the switcher shows as inactive, whatever volumeOn holds.
                volumeSwitcher.setActivated(false);
            }
        } else {
            volumeSwitcher.setActivated(false);
        }
    }

    private void onRetakeClicked(View v) {
        new YMKLiveCamEvent(YMKLiveCamEvent.Operation.CANCEL, YMKLiveCamEvent.Mode.VIDEO_RECORDING, LiveCategoryCtrl.TabCategory.NONE).send();
        returnToCamera();
    }

    private void onEditClicked(Exporter.VideoSaveInfo saveInfo, View v) {
        new YMKLiveCamEvent(YMKLiveCamEvent.Operation.YCV_EDIT, YMKLiveCamEvent.Mode.VIDEO_RECORDING, LiveCategoryCtrl.TabCategory.NONE).send();
        // Saves first and then acts on the result. The callback's first argument is the saved file
        // path and the second the media URI, passed on in that order.
        saver.save(savedPath, saveInfo, (uri, savedPath) -> onEditResult(uri, savedPath));
    }

    private void onEditResult(String uri, Uri savedPath) {
        // The save callback arrives about a second later, so it is ignored if the activity has
        // gone away meanwhile.
        if (!HangupListeners.activityAlive(this).isAlive()) {
            return;
        }

        // If the external editor package is enabled, the saved media URI is sent to it as an
        // ACTION_SEND stream of type video/mp4. If no activity takes the intent, its store page
        // opens instead.
        if(PackageUtils.isPackageEnabled(PfCommons.getAppContext(), "com.youcam.videoeditor.reface.makeup")){
            Log.debug(TAG, "result page edit button onClick: YCVB has installed and is in AutoSaveMode");
            Intent shareIntent = new Intent();
            shareIntent.setPackage("com.youcam.videoeditor.reface.makeup");
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, savedPath);
            shareIntent.setType("video/mp4");
            try{
                startActivity(shareIntent);
            } catch (ActivityNotFoundException e) {
                RatingHelper.openStorePage(this, "com.youcam.videoeditor.reface.makeup", CrossPromote.UtmSource.YMK_CROSS_PROMOTE.getType(), CrossPromote.UtmCampaign.YMK_LIVE_CAM_ICON.getType());
            }
            return;
        }

        // Otherwise an install prompt is logged and shown; the same map is reused so the try-now
        // event carries the same source.
        final HashMap<String, String> promoteYCVMap = new HashMap<String, String>();
        promoteYCVMap.put("operation", "show");
        promoteYCVMap.put("source", YMKPromoteYCVEvent.Source.LIVE_CAM_PREVIEW.getValue());
        YMKPromoteYCVEvent.create(promoteYCVMap).send();
        CrossPromote.showInstallDialog(this,
                    (dialog, which) -> {onTryNowClicked(promoteYCVMap, dialog, which);},
                    null
        );
    }

    private void onTryNowClicked(HashMap<String, String> promoteYCVMap, DialogInterface dialog, int which) {
        promoteYCVMap.put("operation", "try_now");
        YMKPromoteYCVEvent.create(promoteYCVMap).send();
        RatingHelper.openStorePage(this, "com.youcam.videoeditor.reface.makeup", CrossPromote.UtmSource.YMK_CROSS_PROMOTE.getType(), CrossPromote.UtmCampaign.YMK_LIVE_CAM_ICON.getType());
    }

    private void onSaveClicked(Exporter.VideoSaveInfo saveInfo, View v) {
        new YMKLiveCamEvent(YMKLiveCamEvent.Operation.SAVE, YMKLiveCamEvent.Mode.VIDEO_RECORDING, LiveCategoryCtrl.TabCategory.NONE).send();
        // The saved result goes to the share dialog, but only while the activity is still alive.
        saver.save(savedPath, saveInfo, new SaveCallback() {
            @Override
            public void onSaved(String videoSavePath, Uri saveVideoUri) {
                if (HangupListeners.activityAlive(VideoPlayActivity.this).isAlive()) {
                    resetInterstitialIfNeeded();
                    savedDialog.setMedia(videoSavePath, saveVideoUri);
                }
            }

            private void resetInterstitialIfNeeded() {
                final AdController adCtrl = AdController.getControllerFor(VideoPlayActivity.this);
                // The interstitial is reset only if it is enabled, a controller exists, and it has
                // already been shown.
                if (AdController.isResultPageInterstitialEnabled() && adCtrl != null && adCtrl.isInterstitialShown()) {
                    AdController.resetInterstitial();
                }
            }
        });
    }

    public final Exporter.VideoSaveInfo getSaveInfo() {
        // Returns null when the intent carries no save info; callers check for null.
        boolean hasSaveInfo = getIntent().hasExtra("INTENT_VIDEO_SAVE_INFO");
        if (hasSaveInfo) {
            return (Exporter.VideoSaveInfo) getIntent().getParcelableExtra("INTENT_VIDEO_SAVE_INFO");
        }
        return null;
    }

    public final void showOutOfStorageDialog() {
        new AlertDialog.StyledBuilder(this)
                .setNoTitle()
                .setMessage(Globals.getInstance().getString(R.string.common_error_ran_out_of_storage))
                .setPositiveButtonRes(R.string.dialog_Ok, null)
                .create()
                .show();
    }

    public final VideoSaver saver = new VideoSaver();

    public interface SaveCallback {
        void onSaved(String savedPath, Uri savedUri);
    }

    /**
     * Holds one save request at a time. savedPath and savedUri cache the first successful result,
     * so later saves reuse them without copying again. Its savedPath shadows the activity's
     * temporary-file field of the same name.
     */
    public class VideoSaver {
        public String tempVideoPath;
        public Exporter.VideoSaveInfo saveInfo;
        public SaveCallback callback;

        public String savedPath;
        public Uri savedUri;

        /**
         * Each call replaces the stored info and callback even when it returns early, so a pending
         * notice reports to the latest callback.
         */
        public void save(String path, Exporter.VideoSaveInfo saveInfo, SaveCallback callback) {
            this.saveInfo = saveInfo;
            this.callback = callback;
            this.tempVideoPath = path;
            if (TextUtils.isEmpty(this.tempVideoPath)) {
                return;
            }
            // Checks free space for a file the size of the temporary recording before any work,
            // and shows the storage dialog if it is short.
            if (!SpaceLimit.hasSpaceForFile(this.tempVideoPath)) {
                showOutOfStorageDialog();
                return;
            }
            pausePlayback();
            // The player's duration is recorded for the recording event before the save is
            // reported.
            YMKLiveCamEvent.setRecordTime(videoView.getDuration());
            // already saved: hand back the previous result
            if (savedPath != null && savedUri != null) {
                if (callback != null) {
                    callback.onSaved(savedPath, savedUri);
                }
                return;
            }

            String videoSavePath = getVideoSavePath();
            // A null path, which only happens when the temporary path is empty, shows the save
            // error in the share dialog.
            if (videoSavePath == null) {
                String saveErrorText = getResources().getString(R.string.CAF_Message_Info_Save_Error);
                savedDialog.showMessage(saveErrorText);
            } else {
                // When copyVideoFile returns true, setSavedVideo has already run inside it. A
                // false result means the copy failed, and the save error message is shown.
                boolean isWritDone = copyVideoFile(videoSavePath);
                if (!isWritDone) {
                    savedDialog.showMessage(getResources().getString(R.string.CAF_Message_Info_Save_Error));
                }
            }
        }

        /**
         * Returns the exporter's target path, or null when there is no temporary path to copy
         * from.
         */
        public final String getVideoSavePath() {
            String videoSavePath = Exporter.getVideoSavePath();
            Log.debug(TAG, "tempVideoPath=" + tempVideoPath);
            Log.debug(TAG, "videoSavePath=" + videoSavePath);
            if (!TextUtils.isEmpty(tempVideoPath)) {
                return videoSavePath;
            }
            return null;
        }

        /**
         * Caches the result, then points the view at the saved copy, because the temporary file is
         * deleted right after this call.
         */
        public final void setSavedVideo(Uri uri, String videoSavePath) {
            savedUri = uri;
            savedPath = videoSavePath;
            showSavedNotice();
            setVideoUri(uri);
        }

        /**
         * Shows a busy indicator until the scan completes, then records the scanned path and URI
         * as the saved video.
         */
        public final void scanMedia(String videoSavePath) {
            final Session session = showBusyIndicator(0, 0);
            MediaScannerConnection.scanFile(VideoPlayActivity.this, new String[]{videoSavePath}, null, (path, uri) -> onMediaScanned(session, path, uri));
        }

        private void onMediaScanned(Session session, String path, Uri uri) {
            Log.debug(TAG,"path=" + path);
            Log.debug(TAG,"uri=" + uri);
            // The scan callback may come off the main thread, so view work is moved onto the UI
            // thread.
            runOnUiThread(() -> closeAndFinish(session, uri, path));
        }

        private void closeAndFinish(Session session, Uri uri, String path) {
            session.close();
            setSavedVideo(uri, path);
        }

        /**
         * Copies the temporary recording into a media entry and returns true only if the copy
         * succeeded, whether or not the temporary file could then be deleted. A false result
         * means a failed copy, and a null media URI always gives false.
         */
        public final boolean copyVideoFile(String videoSavePath) {
            // The target entry keeps the recording's width, height and duration but uses the new
            // save path.
            Exporter.VideoSaveInfo nowSaveInfo = new Exporter.VideoSaveInfo.Builder()
                    .setPath(videoSavePath)
                    .setWidth(saveInfo.width)
                    .setHeight(saveInfo.height)
                    .setDuration(saveInfo.duration)
                    .build();

            String baseDirPath = Exporter.getBaseDirPath();
            // With legacy storage and a target under the exporter's base directory, the file path
            // is used directly. Otherwise a new video entry is inserted into the media store.
            final boolean useDirectly = Exporter.isLegacyStorage() &&
                    !StringUtils2.isEmpty(baseDirPath) &&
                    (nowSaveInfo.path != null && nowSaveInfo.path.startsWith(baseDirPath));

            Uri mediaUri = useDirectly ? Exporter.getMediaUri(nowSaveInfo.path, "video/mp4") : Exporter.insertVideo(nowSaveInfo);

            // copy the temporary recording to its final location
            OutputStream os = null;
            boolean success = false;
            File temp = new File(tempVideoPath);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(temp);
                os = Globals.getInstance().getContentResolver().openOutputStream(mediaUri);
                // IO.copy is called with its flag set to true; the finally block still closes both
                // streams quietly.
                IO.copy(fis, os, true);
                success = true;
            } catch (Throwable e) {
                Log.errorThrowable(TAG, "saveVideoFile exception", e);
            } finally {
                IO.closeQuietly(fis, os);
            }

            if (mediaUri != null && success) {
                // Direct saves report a normalized file URI built from the save path, and inserted
                // entries report the media URI. The scan is started after the temporary file is
                // deleted.
                setSavedVideo(useDirectly ? UriUtils.normalize(Uri.parse("file://" + videoSavePath)) : mediaUri, videoSavePath);
                temp.delete();
                MediaScannerConnection.scanFile(Globals.getInstance(), new String[]{videoSavePath}, null, null);
                return true;
            }
            return false;
        }

        public final void showSavedNotice() {
            // Shows the saved hint in a busy-indicator window. For one second, onPrepared will not
            // auto-start the re-prepared video.
            final WindowController ctrl = (WindowController) showBusyIndicator(0, 0);
            ctrl.setView(savedHintView);
            // After 1000 ms the callback gets the cached path and URI, and the window is closed.
            Globals.runOnMainThreadDelayed(() -> notifyCallback(ctrl), 1000);
        }

        private void notifyCallback(WindowController ctrl) {
            if (callback != null) {
                // Uses the values cached by setSavedVideo, so the callback sees the final path and
                // URI, not the temporary ones.
                callback.onSaved(savedPath, savedUri);
            }
            ctrl.close();
        }
    }

    /**
     * Margins are passed in by the launching screen so the player area lines up with it.
     */
    public final int getBottomMargin() {
        return getIntent().getIntExtra("INTENT_BOTTOM_MARGIN", 0);
    }

    public final int getTopMargin() {
        return getIntent().getIntExtra("INTENT_TOP_MARGIN", 0);
    }
}
