package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.makeupcam.camera.CaptureSettings;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.makeupcam.camera.MakeupCameraController;
import com.pf.makeupcam.camera.SkinCare;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.appinfo.PfCommons;
import app.beauty.settings.BeautyEffectBuilder;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import priralin.PriraLinPreviewUI;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import app.ids.ActivityHost;
import consultation.ConsultationMessage;
import consultation.MakeupControlMessage;
import consultation.SessionEnterMessage;
import consultation.SkinAnalysisMessage;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.ItemAction;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageBridge;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.model.MeetingInfo;

/**
 * The live makeup camera of a one-on-one call (VideoConsultationActivity): the user's camera with
 * makeup applied, switching between front and back, a captured frame for saving a look, the video
 * size the call asks for, and the skin diagnosis files of the meeting. previewMode is the
 * advisor's preview of a consultation (no call). It is the camera panels' message channel
 * (MessageBridge): during a call, each member hands on to the call's UI and its MessageHelper; in
 * the preview or with no UI, it behaves as MessageBridge.NOP.
 */
public class VideoConsultationCameraCtrl extends LiveCameraCtrl implements MessageBridge {

    public interface ExitListener extends CameraCtrl.ExitListener {
    }

    /** Told when the user backs out of trying an effect the advisor sent. */
    public interface TryEffectListener {
        void onTryCancel();
    }

    /** The skin diagnosis steps the panel reports. */
    public interface SkinDiagPanelListener {
        void onFirstAction();

        void onSkipped();

        void onCancelled();
    }

    /** A tap on one score of the diagnosis result; true when handled. */
    public interface SkinScoreFilter {
        boolean onScoreClick(SkinScore score, View effectView);
    }

    /** The skin diagnosis view of the call screen. */
    public interface SkinDiagView {
        void reset();

        void show();

        boolean isResultShown();

        void setResultVisible(boolean visible);

        void setSkinCheckVisible(boolean visible);

        void setActionButtons(boolean visible, @Nullable View.OnClickListener cancel, @Nullable View.OnClickListener start);

        void setActionButtonsVisible(boolean visible);

        void showDiagButton(boolean visible, @Nullable View.OnClickListener listener);

        void showCancelButton(boolean visible, @Nullable View.OnClickListener retake, @Nullable View.OnClickListener cancel);

        void setProductInfoView(@Nullable View productInfoView);

        void showSkinDiagResult(SkinAnalysisMessage.SkinScore result, SkinScoreFilter filter, boolean all);

        void showSkinCareCheckResult(SkinCare.SkinCareCheckResult result);

        void showScoreResult(SkinScore score, Bitmap bitmap, boolean all);

        void showResult(SkinScore score, Bitmap bitmap, boolean all);

        void clearScoreResult();

        void backupResult();

        void showSendingStatus(boolean sending, @StringRes int textRes);

        void showWaitingCursor(@StringRes int textRes);

        SkinDiagShotAndCountdownTimer startShotCountdown(int seconds);
    }

    /** The shot taken after a countdown once the skin report is complete; cancel stops it. */
    public static class SkinDiagShotAndCountdownTimer {
        private final Runnable shot;
        private volatile boolean cancelled;

        public SkinDiagShotAndCountdownTimer(int seconds, @NonNull Runnable shot) {
            this.shot = shot;
            PfCommons.postDelayed(this::fire, seconds * 1000L);
        }

        private void fire() {
            if (!cancelled) {
                shot.run();
            }
        }

        public void cancelCountdown() {
            cancelled = true;
        }
    }

    /** The view used when no call screen is bound: it shows nothing. */
    public static final SkinDiagView applyFunSticker = new SkinDiagView() {
        @Override public void reset() {}
        @Override public void show() {}
        @Override public boolean isResultShown() { return false; }
        @Override public void setResultVisible(boolean visible) {}
        @Override public void setSkinCheckVisible(boolean visible) {}
        @Override public void setActionButtons(boolean visible, @Nullable View.OnClickListener cancel, @Nullable View.OnClickListener start) {}
        @Override public void setActionButtonsVisible(boolean visible) {}
        @Override public void showDiagButton(boolean visible, @Nullable View.OnClickListener listener) {}
        @Override public void showCancelButton(boolean visible, @Nullable View.OnClickListener retake, @Nullable View.OnClickListener cancel) {}
        @Override public void setProductInfoView(@Nullable View productInfoView) {}
        @Override public void showSkinDiagResult(SkinAnalysisMessage.SkinScore result, SkinScoreFilter filter, boolean all) {}
        @Override public void showSkinCareCheckResult(SkinCare.SkinCareCheckResult result) {}
        @Override public void showScoreResult(SkinScore score, Bitmap bitmap, boolean all) {}
        @Override public void showResult(SkinScore score, Bitmap bitmap, boolean all) {}
        @Override public void clearScoreResult() {}
        @Override public void backupResult() {}
        @Override public void showSendingStatus(boolean sending, @StringRes int textRes) {}
        @Override public void showWaitingCursor(@StringRes int textRes) {}
        @Override public SkinDiagShotAndCountdownTimer startShotCountdown(int seconds) {
            return new SkinDiagShotAndCountdownTimer(seconds, () -> {});
        }
    };

    /**
     * The scores of a skin diagnosis (resultType is the name the messages use) and where a
     * meeting's diagnosis pictures are kept.
     */
    public enum SkinScore {
        ALL("all"),
        DARK_CIRCLE("dark_circles"),
        WRINKLE("wrinkles"),
        SPOT("spots"),
        TEXTURE("texture");

        public final String resultType;
        /** The skin analysis that draws this score's overlay on a picture (all four for ALL). */
        public final SkinCare.SkinAnalysisParameters analysisParameters;

        SkinScore(String resultType) {
            this.resultType = resultType;
            final boolean all = "all".equals(resultType);
            this.analysisParameters = SkinCare.SkinAnalysisParameters.create()
                    .setShowDarkCircle(all || "dark_circles".equals(resultType))
                    .setShowWrinkle(all || "wrinkles".equals(resultType))
                    .setShowSpot(all || "spots".equals(resultType))
                    .setShowTexture(all || "texture".equals(resultType));
        }

        /** This score's result picture of the session, in the session's result folder. */
        public File getResultFile(Object sessionId) {
            return new File(getResultFolder(sessionId), resultType + ".jpg");
        }

        /** The score of that name, ALL for an unknown one. */
        public static SkinScore fromResultType(@Nullable String resultType) {
            for (SkinScore score : values()) {
                if (score.resultType.equals(resultType)) {
                    return score;
                }
            }
            return ALL;
        }

        public static File getDirectory(Object sessionId) {
            final File dir = new File(PfCommons.getAppContext().getFilesDir(), "skin_diag" + File.separator + sessionId);
            dir.mkdirs();
            return dir;
        }

        public static File getOriginalFile(Object sessionId) {
            return new File(getDirectory(sessionId), "original.jpg");
        }

        public static File getZipFile(Object sessionId) {
            return new File(getDirectory(sessionId), "result.zip");
        }

        public static File getResultFolder(Object meetingId) {
            final File dir = new File(getDirectory(meetingId), "result");
            dir.mkdirs();
            return dir;
        }

        public static File getOriginalImageFile(Object meetingId) {
            return new File(getResultFolder(meetingId), "original.jpg");
        }

        /** Whether the advisor's result pictures of the meeting were downloaded. */
        public static boolean hasDownloadedResult(Object meetingId) {
            return getOriginalImageFile(meetingId).exists();
        }
    }

    public final boolean previewMode;
    public final ExitListener exitListener;

    public VideoConsultationCameraCtrl(FragmentActivity activity, ActivityHost host, View rootView, GPUImageCameraView cameraView,
                                       ExitListener exitListener, boolean previewMode) {
        super(activity, host, rootView, cameraView, exitListener);
        this.exitListener = exitListener;
        this.previewMode = previewMode;
    }

    /** The call screen's UI: the advisor's preview (callType 2) is PriraLinPreviewUI, a call PriraLinUI. */
    @Nullable
    public PriraLinBaseUI ui;

    @Override
    public void onCreate() {
        super.onCreate();
        if (previewMode) {
            ui = new PriraLinPreviewUI((BaseFragmentActivity) activity, this);
        } else {
            ui = new PriraLinUI((BaseFragmentActivity) activity, this);
        }
        ui.onCreate();
        ui.doQueryFlow(((BaseFragmentActivity) activity).startSession());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ui != null) ui.onResume();
    }

    @Override
    public void onPause() {
        if (ui != null) ui.onPause();
        super.onPause();
    }

    /** What a call needs: the camera and the microphone. */
    public static Collection<String> getCameraPermissions() {
        final Collection<String> permissions = new ArrayList<>(getRequiredPermissions());
        permissions.add(Manifest.permission.RECORD_AUDIO);
        return permissions;
    }

    /** Asked for too, not required: the phone state (a phone call pauses the video call). */
    public static Collection<String> collectPermissions() {
        return Collections.singletonList(Manifest.permission.READ_PHONE_STATE);
    }

    /** All four scores of the report are valid. */
    public static boolean hasFullSkinReport(@Nullable SkinCare.SkinAnalysisReport report) {
        return report != null && report.is_dark_circle_score_valid && report.is_wrinkle_score_valid
                && report.is_spot_score_valid && report.is_texture_score_valid;
    }

    public boolean hasRequiredPermissions() {
        for (String permission : getCameraPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public MakeupCameraController getCameraController() {
        return getMakeupCamCtrl();
    }

    public void loadBenchmarkResult() {
        loadBenchmarkConfig();
    }

    /** Back is let through once the camera allows leaving. */
    public boolean onBackConfirmed() {
        return (ui == null || !ui.onBackPressed()) && canNavigateBack();
    }

    public boolean guidMessageListener(int keyCode, KeyEvent event) {
        return onKeyUp(keyCode, event);
    }

    public void releaseCameraThread() {
        stopCamera();
    }

    /** Releases the camera when the call screen goes. */
    public void afterStartRunnable() {
        if (ui != null) {
            ui.onDestroy();
        }
        onDestroy();
    }

    /** Makes the folder of this meeting's skin diagnosis pictures. */
    public void skinDiagDir() {
        final Intent intent = activity.getIntent();
        final MeetingInfo meetingInfo = intent == null ? null : intent.getParcelableExtra("MEETING_INFO");
        if (meetingInfo != null) {
            SkinScore.getDirectory(meetingInfo.callId);
        }
    }

    /** Switches between the front and the back camera while the preview runs. */
    public void refreshCameraIfReady() {
        if (!isPreviewRunning() && camera == null) {
            return;
        }
        useBackCamera = !useBackCamera;
        PreferenceHelper.setUsingBackCamera(useBackCamera);
        stopCamera();
        restartCamera();
    }

    public void setCategoryEnabled(boolean enabled) {
        setInterceptTouch(!enabled);
    }

    public void setToolPanelVisible(boolean visible) {
        setPanelVisible(visible);
    }

    /** The category menu covers the tool panel. */
    public void onMenuShown() {
        setToolPanelVisible(false);
    }

    /** Opens the makeup panel of the current category (the advisor's preview). */
    public void setupMakeupPanel() {
        selectCategory(getCurrentCategory());
    }

    /** The size of the camera preview (the video the call sends). */
    public Single<Point> getPreviewSize() {
        return Single.fromCallable(() -> new Point(cameraView.getWidth(), cameraView.getHeight()))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /** Lays the preview out at the video size the call agreed on. */
    public Completable changeVideoSize(int width, int height) {
        return Completable.fromAction(() -> setupPreviewLayout(width, height))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /** The next preview frame with the makeup on it. */
    public ListenableFuture<LiveMakeupCtrl.LiveMakeupResult> captureFrameAsync() {
        final SettableFuture<LiveMakeupCtrl.LiveMakeupResult> future = SettableFuture.create();
        final CaptureSettings settings = new CaptureSettings.Builder().setFrontCamera(!useBackCamera).build();
        getMakeupCamCtrl().getLiveMakeupCtrl().capture(settings, null, new LiveMakeupCtrl.CaptureCallback() {
            @Override
            public void onCaptured(LiveMakeupCtrl.LiveMakeupResult result) {
                future.set(result);
            }

            @Override
            public void onCaptureFailed() {
                future.setException(new IllegalStateException("camera stopped before a frame came"));
            }
        });
        return future;
    }

    /** The UI of a call (not the advisor's preview), or null. */
    @Nullable
    private PriraLinUI callUi() {
        return ui instanceof PriraLinUI ? (PriraLinUI) ui : null;
    }

    @Nullable
    @Override
    public ItemAction getItemAction() {
        return callUi();
    }

    @Override
    public ListenableFuture<Void> sendError(MessageHelper.Error error) {
        final PriraLinUI callUi = callUi();
        return callUi != null ? callUi.createMsgError(error) : NOP.sendError(error);
    }

    /** The call screen has no skin diagnosis view of its own: the shared one that shows nothing. */
    @Nullable
    @Override
    public SkinDiagView getSkinDiagView() {
        return applyFunSticker;
    }

    /** The call's messages are polled (from its start until it ends). */
    @Override
    public boolean isConnected() {
        final PriraLinUI callUi = callUi();
        return callUi != null && callUi.messageHelper.messenger.canPolling;
    }

    @Nullable
    @Override
    public PriraLinBaseUI getBaseUi() {
        return callUi();
    }

    @Override
    public void registerListener(Class<? extends ConsultationMessage> clazz, MessageHelper.MessageListener<? extends ConsultationMessage> messageListener) {
        final PriraLinUI callUi = callUi();
        if (callUi != null) {
            callUi.addMessageListener(clazz, messageListener);
        }
    }

    /**
     * The advisor's effect, once on here, goes to the other side of the call: the makeups now live (a try-SKU
     * control message, MakeupControlMessage), the applied one's type as the current type.
     */
    @Override
    public void bindEffect(ListenableFuture<ApplyEffectCtrl.EffectFeature> future) {
        FutureCallbacks.addCallback(future, new DefaultFutureCallback<ApplyEffectCtrl.EffectFeature>() {
            @Override
            public void onSuccess(ApplyEffectCtrl.EffectFeature feature) {
                String currentType = feature instanceof ApplyEffectCtrl.FeatureConfiguration ? ((ApplyEffectCtrl.FeatureConfiguration) feature).mode.getFeatureType().toString() : "";
                send(MessageHelper.createTrySkuMessage(MessageHelper.Action.CONTROL, currentType,
                        SessionEnterMessage.liveMakeups(LiveSettings.getInstance().getActiveModes())));
            }
        });
    }

    /**
     * Puts the makeups of a try-SKU control message live on this camera: each item's pattern and SKU item (a
     * pattern-only mode's pattern is its item) with the item's colours, its SKU as the mode's, as a panel applies it.
     */
    @WorkerThread
    public ListenableFuture<ApplyEffectCtrl.EffectFeature> applyMakeups(List<MakeupControlMessage.MakeupItem> makeups) {
        List<ApplyEffectCtrl.EffectFeature> features = new ArrayList<>();
        for (MakeupControlMessage.MakeupItem item : makeups) {
            if (TextUtils.isEmpty(item.skuGuid) || TextUtils.isEmpty(item.skuItemGuid)) {
                continue;
            }
            BeautyMode mode = BeautyMode.valueOfDeepLinkType(item.type);
            String pattern = SkuTemplateUtils.usesPatternOnly(mode) ? item.skuItemGuid : item.patternGuid;
            String palette = SkuTemplateUtils.usesPatternOnly(mode) ? "" : item.skuItemGuid;
            BeautyEffectBuilder.putDefaultSku(mode, SkuManager2.getSkuDao().getSkuMetadata(item.skuGuid, true));
            features.add(getApplyEffectCtrl().newConfiguration(mode).setPatternIdForAll(pattern).setPaletteIdForAll(palette)
                    .setColorsForAll(PanelDataCenter.getEffectsForGroup(PanelDataCenter.getBeautyGroup(palette)))
                    .setPayloadForAll(PanelDataCenter.getEffectHandler(new ApplyEffectCtrl.EffectConfig.EffectConfigBuilder()
                            .setMode(mode).setName(palette).setCategory(pattern).build()))
                    .build());
        }
        return getMakeupCamCtrl().applyEffect(new ApplyEffectCtrl.AnyValidFeatureCollection(features));
    }

    @Override
    public void unregisterListener(Class<? extends ConsultationMessage> clazz, MessageHelper.MessageListener<? extends ConsultationMessage> messageListener) {
        final PriraLinUI callUi = callUi();
        if (callUi != null) {
            callUi.removeMessageListener(clazz, messageListener);
        }
    }

    @Override
    public ListenableFuture<Void> send(ConsultationMessage consultationMessage) {
        final PriraLinUI callUi = callUi();
        return callUi != null ? callUi.sendVideoConsultation(consultationMessage) : NOP.send(consultationMessage);
    }

    /** Connected, and no message sent earlier still waits for its ack. */
    @Override
    public boolean isReady() {
        final PriraLinUI callUi = callUi();
        return isConnected() && !callUi.messageHelper.hasPendingSends();
    }
}
