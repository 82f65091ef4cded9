/*
 * Runs a skin-diagnosis panel inside a video consultation as a small state machine: InitState,
 * StartedState, RetakingState, ResultUploadingState and BaControlledState. Consultation messages,
 * live skin reports from the camera and button taps move the panel between these states. Live
 * reports are accepted only while resultPending is set, and a full report starts a shot countdown.
 * A captured result enters through saveCapturedImage and is merged with the last live report.
 * ResultUploadingState then saves the original and per-score images, zips and uploads them, and
 * sends the file id to the BA side. A retake moves the stored result directory aside with
 * SkinDiagBackup so that a cancelled retake can put it back.
 */
package app.livepreview;

import app.beauty.settings.LiveBaseFragment;
import app.appinfo.PfCommons;
import app.skincare.ProductList;
import app.ui.ToastHelper;
import app.util.FileUtils2;
import app.util.HangupListeners;
import app.util.StringUtils2;
import app.content.ZipUtils;
import consultation.SkinAnalysisMessage;
import rx.ErrorConsumers;
import rx.ListenableFutures;
import w.dialogs.AlertDialog;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import json.GsonHelper;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.LookEffectPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMK1To1TryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMK1to1RecommendProductEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationCameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationPanelButtonUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationUIControl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageHelper;

import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.torletro.beautycircle.utility.doserver.DoNetworkFile;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.makeupcam.camera.SkinCare;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipOutputStream;

/**
 * Implements TryEffectListener for onTryCancel and the skin-care listener for live reports and
 * check results. Each of these callbacks re-posts through PfCommons before it touches panel state.
 */
public class SkinCarePreviewPanel extends LiveBaseFragment implements VideoConsultationCameraCtrl.TryEffectListener, app.makeup.background.SkinCareListener {
    private static final String TAG = "SkinCarePreviewPanel";

    /**
     * The current State. It is replaced only through setState, which ignores null and the instance
     * already held. The message and ack entry points read it without taking the lock.
     */
    public State state;

    /**
     * Gate for every live-report path. It opens 500 ms after startAnalysis and is cleared by
     * InitState, StartedState and resetSkinCare. While it is false, reports, check results and
     * shot triggers are dropped.
     */
    public final AtomicBoolean resultPending = new AtomicBoolean(false);
    /**
     * Set when a countdown starts. It is cleared by stopShotTimer, by showProcessingCursor and
     * when a countdown is cancelled. Together with shotCountdownTimer it keeps a second countdown
     * from starting.
     */
    public final AtomicBoolean shotTaking = new AtomicBoolean(false);
    /**
     * Non-null and active only while a retake is in progress; isRetaking reads it.
     */
    public SkinDiagBackup retakeBackup;
    /**
     * Countdown returned by startShotCountdown. It is null whenever no countdown is running.
     */
    public volatile VideoConsultationCameraCtrl.SkinDiagShotAndCountdownTimer shotCountdownTimer;

    /**
     * Copy of the latest live report accepted while resultPending is set. mergeReportWithBackup
     * changes it in place and returns it as the report of the capture.
     */
    public SkinCare.SkinAnalysisReport skinAnalysisReport;
    /**
     * The merged capture result. Its report is sent in the uploading and uploaded messages, and
     * loadOriginalBitmap reads its originalImage.
     */
    public LiveMakeupCtrl.CaptureResult liveMakeupResult;
    /**
     * Set by showSkinCareProduct. When non-null, resetSkinCare shows the product container and the
     * cart button has a product to add.
     */
    public ProductList.ProductWrapper skinCareInfo;

    public View productContainerView;
    public ImageView productImage;
    public TextView productBrandName;
    public TextView productItemName;
    public TextView productSellingPrice;
    public TextView productOriginalPrice;
    public VideoConsultationCameraCtrl.SkinDiagView panelController;

    /**
     * Cached source image returned by loadOriginalBitmap. It is reused only while no retake is
     * active.
     */
    public Bitmap originalBitmap;

    /**
     * Score tap handler for BaControlledState. A tap only shows the "controlled by BA" message,
     * and only when the message listener exists. It returns true to the SkinScoreFilter caller
     * without changing the shown result.
     */
    public final VideoConsultationCameraCtrl.SkinScoreFilter scoreClickListener = (score, effectView) -> {
        Log.debug(TAG, "click " + score.resultType);
        if (doServerMessage.getListener() != null) {
            doServerMessage.getListener().showMessage(R.string.skin_diag_controlled_by_ba);
        }
        return true;
    };

    /**
     * Score tap handler for ResultUploadingState. It loads the original bitmap on the io
     * scheduler, then shows the tapped score's overlay on the main thread. Errors go to
     * ErrorConsumers.DEFAULT.
     */
    public final VideoConsultationCameraCtrl.SkinScoreFilter scoreAllClickListener = (score, effectView) -> {
        Log.debug(TAG, "click " + score.resultType);
        addDisposable(createOriginalBitmapTask()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        originalBitmap -> applyScoreBitmap(score, originalBitmap),
                        ErrorConsumers.DEFAULT
                )
        );

        return true;
    };

    /**
     * Returns false so the caller handles the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.SKIN_CARE;
    }

    @Override
    public void initPanelButtons() {
        // The single panel button adds the current skin-care product to the cart; see
        // ProductButtonClickListener.
        panelButtons.showButton(new ProductButtonClickListener());
    }

    /**
     * Each handler returns the next state. Returning this keeps the current state, because
     * setState ignores the instance it already holds.
     */
    public interface State {
        void onExit();

        State onAckReceived(SkinAnalysisMessage message);

        State onMessageReceived(SkinAnalysisMessage message);
    }

    /**
     * Default behaviour ignores every ack and message. Subclasses that override onExit must call
     * this one so the panel controller is reset.
     */
    public abstract class BaseState implements State {
        @Override
        @CallSuper
        public void onExit() {
            panelController.reset();
        }

        @Override
        public State onAckReceived(SkinAnalysisMessage message) {
            return this;
        }

        @Override
        public State onMessageReceived(SkinAnalysisMessage message) {
            return this;
        }
    }

    /**
     * Idle state. Only ENTER_SKIN_DIAG moves it on. Its constructor clears the gate, the buttons,
     * any countdown and the panel.
     */
    public class InitState extends BaseState {
        @MainThread
        public InitState() {
            super();
            Log.debug(TAG, "State Init");
            resultPending.set(false);
            panelButtons.resetButton();
            clearSkinDiagState();
            panelController.reset();
        }

        @Override
        public State onMessageReceived(SkinAnalysisMessage message) {
            BaseState next;
            switch (MessageHelper.Action.fromValue(message.action)) {
                case ENTER_SKIN_DIAG:
                    // Applies the current look first when live modes are active, then resets the
                    // looks. The state switches right away without waiting for this Completable,
                    // and errors go to the default consumer.
                    createEffectTask().subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.DEFAULT);
                    next = new StartedState();
                    break;
                default:
                    next = null;
                    break;
            }
            return next == null ? this : next;
        }
    }

    /**
     * Shows the diagnosis panel with Cancel and Start buttons. The constructor closes the result
     * gate again, so a report that arrives before Start is pressed is ignored.
     */
    public class StartedState extends BaseState {
        @MainThread
        public StartedState() {
            super();
            Log.debug(TAG, "State Started");
            clearSkinDiagState();
            panelButtons.startCall();
            resultPending.set(false);
            panelController.setResultVisible(false);
            // The buttons call the overridable cancel and startAnalysis methods, so
            // RetakingState's cancel takes effect when that subclass is active.
            panelController.setActionButtons(true, view -> cancel(), view -> startAnalysis());
            panelController.setActionButtonsVisible(true);
            panelController.show();
        }

        public void cancel() {
            // Tells the BA side that diagnosis was left, then returns to idle with no restore
            // step.
            doServerMessage.send(MessageHelper.createLeaveSkinDiagMessage());
            setState(new InitState());
        }

        public void startAnalysis() {
            panelController.setSkinCheckVisible(true);
            panelController.setActionButtonsVisible(false);
            productContainerView.setVisibility(View.GONE);
            // The started message goes out before the gate opens. Reports arriving in the next 500
            // ms return early in handleSkinAnalysisReport.
            doServerMessage.send(MessageHelper.createSkinDiagStartedMessage());
            // Reports are handled only after a short delay
            PfCommons.postDelayed(() -> resultPending.set(true), 500L);
        }
    }

    /**
     * Shows the result held in the meeting payload as read-only. Taps only show a message, and a
     * new ENTER_SKIN_DIAG starts a retake.
     */
    public class BaControlledState extends BaseState {
        public BaControlledState() {
            super();
            Log.debug(TAG, "State PanelControlledByBA");
            // Coming from an acknowledged upload, a retake's backup is no longer needed, so its
            // directory is deleted. Coming from RetakingState.cancel, restore has already cleared
            // active, so this step is skipped.
            if (isRetaking()) {
                retakeBackup.discard();
            }
            resetSkinCare();
            panelController.showSkinDiagResult(panelButtons.getMeetingInfo().payload, scoreClickListener, false);
        }

        @Override
        public State onMessageReceived(SkinAnalysisMessage message) {
            Log.debug(TAG, "PanelControlledByBA onMessageReceived:" + message);
            switch (MessageHelper.Action.fromValue(message.action)) {
                // The RetakingState constructor first runs StartedState's setup, then backs up the
                // current result unless a backup is already active.
                case ENTER_SKIN_DIAG:
                    panelController.clearScoreResult();
                    return new RetakingState();
                case SHOW_SKIN_DIAG_RESULT:
                    // The literal result "none" clears the shown score instead of selecting one.
                    if ("none".equals(message.result)) {
                        panelController.clearScoreResult();
                        break;
                    }
                    // A throwable raised while resolving the score type or building the task
                    // clears the shown score. Errors from the asynchronous bitmap load go to
                    // ErrorConsumers.DEFAULT instead.
                    try {
                        VideoConsultationCameraCtrl.SkinScore score = VideoConsultationCameraCtrl.SkinScore.fromResultType(message.result);
                        addDisposable(createOriginalBitmapTask()
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(
                                        bitmap -> panelController.showScoreResult(score, bitmap, false),
                                        ErrorConsumers.DEFAULT
                                )
                        );
                    } catch (Throwable e) {
                        panelController.clearScoreResult();
                    }
                    break;
                case LEAVE_SKIN_DIAG:
                    panelController.clearScoreResult();
                    break;
                default:
                    break;
            }
            return this;
        }
    }

    /**
     * Entered after a capture with a full report. It shows the new scores at once and uploads the
     * images in the background.
     */
    public class ResultUploadingState extends BaseState {
        @MainThread
        public ResultUploadingState() {
            super();
            Log.debug(TAG, "State ResultUploading");
            resetSkinCare();
            // Storing the new score in the meeting payload makes isControlledByBa true from now
            // on. It is also the payload that a later RetakeBackup saves.
            SkinAnalysisMessage.SkinScore result = MessageHelper.buildSkinScore(liveMakeupResult.report);
            panelButtons.getMeetingInfo().payload = result;
            panelController.showSkinDiagResult(result, scoreAllClickListener, true);
            panelController.showSendingStatus(true, R.string.skin_diag_sending_photo);
            panelController.show();
            // Chain: load the original bitmap, write the image files and zip, upload the zip, all
            // on the io scheduler. Only a successful upload switches the status to "sent" on the
            // main thread; any failure goes to ErrorConsumers.DEFAULT.
            addDisposable(createOriginalBitmapTask()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap(bitmap -> createSaveTask(bitmap))
                    .flatMapCompletable(file -> createUploadTask(file))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(() -> panelController.showSendingStatus(false, R.string.sent), ErrorConsumers.DEFAULT)
            );
        }

        @Override
        public State onAckReceived(SkinAnalysisMessage message) {
            Log.debug(TAG, "ResultUploading onAckReceived:" + message);
            BaseState next;
            // Only an ack for REPORT_SKIN_DIAG_STATUS whose status is "photo_uploaded" leads to
            // BaControlledState. Every other ack leaves this state in place.
            if (MessageHelper.Action.fromAck(message.action) == MessageHelper.Action.REPORT_SKIN_DIAG_STATUS) {
                String status = message.status;
                if (status.equals("photo_uploaded")) {
                    next = new BaControlledState();
                } else {
                    next = null;
                }
            } else {
                next = null;
            }
            return next == null ? this : next;
        }
    }

    /**
     * A StartedState entered while a result already exists.
     */
    public class RetakingState extends StartedState {
        @MainThread
        public RetakingState() {
            super();
            Log.debug(TAG, "State Retaking");
            // The backup is made only once. Re-entering through an invalid-report retry, or a
            // capture without a full report, keeps the first backup, which still holds the last
            // accepted result.
            if (!isRetaking()) {
                retakeBackup = new RetakeBackup(SkinCarePreviewPanel.this);
            }
        }

        @Override
        public void cancel() {
            if (isRetaking()) {
                retakeBackup.restore();
            }
            doServerMessage.send(MessageHelper.createLeaveSkinDiagMessage());
            setState(new BaControlledState());
        }
    }

    /**
     * Moves the current results aside so that they can be restored when a retake is cancelled.
     */
    public abstract static class SkinDiagBackup {
        /**
         * Held weakly. After the fragment is gone, restore still marks the backup inactive but
         * changes nothing.
         */
        public final WeakReference<LiveBaseFragment> fragmentRef;
        public final SkinAnalysisMessage.SkinScore skinDiagResult;
        public final File backupDirectory;
        /**
         * True from construction until the first discard or restore. Because each of those clears
         * it, each runs at most once.
         */
        public boolean active;

        /**
         * Saves the payload and renames the call's score directory to the same path with "_backup"
         * appended. A failed rename is only logged; active is still set.
         */
        public SkinDiagBackup(LiveBaseFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            skinDiagResult = fragment.panelButtons.getMeetingInfo().payload;
            File originalDirectory = VideoConsultationCameraCtrl.SkinScore.getDirectory(fragment.panelButtons.getMeetingInfo().callId);
            backupDirectory = new File(originalDirectory.getAbsolutePath() + "_backup");
            if (!originalDirectory.renameTo(backupDirectory)) {
                Log.error(TAG, "originalDirectory renameTo failed. originalDirectory = " + originalDirectory);
            }
            active = true;
        }

        public final void discard() {
            if (!active) {
                return;
            }
            active = false;
            // Deletes the moved-aside directory; the current result stays as it is.
            FileUtils2.deleteRecursively(backupDirectory);
            onDiscarded();
        }

        public final void restore() {
            if (!active) {
                return;
            }
            // Cleared before the fragment check, so a restore attempted after the fragment is gone
            // cannot be retried.
            active = false;
            LiveBaseFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.panelButtons.getMeetingInfo().payload = skinDiagResult;
            File directory = VideoConsultationCameraCtrl.SkinScore.getDirectory(fragment.panelButtons.getMeetingInfo().callId);
            // The retake's own files are deleted first so the rename back into the original
            // directory path has a free target.
            FileUtils2.deleteRecursively(directory);
            if (!backupDirectory.renameTo(directory)) {
                Log.error(TAG, "recover renameTo failed. directory: " + backupDirectory.getAbsolutePath());
            }
            onRestored();
        }

        public abstract void onDiscarded();

        public abstract void onRestored();
    }

    /**
     * Also saves the panel controller's result and the capture result, so a cancelled retake
     * brings back liveMakeupResult as well.
     */
    public static class RetakeBackup extends SkinDiagBackup {
        public final LiveMakeupCtrl.CaptureResult captureResult;

        public RetakeBackup(SkinCarePreviewPanel panel) {
            super(panel);
            panel.panelController.backupResult();
            captureResult = panel.liveMakeupResult;
        }

        @Override
        public void onRestored() {
            SkinCarePreviewPanel panel = (SkinCarePreviewPanel) fragmentRef.get();
            if (panel == null) {
                return;
            }
            panel.liveMakeupResult = captureResult;
        }

        @Override
        public void onDiscarded() {
        }
    }

    /**
     * A non-null meeting payload means a result has already been shared.
     */
    public final boolean isControlledByBa() {
        return (panelButtons.getMeetingInfo().payload != null);
    }

    public final boolean isRetaking() {
        SkinDiagBackup backup = retakeBackup;
        return backup != null && backup.active;
    }

    /**
     * Swaps the state under the panel's lock. It does not call onExit on the old state; a new
     * state's constructor has already done its UI work before it is passed in.
     */
    public final void setState(State newState) {
        synchronized (this) {
            if (newState != null && newState != state) {
                state = newState;
            }
        }
    }

    /**
     * Posts the original-photo message first, then writes the original as a JPEG at quality 90 and
     * one PNG alpha image per SkinScore. A file that cannot be opened is logged and skipped, and
     * a failure while building the zip fails the task.
     */
    private File saveSkinImages(Bitmap originalBitmap) throws Exception {
        // The uploading message is posted to the UI thread before any file is written. It reads
        // liveMakeupResult.report.
        PfCommons.runOnUiThread(() -> sendOriginalToBa());

        final int width = originalBitmap.getWidth();
        final int height = originalBitmap.getHeight();
        Log.debug(TAG, "save original images begin");
        FileOutputStream originOut = null;
        try {
            // A missing or unopenable original file is only logged. The per-score images and the
            // zip are still attempted.
            originOut = new FileOutputStream(VideoConsultationCameraCtrl.SkinScore.getOriginalFile(panelButtons.getMeetingInfo().callId));
            originalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, originOut);
        } catch (FileNotFoundException e) {
            Log.warn(TAG, "" + e);
        } finally {
            IO.closeQuietly(originOut);
        }
        Log.debug(TAG, "save original images end");

        Log.debug(TAG, "save result images begin");

        for (VideoConsultationCameraCtrl.SkinScore resultType : VideoConsultationCameraCtrl.SkinScore.values()) {
            FileOutputStream resultOut = null;
            try {
                resultOut = new FileOutputStream(
                        resultType.getResultFile(panelButtons.getMeetingInfo().callId)
                );
                // One full-frame ARGB array is allocated for each score. For example, 1080 × 1440
                // gives 1,555,200 ints, about 6.2 MB per pass.
                int[] pixels = new int[width * height];
                originalBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                // Builds the alpha overlay for this score from its analysisParameters. A null
                // result leaves the opened file empty.
                final Bitmap bitmap = getCameraCtrl().getEffectCtrls().getLiveMakeupCtrl().getSkinAnalysisAlphaImage(width, height, resultType.analysisParameters, pixels);
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, resultOut);
                } else {
                    Log.warn(TAG, "getSkinAnalysisAlphaImage " + resultType.resultType + " failed");
                }

            } catch (FileNotFoundException e) {
                Log.warn(TAG, "" + e);
                // Skips the ALL display check below for a score whose file could not be opened.
                continue;
            } finally {
                IO.closeQuietly(resultOut);
            }
            // Once the ALL image is written, the combined overlay is shown on the UI thread while
            // the remaining files are still being processed.
            if (resultType == VideoConsultationCameraCtrl.SkinScore.ALL) {
                PfCommons.runOnUiThread(() -> panelController.showScoreResult(VideoConsultationCameraCtrl.SkinScore.ALL, originalBitmap, true));
            }
        }
        Log.debug(TAG, "save result images end");

        File outputZipFile = VideoConsultationCameraCtrl.SkinScore.getZipFile(panelButtons.getMeetingInfo().callId);
        // A leftover zip is removed first. If that fails, opening the FileOutputStream below still
        // truncates it.
        if (outputZipFile.exists()) {
            if (!outputZipFile.delete()) {
                Log.error(TAG, "outputZipFile exists but delete failed. path: " + outputZipFile.getAbsolutePath());
            }
        }

        Log.debug(TAG, "zip begin");

        try (FileOutputStream outFile = new FileOutputStream(outputZipFile);
             ZipOutputStream zipOut = new ZipOutputStream(outFile)
        ) {
            // The zip holds the original plus one file per SkinScore in values() order. On
            // IOException the error is rethrown and no path is returned.
            ZipUtils.addFile(VideoConsultationCameraCtrl.SkinScore.getOriginalFile(panelButtons.getMeetingInfo().callId), zipOut);
            // Lists.transform maps each score to its result file lazily as the loop iterates.
            for (File f : Lists.transform(Arrays.asList(VideoConsultationCameraCtrl.SkinScore.values()), SkinCarePreviewPanel.this::scoreResultFile)) {
                ZipUtils.addFile(f, zipOut);
            }
        } catch (IOException e) {
            Log.errorThrowable(TAG, "", e);
            throw e;
        }
        Log.debug(TAG, "zip end");
        return outputZipFile;
    }

    private File scoreResultFile(VideoConsultationCameraCtrl.SkinScore resultType) {
        return resultType.getResultFile(panelButtons.getMeetingInfo().callId);
    }

    /**
     * With no active live modes, it completes at once and does not reset the looks. Otherwise it
     * applies the effect on io, then resets to the original looks, and delivers completion on the
     * main thread.
     */
    public final Completable createEffectTask() {
        if (!LiveSettings.getInstance().hasActiveModes()) {
            return Completable.complete();
        } else {
            return Completable.fromAction(() -> applyEffect())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .doOnComplete(() -> resetOriginalLooks())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
    }

    /**
     * Builds the current template look, then applies it with ctrl::applyEffect through
     * transformAsync on the direct executor. get() blocks the io thread until the apply finishes
     * and rethrows its failure, so the Completable errors.
     */
    private void applyEffect() throws Exception {
        final com.pf.makeupcam.camera.MakeupCameraController ctrl = getCameraCtrl().getEffectCtrls();
        Futures.transformAsync(LookEffectPanel.buildLookEffect(ctrl.getApplyEffectCtrl(),
                        PanelDataCenter.getLook(TemplateUtils.getCurrentLook()),
                        com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.INSTANCE.createContext(),
                        ctrl.getApplyExecutor()),
                ctrl::applyEffect, com.google.common.util.concurrent.MoreExecutors.directExecutor()).get();
    }

    /**
     * Sets the look name to "default_original_looks" and resets LiveSettings, in that order.
     */
    public static void resetOriginalLooks() throws Exception {
        LiveSettings.getInstance().setLookName("default_original_looks");
        LiveSettings.getInstance().reset();
    }

    private void applyScoreBitmap(VideoConsultationCameraCtrl.SkinScore score, Bitmap originalBitmap) throws Exception {
        panelController.showScoreResult(score, originalBitmap, false);
    }

    @Override
    public String getPageName() {
        return "skin_care";
    }

    @Override
    public void onFlingDirection(FlingGestureListener.Direction direction) {
    }

    /**
     * A report that is not full or not valid shows a retry dialog and returns an already-cancelled
     * future. Otherwise the returned future is set once handleLiveMakeupReport runs on the posted,
     * activity-alive-filtered runnable.
     */
    public ListenableFuture<Void> saveCapturedImage(final LiveMakeupCtrl.CaptureResult reportResult) {
        if (!VideoConsultationCameraCtrl.hasFullSkinReport(reportResult.report) || !reportResult.isValid) {
            Log.debug(TAG, "invalid report");
            PfCommons.post(() -> showInvalidReportError());
            return Futures.immediateCancelledFuture();
        }
        Log.debug(TAG, "");
        final SettableFuture<Void> future = SettableFuture.create();
        PfCommons.post(HangupListeners.filterRunnable(HangupListeners.activityAlive(getActivity()), () -> {
                    handleLiveMakeupReport(reportResult, future);
                }
        ));
        return future;
    }

    private void handleLiveMakeupReport(LiveMakeupCtrl.CaptureResult reportResult, SettableFuture<Void> future) {
        // The merged result replaces liveMakeupResult before the state change, so
        // ResultUploadingState and sendOriginalToBa see the merged report.
        liveMakeupResult = mergeReportWithBackup(reportResult);

        Log.debug(TAG, "all:" + liveMakeupResult.report.total_score
                + ", spot::" + liveMakeupResult.report.spot_report
                + ",wrinkle:" + liveMakeupResult.report.wrinkle_report
                + ", texture:" + liveMakeupResult.report.texture_report
                + ", dark_circle:" + liveMakeupResult.report.dark_circle_report);

        // The merge can change the report, so it is checked again. Without a full report, the
        // capture flow restarts, as a retake if a backup is active.
        if (VideoConsultationCameraCtrl.hasFullSkinReport(liveMakeupResult.report)) {
            setState(new ResultUploadingState());
        } else {
            setState(isRetaking() ? new RetakingState() : new StartedState());
        }

        future.set(null);
    }

    /**
     * For spot, texture, wrinkle and dark-circle scores, the live value is kept unless the capture
     * differs by more than 10. Example: live spot 60 and capture 68 differ by 8, so 60 stays; a
     * capture of 75 differs by 15, so 75 replaces it.
     */
    public final LiveMakeupCtrl.CaptureResult mergeReportWithBackup(LiveMakeupCtrl.CaptureResult reportResult) {
        if (skinAnalysisReport != null) {
            if (Math.abs(skinAnalysisReport.spot_report - reportResult.report.spot_report) > 10) {
                skinAnalysisReport.spot_report = reportResult.report.spot_report;
            }

            if (Math.abs(skinAnalysisReport.texture_report - reportResult.report.texture_report) > 10) {
                skinAnalysisReport.texture_report = reportResult.report.texture_report;
            }

            if (Math.abs(skinAnalysisReport.wrinkle_report - reportResult.report.wrinkle_report) > 10) {
                skinAnalysisReport.wrinkle_report = reportResult.report.wrinkle_report;
            }

            if (Math.abs(skinAnalysisReport.dark_circle_report - reportResult.report.dark_circle_report) > 10) {
                skinAnalysisReport.dark_circle_report = reportResult.report.dark_circle_report;
            }

            // Zero counts as unset: total score and skin age come from the capture only when the
            // live value is 0.
            if (skinAnalysisReport.total_score == 0) {
                skinAnalysisReport.total_score = reportResult.report.total_score;
            }

            if (skinAnalysisReport.skin_age == 0) {
                skinAnalysisReport.skin_age = reportResult.report.skin_age;
            }

            // The merged result keeps the capture's images and faces, reuses the mutated live
            // report object, and is always marked valid.
            return new LiveMakeupCtrl.CaptureResult(reportResult.originalImage, reportResult.resultImage, reportResult.analysisImage, reportResult.faces, skinAnalysisReport, true);
        } else {
            return reportResult;
        }
    }

    @Override
    public void onSkinAnalysisReport(SkinCare.SkinAnalysisReport skinAnalysisReport) {
        // Handled on the posted runnable so the gate check and field writes happen there rather
        // than on the caller's thread.
        PfCommons.post(() -> handleSkinAnalysisReport(skinAnalysisReport));
    }

    private void handleSkinAnalysisReport(SkinCare.SkinAnalysisReport skinAnalysisReport) {
        if (!resultPending.get()) {
            return;
        }

        // Stores a copy, so later merges change the copy and not the object the listener passed
        // in.
        SkinCarePreviewPanel.this.skinAnalysisReport = SkinCarePreviewPanel.copyReport(skinAnalysisReport);
        postShotReport(skinAnalysisReport);
    }

    @Override
    public void onSkinCareChecked(SkinCare.SkinCareCheckResult result) {
        PfCommons.post(() -> handleSkinCareCheckResult(result));
    }

    private void handleSkinCareCheckResult(SkinCare.SkinCareCheckResult result) {
        if (!resultPending.get()) {
            return;
        }
        // A null check result keeps the skin-check indicator visible instead of showing a result.
        if (result != null) {
            panelController.showSkinCareCheckResult(result);
        } else {
            panelController.setSkinCheckVisible(true);
        }
    }

    /**
     * Copies only the six score fields into a new report.
     */
    public static SkinCare.SkinAnalysisReport copyReport(SkinCare.SkinAnalysisReport report) {
        SkinCare.SkinAnalysisReport rtnReport = new SkinCare.SkinAnalysisReport();
        rtnReport.wrinkle_report = report.wrinkle_report;
        rtnReport.spot_report = report.spot_report;
        rtnReport.texture_report = report.texture_report;
        rtnReport.dark_circle_report = report.dark_circle_report;
        rtnReport.total_score = report.total_score;
        rtnReport.skin_age = report.skin_age;
        return rtnReport;
    }

    public final void postShotReport(SkinCare.SkinAnalysisReport skinAnalysisReport) {
        PfCommons.post(
                () -> handleShotTrigger(skinAnalysisReport)
        );
    }

    /**
     * Four cases. A running countdown with a report that is not full is cancelled. A full report
     * with no countdown and no shot in progress starts one with argument 3. A running countdown
     * with a full report, or no countdown with a partial report, changes nothing.
     */
    private void handleShotTrigger(SkinCare.SkinAnalysisReport report) {
        if (!resultPending.get()) {
            return;
        }

        if (shotCountdownTimer != null && !VideoConsultationCameraCtrl.hasFullSkinReport(report)) {
            shotTaking.set(false);
            shotCountdownTimer.cancelCountdown();
            shotCountdownTimer = null;
        } else if (!shotTaking.get() && shotCountdownTimer == null && VideoConsultationCameraCtrl.hasFullSkinReport(report)) {
            Log.debug(TAG, "Take shot!");
            shotTaking.set(true);
            shotCountdownTimer = panelController.startShotCountdown(3);
        }
    }

    /**
     * Unlike the cancel branch in handleShotTrigger, this also clears shotTaking when no timer
     * exists.
     */
    private void stopShotTimer() {
        if (shotCountdownTimer != null) {
            shotCountdownTimer.cancelCountdown();
            shotCountdownTimer = null;
        }
        shotTaking.set(false);
    }

    private Bitmap loadOriginalBitmap() throws Exception {
        // During a retake the cached bitmap is skipped, so the new capture's image replaces it.
        if (originalBitmap != null && !isRetaking()) {
            return originalBitmap;
        }
        if (liveMakeupResult != null) {
            originalBitmap = liveMakeupResult.originalImage;
        } else {
            // With no capture in memory, the JPEG written by saveSkinImages is decoded. If that
            // file is missing, the Single fails.
            if (!VideoConsultationCameraCtrl.SkinScore.getOriginalFile(panelButtons.getMeetingInfo().callId).exists()) {
                throw new RuntimeException("prepareOriginalSkinImage failed");
            }
            originalBitmap = BitmapFactory.decodeFile(
                    VideoConsultationCameraCtrl.SkinScore.getOriginalFile(panelButtons.getMeetingInfo().callId).getAbsolutePath()
            );
        }

        return originalBitmap;
    }

    @Override
    public VideoConsultationPanelButtonUnit.Type getPanelButtonType() {
        // The add-to-cart button is offered only when meeting info is present.
        if (hasMeetingInfo) {
            return VideoConsultationPanelButtonUnit.Type.ADD_TO_CART;
        }
        return VideoConsultationPanelButtonUnit.Type.NONE;
    }

    public void setSkinDiagEnabledTry(boolean isEnabled) {
        Log.debug(TAG, "enter:" + isEnabled);
    }

    public void onAckReceived(SkinAnalysisMessage message) {
        // The current state decides the next one; the ack itself is not answered.
        setState(state.onAckReceived(message));
    }

    public void onMessageReceived(SkinAnalysisMessage message) {
        // LEAVE_SKIN_DIAG is handled here for every state. If a result exists or a retake is
        // active, BaControlledState is entered; its constructor discards an active backup rather
        // than restoring it.
        if (MessageHelper.Action.fromValue(message.action) == MessageHelper.Action.LEAVE_SKIN_DIAG) {
            setState(isRetaking() || isControlledByBa() ? new BaControlledState() : new InitState());
            // Both branches answer each message with Error.NONE.
            doServerMessage.sendError(MessageHelper.Error.NONE);
        } else {
            setState(state.onMessageReceived(message));
            doServerMessage.sendError(MessageHelper.Error.NONE);
        }
    }

    @Override
    public void handleNewIntent() {
        super.handleNewIntent();
        Log.debug(TAG, "onNewIntent");
        // Without a view, the UI is not built yet; onActivityCreated will call initUi later.
        if (getView() != null) {
            initUi();
        }
    }

    @Nullable
    @Override
    public View getContentView() {
        return null;
    }

    public final void initUi() {
        if (doServerMessage.getBaseUi() instanceof VideoConsultationUIControl) {
            ((VideoConsultationUIControl) doServerMessage.getBaseUi()).showNormalPreview();
        }

        Log.debug(TAG, "initUI");

        final String skinCareProductId = LiveSettings.getInstance().getEffectId();
        // An empty effect id sends Error.NONE, and no product is loaded.
        if (TextUtils.isEmpty(skinCareProductId)) {
            Log.debug(TAG, "skinCareProductId is empty");
            showError(MessageHelper.Error.NONE);
        } else {
            Log.debug(TAG, "skinCareProductId: " + skinCareProductId);
            loadSkinCareInfo(skinCareProductId);
        }
        SkinAnalysisMessage message = null;

        final Bundle args = getPendingBundle();

        if (args != null && args.getString("BUNDLE_KEY_INITIAL_MESSAGE") != null) {
            Log.debug(TAG, "initMsg:" + args.getString("BUNDLE_KEY_INITIAL_MESSAGE"));
            message = GsonHelper.GSON.fromJson(
                    args.getString("BUNDLE_KEY_INITIAL_MESSAGE"),
                    SkinAnalysisMessage.class
            );

            // The initial message is removed once read, so a later initUi from a new intent does
            // not replay it.
            args.remove("BUNDLE_KEY_INITIAL_MESSAGE");
        }

        // The starting state depends on whether a shared result already exists.
        if (panelButtons.getMeetingInfo().payload != null) {
            setState(new BaControlledState());
        } else {
            setState(new InitState());
        }

        if (message != null) {
            // The initial message runs through the state just chosen. For example, ENTER_SKIN_DIAG
            // in InitState leads to StartedState.
            setState(state.onMessageReceived(message));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.debug(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        initUi();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.debug(TAG, "onCreateView");
        return inflater.inflate(R.layout.panel_skin_care_preview, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the current state's onExit runs, which resets the panel controller.
        state.onExit();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.debug(TAG, "onViewCreated");

        productImage = view.findViewById(R.id.imgProduct);
        productBrandName = view.findViewById(R.id.productBrandName);
        productItemName = view.findViewById(R.id.productItemName);
        productSellingPrice = view.findViewById(R.id.productSellingPrice);
        productOriginalPrice = view.findViewById(R.id.productOriginalPrice);
        if (productOriginalPrice != null) {
            productOriginalPrice.setPaintFlags(productOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        productContainerView = view.findViewById(R.id.skincareProductContainerView);
        // panelController must be set here, before onActivityCreated calls initUi, because every
        // state constructor uses it.
        panelController = doServerMessage.getSkinDiagView();
    }

    /**
     * Returns the panel to a no-analysis look: clears buttons, the gate and any countdown, hides
     * the skin check, and shows the product again if one is loaded.
     */
    public final void resetSkinCare() {
        panelButtons.resetButton();
        panelController.setActionButtons(false, null, null);
        clearSkinDiagState();
        resultPending.set(false);
        panelController.setSkinCheckVisible(false);
        if (skinCareInfo != null) {
            productContainerView.setVisibility(View.VISIBLE);
        }
    }

    public final void clearSkinDiagState() {
        // Posting stops the countdown on a later turn of the loop rather than at once.
        PfCommons.post(() -> stopShotTimer());
    }

    public final void loadSkinCareInfo(String effectId) {
        // A null wrapper means no product for this effect id and reports
        // QUERY_SKIN_CARE_PRODUCT_FAIL.
        ProductList.ProductWrapper wrapper = VideoConsultationUtility.getCurrentInstance().getSkinCareProduct(effectId);
        if (wrapper != null) {
            Log.debug(TAG, "skinCareInfo: " + wrapper);
            // The product is shown only after the look effect task completes, on the main thread.
            // An effect error leaves it hidden.
            addDisposable(createEffectTask()
                    .subscribe(() -> {
                        showSkinCareProduct(wrapper);
                    }, ErrorConsumers.DEFAULT)
            );
        } else {
            Log.error(TAG, "skinCareInfo is null");
            showError(MessageHelper.Error.QUERY_SKIN_CARE_PRODUCT_FAIL);
        }
    }

    private void showSkinCareProduct(ProductList.ProductWrapper wrapper) throws Exception {
        skinCareInfo = wrapper;
        // An empty image URL hides the image but keeps its space (INVISIBLE).
        if (TextUtils.isEmpty(wrapper.getPayload().getImageUrl())) {
            productImage.setVisibility(View.INVISIBLE);
        } else {
            productImage.setImageURI(Uri.parse(wrapper.getPayload().getImageUrl()));
            productImage.setVisibility(View.VISIBLE);
        }
        productBrandName.setText(wrapper.getPayload().getBrandName());
        productItemName.setText(wrapper.getPayload().getProductName());
        productSellingPrice.setText(wrapper.getPayload().getFormattedSellingPrice());
        productOriginalPrice.setText(wrapper.getPayload().getFormattedOriginalPrice());
        // The struck-through original price is shown only when a formatted value exists.
        productOriginalPrice.setVisibility(!TextUtils.isEmpty(wrapper.getPayload().getFormattedOriginalPrice()) ? View.VISIBLE : View.INVISIBLE);

        // Records the brand and product id in LiveSettings and labels the panel button with the
        // id.
        LiveSettings.getInstance().setEffectNames(wrapper.getPayload().getBrandName(), wrapper.getProductId());
        panelButtons.setLabel(wrapper.getProductId());

        productContainerView.setVisibility(View.VISIBLE);
        // A loaded product reports Error.NONE, clearing any earlier product error.
        showError(MessageHelper.Error.NONE);
    }

    private void showInvalidReportError() {
        // No dialog is shown once the activity is no longer alive.
        if (HangupListeners.isActivityAlive(getActivity())) {
            new AlertDialog.StyledBuilder(getActivity())
                    .setNoTitle()
                    .setMessageRes(R.string.more_error)
                    .setPositiveButtonRes(
                            R.string.more_retry,
                            (dialog, which) -> onRetryClick(dialog, which)
                    )
                    .show();
        }
    }

    private void onRetryClick(DialogInterface dialog, int which) {
        // Retry restarts the capture flow and keeps an active backup.
        setState(isRetaking() ? new RetakingState() : new StartedState());
    }

    private void sendOriginalToBa() {
        // Requires liveMakeupResult to be set; saveSkinImages posts this only after a merge.
        doServerMessage.send(MessageHelper.createSkinDiagUploadingMessage(liveMakeupResult.report));
    }

    public final void showError(MessageHelper.Error error) {
        doServerMessage.sendError(error);
    }

    /**
     * Lazy: the bitmap is loaded on whatever scheduler the caller subscribes on.
     */
    public final Single<Bitmap> createOriginalBitmapTask() {
        return Single
                .fromCallable(() -> loadOriginalBitmap());
    }

    public final Single<File> createSaveTask(Bitmap originalBitmap) {
        return Single.fromCallable(() -> saveSkinImages(originalBitmap));
    }

    /**
     * The HTTP response is ignored; the emitted value is the file id from the upload-URL result.
     */
    public static SingleSource toUploadResult(DoNetworkFile.Result result, NetTask.HttpResponse ignore) throws Exception {
        return Single.just(((DoNetworkFile.GetUploadUrlResult) result.getResult()).getFileId());
    }

    private SingleSource requestUploadUrl(NetworkFile.AttachmentFile attFile) throws Exception {
        // get2 waits synchronously for the upload URL, which is requested as "SKINCAM" with
        // content type "application/zip" and the attachment's file name.
        final DoNetworkFile.Result result = (DoNetworkFile.Result) DoNetworkFile.getUploadUrl(
                panelButtons.getMeetingInfo().callId,
                true,
                panelButtons.getMeetingInfo().accountToken,
                "SKINCAM",
                "application/zip",
                attFile.fileName
        ).get2();
        // Wraps the upload future as a Single that may complete on any thread, then maps it to the
        // file id.
        return ListenableFutures
                .fromListenable(
                        DoNetworkFile.upload(
                                (DoNetworkFile.GetUploadUrlResult) result.getResult(),
                                attFile
                        ),
                        CallingThread.ANY
                )
                .flatMap(
                        res -> toUploadResult(result, res)
                );
    }

    public static NetworkFile.AttachmentFile prepareUploadFile(File outputFile) throws Exception {
        Log.debug(TAG, "sendSkinDiagResultToBA begin");
        return NetworkFile.createAttachment(outputFile.getAbsolutePath());
    }

    private void uploadAndSend(String fileId) throws Exception {
        // The uploaded message is sent on the UI thread and is not awaited by the upload chain.
        PfCommons.runOnUiThread(() ->
                sendResultToBa(fileId)
        );
    }

    private void sendResultToBa(String fileId) {
        Log.debug(TAG, "sendSkinDiagResultToBA end: " + fileId);
        doServerMessage.send(
                MessageHelper.createSkinDiagUploadedMessage(
                        fileId,
                        liveMakeupResult.report
                )
        );
    }

    public final void logTryoutEvent(YMK1To1TryoutEvent.Operation op, String productId) {
        YMKApplyBaseEvent event = new YMK1To1TryoutEvent(YMKFeatures.EventFeature.SkinCare, panelButtons, op);
        event.setProductId(productId);
        event.submit().send();
    }

    public final Completable createUploadTask(final File outputFile) {
        // Chain: build the attachment, get the URL and upload, send the file id on success, then
        // drop the value to complete.
        return Single.fromCallable(() -> prepareUploadFile(outputFile))
                .flatMap(attFile -> requestUploadUrl(attFile))
                .doOnSuccess(dontcare -> uploadAndSend((String) dontcare))
                .ignoreElement();
    }

    @Override
    public void onTryCancel() {
        Log.debug(TAG, "");
        // Cursor and flag updates run on the UI thread.
        PfCommons.runOnUiThread(() -> showProcessingCursor());
    }

    private void showProcessingCursor() {
        panelController.showWaitingCursor(R.string.waiting_cursor_processing_effect);
        // Clears shotTaking. A new countdown also needs shotCountdownTimer to be null.
        shotTaking.set(false);
    }

    public class ProductButtonClickListener implements View.OnClickListener {
        public ProductButtonClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Without a cart widget the click does nothing apart from the log.
            ShoppingCartWidget widget = getCameraCtrl().getShoppingCartWidget();
            ProductList.ProductWrapper info = skinCareInfo;
            if (widget == null) {
                Log.error(TAG, "OnVideoConsultationPanelButtonClick shoppingCartWidget is null");
                return;
            }
            // A product needs a non-empty id. A sold-out product only shows a toast; otherwise it
            // notifies the BA side, logs the tryout, and adds and shows the product in the cart.
            if (info != null && !StringUtils2.isEmpty(info.getProductId())) {
                if (info.getPayload().isSoldOut()) {
                    ToastHelper.showLayoutToast(getActivity(), R.layout.sold_out);
                } else {
                    if (doServerMessage.getBaseUi() != null) {
                        doServerMessage.getBaseUi()
                                .sendProductPicked(info.getProductId(), true, YMK1to1RecommendProductEvent.Operation.ADD_TO_CART, "user");
                    }
                    logTryoutEvent(YMK1To1TryoutEvent.Operation.ADD_CART, info.getProductId());
                    widget.addProduct(info.getProductId());
                    widget.showProductAdded(info.getProductId());
                }
                return;
            }
            // Reached when no product is loaded or its id is empty.
            Log.error(TAG, "OnVideoConsultationPanelButtonClick QueryProductBySkuResponse=" + info);
        }
    }
}
