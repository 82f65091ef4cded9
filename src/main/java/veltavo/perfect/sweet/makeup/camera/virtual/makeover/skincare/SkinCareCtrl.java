/*
 * Runs a live skin analysis camera screen and its result view. The camera is opened and closed on
 * a shared executor, and each NV21 preview frame is cropped to the renderer's aspect and passed to
 * LiveMakeupCtrl. LiveMakeupCtrl reports back through onSkinCareChecked and onSkinAnalysisReport,
 * which set three quality indicators and the score panel. When every indicator reaches state 2 or
 * more and the report has no zero field, a three-step countdown requests a capture. The capture is
 * merged with the last live report and shown in a compare view, where score taps rerun analysis
 * and the diary buttons save a record and leave. The host must call onCreate first because it
 * finds the views every later step uses.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.GpuBenchmarkActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.MakeupCamBaseCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.SkinCareCameraHost;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.SkinCareCompareView;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKAcneCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKAcneDiagnosticEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSkincareLivecam;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.AcneDaily;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.SkinCareBrandCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.SkinCareDaily;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.TutorialHelper;

import app.appinfo.PfCommons;

import com.pf.makeupcam.camera.FocusCtrl;
import app.makeup.background.SkinCareListener;
import app.makeup.background.SoundPlayer;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.GPUImageRenderer;
import com.torletro.clgpuimage.FilterGroup;
import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.Rotation;
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.collect.Range;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Runnables;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.makeupcam.camera.MakeupCameraController;
import com.pf.makeupcam.camera.SkinCare;
import com.pf.makeupcam.utility.CameraIdUtils;
import com.pf.makeupcam.utility.LiveMakeupBenchmark;
import com.pf.pfcamera.PfCamera;
import com.pf.ymk.model.BeautyMode;

import app.acne.SkinScoreInputDialog;

import event.AcneCamEventHelper;

import app.share.CameraFeatureFlags;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import app.editflow.Session;
import app.editflow.CloudBenchmark;

import app.ids.ActivityHost;
import intents.ActivityLauncher;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import orientation.OrientationHelper;

import permissions.PermissionRequest;

import rx.ErrorConsumers;

import app.util.HangupListeners;

import app.profiling.EffectData;

import w.ToastPadding;
import w.dialogs.AlertDialog;

import app.util.CollectionUtils;
import app.util.ResourceUtils;
import app.util.Stopwatch2;
import app.util.ViewSet;
import app.util.ViewThrottler;
import utility.WarningTextAnimator;

import widget.OrientationRecorder;
import app.content.ToastUtils;

/**
 * Controller coordinating the skin-care capture flow including camera
 * management, analysis triggering, reporting, and persistence.
 */
public final class SkinCareCtrl implements SurfaceHolder.Callback, SkinCareCameraHost, SkinCareListener,
        SkinCareDaily.OnRecordsChangedListener, AcneDaily.OnRecordsChangedListener {
    /**
     * Incremented once per onCreate so that each controller registers its brand center under its
     * own key, such as "SkinCareBrandCenter1" and then "SkinCareBrandCenter2".
     */
    public static int instanceCount;
    /**
     * Shared by every controller in the process: getAndSet in showPerformanceHintIfNeeded lets
     * only the first caller build the dialog, even when the preference was never stored.
     */
    public static final AtomicBoolean performanceHintShown = new AtomicBoolean(false);
    /**
     * Cleared by the first slow frame in benchmarkCallback, so the hint check is posted to the UI
     * thread at most once per process even though frame rate reports keep arriving.
     */
    public static boolean performanceHintPending = true;
    /**
     * Non-null only while an auto-capture countdown is active; postReportUpdate creates it, and
     * onPause, resetCaptureUi and postReportUpdate cancel it and set it back to null.
     */
    public ShotAndCountdownTimer countdownTimer;
    /**
     * Set true in onPause and false in onResume; while true, postReportUpdate does not start a new
     * countdown.
     */
    public boolean isPaused;
    public TextView countdownText;
    public TextView takePhotoText;
    public TextView detectAcneText;
    public SoundPlayer statusTracker;
    public TextView skinDiaryText;
    public TextView bottomBarText;
    /**
     * Written on the main thread by checkPreviewAspect: true when the chosen preview's width
     * divided by its height falls strictly inside its aspect range.
     */
    public boolean inPreviewRange;
    /**
     * Set by setupPreviewSize for a 640x480 preview or a negative benchmark frame rate;
     * benchmarkCallback shows the performance hint only when it is true.
     */
    public boolean lowResPreview;
    public boolean compareShown;
    /**
     * Written by setupPreviewSize; startCamera reads its size for the preview callback, so
     * setupPreviewSize must run before that callback is built.
     */
    public LiveMakeupBenchmark.PreviewConfig benchmarkResult;
    /**
     * The filter group that applyOnPreview installs on the camera view; it is reused while the
     * view still holds it, so hasOutputSize keeps its value.
     */
    public FilterGroup previewFilter;
    /**
     * Read by CountdownTask before each tick; setting it false through cancel or
     * onCountdownFinished stops the ticks.
     */
    public boolean countdownRunning;
    /**
     * Volatile because the filter group writes it from its output-size callback while
     * captureAndAnalyze reads it on a worker; a capture is refused until the output size is
     * positive.
     */
    public volatile boolean hasOutputSize;
    /**
     * States run from 0 to 3 as DetectIndicator defines them; allIndicatorsGood requires 2 or more
     * in all three indicators.
     */
    public DetectIndicator lightingIndicator;
    public DetectIndicator faceIndicator;
    public DetectIndicator faceInCircleIndicator;
    /**
     * The current capture. onCaptureFinished sets it and requestAnalysisWithParams replaces its
     * analysis image; the compare view, saveSkinRecord and onDestroy read it.
     */
    public LiveMakeupCtrl.CaptureResult captureResult;
    /**
     * Set by onResume while the result view is showing; in that state the camera is not started,
     * so backToPreview lets surface callbacks start it instead of calling reopenCamera.
     */
    public boolean pendingReopen;
    public FocusAreaView focusArea;
    public View cameraFacingButton;
    public View cameraDailyButton;
    public View cameraBackButton;
    public View skinDetectRegion;
    public View skinScoreRegion;
    public View scorePanel;
    public View cameraHelpButton;
    public View compareButton;
    public View faceCenterRegion;
    public SkinCareCompareView compareView;
    public TextView skinAgeText;
    public TextView faceCenterWarningText;
    public TextView totalScoreText;
    public TextView skinHealthText;
    public View skinHealthView;
    /**
     * A copy of the latest live report taken in portrait, or null in landscape.
     * mergeWithPreviousReport uses it as the baseline and captureAndAnalyze requires it to be
     * complete.
     */
    public SkinCare.SkinAnalysisReport analysisReport;
    public View skinDiaryButton;
    public View acneButton;
    public OrientationEventListener orientationListener;
    public Display display;
    public WarningTextAnimator warningTextAnimator;
    /**
     * Set by refreshSkinDiaryPanel; backToPreview uses it to restore the daily button's
     * visibility.
     */
    public boolean hasSkinRecords;
    /**
     * Times how long the user stays on the preview; startLiveAnalysis reports the elapsed value,
     * and onPause updates it.
     */
    public Stopwatch2 captureStopwatch;
    /**
     * Non-null only between a successful open in startCamera and its release; startCamera and
     * stopCamera are synchronized on this controller around it.
     */
    public Camera camera;
    public FocusCtrl cameraStateController;
    public SkinCareBrandCenter brandCenter;
    /**
     * The id that startCamera opened; buildFrameData and applyDisplayOrientation read its sensor
     * information.
     */
    public int cameraId;
    /**
     * Set in onCreate and passed to the diary and acne activities so they can find the registered
     * brand center.
     */
    public String brandCenterKey;
    /**
     * startCamera opens the camera only when this, activityVisible and hasValidSurface are all
     * true; onPause clears all three.
     */
    public final AtomicBoolean canStartCamera = new AtomicBoolean(false);
    public final AtomicBoolean activityVisible = new AtomicBoolean(false);
    public final AtomicBoolean hasValidSurface = new AtomicBoolean(false);
    /**
     * Starts from the CAMERA_FACING_BACK intent extra, is flipped by changeCameraFacing and is
     * then reset from the facing of the camera actually opened.
     */
    public boolean facingBack = false;
    /**
     * These three preferences are read once per controller. applyOnPreview passes showPreviewFlag
     * and showDebugFlag to LiveMakeupCtrl, and showBenchmarkFlag decides whether each countdown
     * tick plays a sound.
     */
    public final boolean showPreviewFlag = PreferenceHelper.isCameraSettingFilter();
    public final boolean showBenchmarkFlag = PreferenceHelper.isCameraSettingSound();
    public final boolean showDebugFlag = PreferenceHelper.isCameraSettingFaceMetering();
    /**
     * Refreshed by refreshQuickLaunchSetting; when true, onResume enables orientationHelper and
     * finishCapture records its orientation.
     */
    public boolean quickLaunchEnabled = QuickLaunchPreferenceHelper.isQuickLaunchEnabled();
    /**
     * While true, the orientation, check and report callbacks return early; startCamera sets it
     * false before configuring a new preview.
     */
    public final AtomicBoolean previewFlag = new AtomicBoolean(false);
    /**
     * Five slots indexed by SkinCareDaily.Score ordinal; findViews fills each one from SCORE_IDS
     * in the same order.
     */
    public final ScoreItem[] scoreItems = new ScoreItem[5];
    /**
     * The last orientation quadrant from 0 to 3 that the orientation listener acted on; repeated
     * quadrants are ignored.
     */
    public int cameraRotation = -1;
    /**
     * True while the device is held with quadrant 1 or 3; live reports are then dropped and the
     * indicators reset.
     */
    public final AtomicBoolean landscapeFlag = new AtomicBoolean(false);
    /**
     * Passed to the diary activity; each score tap changes it and backToPreview restores ALL.
     */
    public SkinCareDaily.Score selectedScore = SkinCareDaily.Score.ALL;
    /**
     * Counts the captures finished by this controller and is sent as the count in the diary and
     * acne events.
     */
    public int dayIndex = 0;
    /**
     * After a login succeeds, saves the current capture with afterLogin true on the UI thread. The
     * listener removes itself on success and on failure, so each registration fires once.
     */
    public final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onSuccess() {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveSkinRecord(true);
                    }
                });
            }
            AccountManager.removeListener(SkinCareCtrl.this.accountListener);
            Log.debug("SkinCareCtrl", "SkinCareCtrl onSuccess");
        }

        @Override
        public void onFail(int errorCode) {
            AccountManager.removeListener(SkinCareCtrl.this.accountListener);
            Log.error("SkinCareCtrl", "SkinCareCtrl onFail");
        }
    };
    /**
     * Holds the subscription created in benchmarkCallback's initializer so that onDestroy can
     * dispose it.
     */
    private Disposable fpsSampleSubscription = Disposables.disposed();
    /**
     * Registered on the camera view when the first preview frame arrives and removed by
     * stopCamera. It drives the debug FPS text and the low-frame-rate hint.
     */
    public final GPUImageRenderer.RenderFrameRateListener benchmarkCallback = new GPUImageRenderer.RenderFrameRateListener() {
        // Frame rates are published only when debug or the FPS log is enabled.
        public final boolean showFps = TestConfigHelper.getInstance().isDebugEnabled()
                || LiveDemoConfigHelper.getInstance().isFpsLogEnabled();
        public final PublishSubject<Float> fpsSubject = PublishSubject.create();
        public final Disposable fpsSubscription;

        {
            // throttleLast emits at most one value, the latest, per 500 ms, so the FPS text
            // changes about twice a second however often frames are reported.
            fpsSubscription = fpsSubject.throttleLast(500L, TimeUnit.MILLISECONDS)
                    .subscribe(value -> onFpsSample(value), ErrorConsumers.errorLogger);
            fpsSampleSubscription = fpsSubscription;
        }

        @Override
        public void onFrameRate(float fps) {
            if (showFps) {
                fpsSubject.onNext(fps);
            }
            // A rate under 10 FPS on a low-resolution preview asks for the hint once. Clearing the
            // pending flag first keeps later slow frames from posting it again.
            if (fps < 10.0F && lowResPreview && !performanceHintShown.get() && performanceHintPending) {
                performanceHintPending = false;
                Globals.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPerformanceHintIfNeeded(true);
                    }
                });
            }
        }

        private void onFpsSample(Float fps) throws Exception {
            updateFps(fps);
        }
    };
    /**
     * Emits once for every preview frame after the first, from the GPU draw queue;
     * setupCameraParameters takes the first emission to reveal the preview.
     */
    public final PublishSubject<Object> frameRatePublisher = PublishSubject.create();
    public Disposable frameRateSubscription = Disposables.disposed();
    /**
     * Runs once after the camera opens successfully and is then reset to a no-op.
     */
    public Runnable pendingAction = Runnables.doNothing();
    /**
     * Attached to the skin health view and the score views only while scores are shown; each tap
     * reruns analysis for that feature.
     */
    public final View.OnClickListener onBeautyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onScoreClicked(view, true);
        }
    };
    /**
     * Set on the compare button by showResultView; each tap toggles the before and after divider.
     */
    public final View.OnClickListener onScoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (compareShown) {
                hideCompareView();
            } else {
                showCompareView();
            }
        }
    };
    /**
     * Posted one second after the first preview frame to register this controller for check and
     * report callbacks. onPause removes both the post and the callback, and showResultView clears
     * the callback.
     */
    public final Runnable previewRestartRunnable = new Runnable() {
        @Override
        public void run() {
            cameraRenderer.getLiveMakeupCtrl().setSkinCareCallback(SkinCareCtrl.this);
        }
    };
    public final Activity activity;
    public final ActivityHost activityHost;
    public final View rootView;
    public final GPUImageCameraView cameraView;
    public final ImageReadyListener listener;
    public final ViewThrottler clickThrottle;
    public final Handler handler;
    public final OrientationHelper orientationHelper;
    public final ControllerRef ctrlRef;
    public final MakeupCameraController cameraRenderer;

    /**
     * Wraps the controller in a MakeupCameraController subclass. Every effect future gets an
     * EffectApplyCallback, and each apply task calls apply2 synchronously inside its Callable. The
     * renderer is then switched to skin care mode with SKIN_TONER applied, and live settings are
     * reset.
     */
    public SkinCareCtrl(Activity activity, ActivityHost activityHost, View rootView, GPUImageCameraView cameraView,
            ImageReadyListener listener) {
        this.activity = activity;
        this.activityHost = activityHost;
        this.rootView = rootView;
        this.cameraView = cameraView;
        this.listener = listener;
        this.clickThrottle = new ViewThrottler();
        // Runs on the main looper with BenchmarkInfoHandler as its callback. That handler finds
        // its text views in field initializers, so rootView must already hold them when the
        // constructor runs.
        this.handler = new Handler(Looper.getMainLooper(), new BenchmarkInfoHandler());
        this.orientationHelper = new OrientationHelper(activity, null);
        // The camera tasks queued on the executor reach this controller only through a weak
        // reference.
        this.ctrlRef = new ControllerRef(this);
        cameraRenderer = new MakeupCameraController(cameraView, new CLMakeupLiveFilter(),
                GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER,
                ((FragmentActivity) activity).getSupportFragmentManager()) {
            @Override
            public ListenableFuture<ApplyEffectCtrl.EffectFeature> applyEffectFor(@Nullable Class<?> effectClass,
                    @NonNull ApplyEffectCtrl.EffectFeature feature) {
                return FutureCallbacks.addCallback(super.applyEffectFor(effectClass, feature),
                        new EffectApplyCallback(effectClass));
            }

            @Override
            public Callable<ApplyEffectCtrl.EffectFeature> createApplyTask(@NonNull ApplyEffectCtrl.EffectFeature feature) {
                return new Callable<ApplyEffectCtrl.EffectFeature>() {
                    @Override
                    public ApplyEffectCtrl.EffectFeature call() throws Exception {
                        feature.apply2();
                        return feature;
                    }
                };
            }
        };

        facingBack = activity.getIntent().getBooleanExtra("CAMERA_FACING_BACK", false);
        // This replaces the CENTER_INSIDE scale type passed to the controller above, so the YUV
        // buffer is stretched to fill the view.
        cameraView.getGPUImage().setScaleType(GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER);
        cameraRenderer.getLiveMakeupCtrl().setDebugMode(TestConfigHelper.getInstance().isDebugEnabled());
        cameraRenderer.getLiveMakeupCtrl().setFaceTrackingMode(TestConfigHelper.getInstance().getFaceDetectionOrientation());
        TestConfigHelper.CameraConfig cameraConfig = TestConfigHelper.getInstance().getCameraConfig();
        // A null camera config is passed through when the test helper has none.
        cameraRenderer.getLiveMakeupCtrl().setCameraConfig(cameraConfig != null ? cameraConfig.toLiveMakeupConfig() : null);
        cameraRenderer.getLiveMakeupCtrl().setSkinCareMode(true);
        cameraRenderer.applyEffect(cameraRenderer.getApplyEffectCtrl().newConfiguration(BeautyMode.SKIN_TONER).build());
        LiveSettings.getInstance().reset();
    }

    /**
     * Shows the longer of the two bottom bar labels so the sample view gets the matching text size.
     */
    public static void setLongerLabel(TextView view) {
        String detectAcne = PfCommons.getAppResources().getString(R.string.detect_acne);
        String analyzeSkin = PfCommons.getAppResources().getString(R.string.analyze_skin);
        // When the two labels are the same length, the acne label is kept.
        String s = detectAcne.length() < analyzeSkin.length() ? analyzeSkin : detectAcne;
        view.setText(s);
    }

    /**
     * Does nothing unless the compare view is showing. It marks the chosen scores, sends an event
     * and reanalyses the stored capture with the given parameters.
     */
    public final void runSkinAnalysis(SkinCare.SkinAnalysisParameters params, String eventInfo, ScoreSelection selection,
            boolean show) {
        if (isCompareViewVisible()) {
            applyScoreSelection(selection);
            AcneCamEventHelper.create(eventInfo).setAcneButtonShown(acneButton.getVisibility() == View.VISIBLE)
                    .setPage("cam_preview").send();
            requestAnalysisWithParams(params, captureResult, show);
        }
    }

    /**
     * OK returns to the live preview and restarts the stay timer, so a rejected capture counts as
     * a new visit.
     */
    public final void showAnalysisWarningDialog() {
        new AlertDialog.StyledBuilder(activity).setNoTitle()
                .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backToPreview();
                        restartStopwatch();
                    }
                }).setMessage(R.string.skin_care_analysis_status_warning).show();
    }

    /**
     * Keeps each of the four live feature scores unless the capture differs from it by more than
     * 10. With a live spot score of 60, a capture of 75 gives 75 and a capture of 68 keeps 60. The
     * total and the age are taken from the capture only where the live value is 0. This changes
     * analysisReport itself and returns a result marked valid; without a live report the capture
     * is returned unchanged.
     */
    public final LiveMakeupCtrl.CaptureResult mergeWithPreviousReport(LiveMakeupCtrl.CaptureResult current) {
        SkinCare.SkinAnalysisReport previous = analysisReport;
        if (previous != null) {
            if (Math.abs(previous.spot_report - current.report.spot_report) > 10) {
                previous.spot_report = current.report.spot_report;
            }
            if (Math.abs(previous.texture_report - current.report.texture_report) > 10) {
                previous.texture_report = current.report.texture_report;
            }
            if (Math.abs(previous.wrinkle_report - current.report.wrinkle_report) > 10) {
                previous.wrinkle_report = current.report.wrinkle_report;
            }
            if (Math.abs(previous.dark_circle_report - current.report.dark_circle_report) > 10) {
                previous.dark_circle_report = current.report.dark_circle_report;
            }

            if (previous.total_score == 0) {
                previous.total_score = current.report.total_score;
            }
            if (previous.skin_age == 0) {
                previous.skin_age = current.report.skin_age;
            }

            return new LiveMakeupCtrl.CaptureResult(current.originalImage, current.resultImage, current.analysisImage,
                    current.faces, previous, true);
        }
        return current;
    }

    /**
     * Shown on low-end devices, or when forced by a slow frame, unless the user has ticked the
     * checkbox in an earlier session. Synchronized together with the atomic flag, so the dialog is
     * built once per process.
     */
    public final synchronized void showPerformanceHintIfNeeded(boolean force) {
        boolean alreadyShown = PreferenceHelper.getBoolean("HAS_SHOWN_LIVE_MAKEUP_PERFORMANCE_HINT", false);
        if ((CameraFeatureFlags.isLowEndDevice() || force) && !alreadyShown) {
            if (performanceHintShown.getAndSet(true)) {
                return;
            }
            new AlertDialog.StyledBuilder(activity).setAlertStyle()
                    .setMessage(R.string.camera_live_makeup_warning_message)
                    .setCheckBoxText(R.string.Message_Dialog_Do_not_ask_me_agian)
                    .setPositiveButton(R.string.dialog_Ok, new AlertDialog.OnCheckedClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean checked) {
                            if (checked) {
                                PreferenceHelper.setBoolean("HAS_SHOWN_LIVE_MAKEUP_PERFORMANCE_HINT", true);
                            }
                        }
                    }).show();
        }
    }

    /**
     * Copies the fields that mergeWithPreviousReport changes, so changing analysisReport leaves
     * the callback's report object unchanged.
     */
    public final SkinCare.SkinAnalysisReport copyReport(SkinCare.SkinAnalysisReport report) {
        SkinCare.SkinAnalysisReport copy = new SkinCare.SkinAnalysisReport();
        copy.wrinkle_report = report.wrinkle_report;
        copy.spot_report = report.spot_report;
        copy.texture_report = report.texture_report;
        copy.dark_circle_report = report.dark_circle_report;
        copy.total_score = report.total_score;
        copy.skin_age = report.skin_age;
        return copy;
    }

    /**
     * Changes only the divider and the button state; the compare view's own visibility is set by
     * showResultView and resetCompareState.
     */
    public final void showCompareView() {
        compareShown = true;
        compareView.showDivider();
        AcneCamEventHelper.create("compare").setPage("cam_preview").send();
        compareButton.setActivated(true);
    }

    /**
     * Runs on the camera executor. When the camera is already open it only re-enables the capture
     * buttons; when any of the three flags is false it does nothing. After a successful open it
     * sizes the preview, sets orientation and focus, installs the frame callback, attaches the
     * camera and posts the UI setup. Any later failure releases the camera, shows a toast and goes
     * back.
     */
    public final synchronized void startCamera() {
        boolean canOpenCamera = this.hasValidSurface.get() && this.canStartCamera.get() && this.activityVisible.get();
        if (this.camera != null || !canOpenCamera) {
            if (this.camera != null) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setCaptureButtonsEnabled(true);
                    }
                });
            }
            return;
        }
        Log.debug("SkinCareCtrl", "startCamera");
        try {
            // Facing 0 asks for a back camera and 1 for a front one, the Camera.CameraInfo facing
            // constants.
            int id = this.cameraId = CameraIdUtils.getCameraId(this.facingBack ? 0 : 1);
            try {
                // A failed open is reported as a permission problem and the screen backs out
                // without touching the other state.
                this.camera = Camera.open(id);
            } catch (Exception openError) {
                this.handler.post(SkinCareCtrl::showCameraPermissionWarning);
                this.handleBack();
                return;
            }

            this.previewFlag.set(false);
            // setupPreviewSize must run first: it sets benchmarkResult, which the preview callback
            // below reads.
            this.checkPreviewAspect(this.setupPreviewSize());
            // Recomputed from the opened camera, in case the id lookup returned a camera with the
            // other facing.
            this.facingBack = CameraIdUtils.getFacing(this.cameraId) == 0;
            Log.debug("FacingBack", String.valueOf(this.facingBack));
            Camera.Parameters params = this.camera.getParameters();
            this.applyDisplayOrientation();
            // The focus mode here is applied only when the live demo config enables continuous
            // focus; otherwise the mode chosen in setupPreviewSize stays.
            if (LiveDemoConfigHelper.getInstance().isContinuousFocusEnabled()) {
                if (CameraIdUtils.isContinuousPictureSupported(params)) {
                    params.setFocusMode("continuous-picture");
                    if (this.facingBack) {
                        // Only the back camera forwards focus movement to LiveMakeupCtrl.
                        this.camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
                            @Override
                            public void onAutoFocusMoving(boolean moving, Camera camera) {
                                Log.debug("onAutoFocusMoving", String.valueOf(moving));
                                if (moving) {
                                    LiveMakeupCtrl.setAutoFocusMoving(true);
                                } else {
                                    LiveMakeupCtrl.setAutoFocusMoving(false);
                                }
                            }
                        });
                    }
                } else if (CameraIdUtils.isAutoFocusSupported(params)) {
                    params.setFocusMode("auto");
                }
            }
            this.camera.setParameters(params);
            // The preview size is captured once; a later camera open builds a new callback with
            // its own size.
            final PfCamera.CameraSize previewSize = this.benchmarkResult.size;
            final int previewWidth = previewSize.width;
            final int previewHeight = previewSize.height;
            this.camera.setPreviewCallback(new Camera.PreviewCallback() {
                // True until the end of the first onPreviewFrame call, even when that call returns
                // early.
                private boolean firstPreviewCallback = true;
                private final EffectData effectData = EffectData.create(TestConfigHelper.getInstance().isDebugEnabled(),
                        "cropNV21");
                // The size last passed to LiveMakeupCtrl; a change after cropping pushes the new
                // size to the renderer and the filter.
                private int frameWidth = previewWidth;
                private int frameHeight = previewHeight;
                // Queued on the GPU draw thread for each frame after the first, so
                // frameRatePublisher emits only once rendering is running.
                private final Runnable frameRunnable = new Runnable() {
                    @Override
                    public void run() {
                        SkinCareCtrl.this.frameRatePublisher.onNext(this);
                    }
                };

                // Works out how far the sensor image is turned against the display, swaps the
                // renderer's width and height for 90 and 270 degrees, and crops the NV21 buffer in
                // place when the aspect ratios differ. If the camera info cannot be read, the
                // frame is returned uncropped.
                private LiveMakeupCtrl.FrameData buildFrameData(byte[] data, int width, int height, int outputWidth,
                        int outputHeight) {
                    LiveMakeupCtrl.FrameData frame = new LiveMakeupCtrl.FrameData();
                    frame.data = data;
                    frame.width = width;
                    frame.height = height;
                    frame.firstFrame = this.firstPreviewCallback;
                    Camera.CameraInfo cameraInfo;
                    try {
                        cameraInfo = CameraIdUtils.getCameraInfo(SkinCareCtrl.this.cameraId);
                    } catch (Exception e) {
                        Log.warnThrowable("SkinCareCtrl", "onApplyOnPreview", e);
                        return frame;
                    }
                    int displayRotation = SkinCareCtrl.this.display.getRotation();
                    int displayDegrees;
                    // Display rotation constants 0 to 3 map to 0, 90, 180 and 270 degrees; any
                    // other value counts as 0.
                    switch (displayRotation) {
                        case 0:
                        default:
                            displayDegrees = 0;
                            break;
                        case 1:
                            displayDegrees = 90;
                            break;
                        case 2:
                            displayDegrees = 180;
                            break;
                        case 3:
                            displayDegrees = 270;
                    }

                    int degrees;
                    // Front camera: sensor 270 on a display at 0 gives (360 - 270) % 360 = 90.
                    // Back camera: sensor 90 on a display at 90 gives (90 - 90 + 360) % 360 = 0.
                    if (!SkinCareCtrl.this.facingBack) {
                        degrees = (360 - (cameraInfo.orientation + displayDegrees) % 360) % 360;
                    } else {
                        degrees = (cameraInfo.orientation - displayDegrees + 360) % 360;
                    }

                    Rotation rotation;
                    switch (degrees) {
                        case 90:
                            rotation = Rotation.ROTATION_90;
                            break;
                        case 180:
                            rotation = Rotation.ROTATION_180;
                            break;
                        case 270:
                            rotation = Rotation.ROTATION_270;
                            break;
                        // Only multiples of 90 are expected; any other value falls back to NORMAL.
                        default:
                            rotation = Rotation.NORMAL;
                            break;
                    }

                    int dstW = outputWidth;
                    int dstH = outputHeight;
                    // For a quarter turn the renderer's height lies along the sensor's width, so
                    // the two target dimensions are swapped before the ratios are compared.
                    if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
                        dstW = outputHeight;
                        dstH = outputWidth;
                    }

                    // A 1280x720 frame has ratio 0.5625; a 1080x1920 renderer turned 90 degrees
                    // becomes 1920x1080, also 0.5625, so that frame is not cropped. Floats are
                    // compared exactly, so any difference in the ratio causes a crop.
                    float srcRatio = (float) height / width;
                    float dstRatio = (float) dstH / dstW;
                    if (srcRatio != dstRatio) {
                        Rect cropRect = MakeupCamBaseCtrl.computeCropRect(width, height, srcRatio, dstRatio);
                        EffectData.Scope scope = this.effectData.begin();
                        // The crop rewrites the same buffer, so only the reported width and height
                        // change and the frame still points to the camera's array.
                        CameraIdUtils.cropNV21(data, width, height, cropRect);
                        scope.close();
                        frame.data = data;
                        frame.width = cropRect.width();
                        frame.height = cropRect.height();
                    }

                    return frame;
                }

                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (data == null) {
                        return;
                    }
                    try {
                        // The first frame installs the frame rate listener and schedules
                        // registration for skin care callbacks a second later. Later frames only
                        // signal the draw queue.
                        if (this.firstPreviewCallback) {
                            SkinCareCtrl.this.cameraView.setRenderFrameRateListener(SkinCareCtrl.this.benchmarkCallback);
                            SkinCareCtrl.this.handler.postDelayed(SkinCareCtrl.this.previewRestartRunnable, 1000L);
                        } else {
                            SkinCareCtrl.this.cameraRenderer.getCameraView().getGPUImage().runOnDraw(this.frameRunnable);
                        }

                        // The renderer's current frame size is the target that buildFrameData
                        // crops toward.
                        int frameW = SkinCareCtrl.this.cameraView.getGPUImage().getRenderer().getFrameWidth();
                        int frameH = SkinCareCtrl.this.cameraView.getGPUImage().getRenderer().getFrameHeight();
                        LiveMakeupCtrl.FrameData frameData;
                        try {
                            frameData = this.buildFrameData(data, previewWidth, previewHeight, frameW, frameH);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Camera.Size size = camera.getParameters().getPreviewSize();
                            Log.infoThrowable("SkinCareCtrl",
                                    String.format(Locale.US,
                                            "data.length=%d, previewW=%d, previewH=%d, frameW=%d, frameH=%d, cameraW=%d, cameraH=%d",
                                            data.length, previewWidth, previewHeight, frameW, frameH, size.width,
                                            size.height),
                                    e);
                            return;
                        }

                        // Compared with the last size sent, so the renderer and the filter are
                        // updated only when the cropped size actually changes.
                        if (frameData.width != this.frameWidth || frameData.height != this.frameHeight) {
                            this.frameWidth = frameData.width;
                            this.frameHeight = frameData.height;
                            if (SkinCareCtrl.this.camera != null) {
                                SkinCareCtrl.this.cameraRenderer.getLiveMakeupCtrl()
                                        .setPreviewSize(SkinCareCtrl.this.camera.new Size(this.frameWidth, this.frameHeight));
                            }
                            SkinCareCtrl.this.cameraRenderer.getLiveMakeupCtrl().getFilter()
                                    .setFrameSize(this.frameWidth, this.frameHeight);
                        }
                        SkinCareCtrl.this.cameraRenderer.getLiveMakeupCtrl().processFrame(frameData);
                    } finally {
                        this.firstPreviewCallback = false;
                    }
                }
            });

            // Attaching must come before setupCameraParameters, which posts the main-thread work
            // that starts the preview.
            this.cameraRenderer.getLiveMakeupCtrl().attachCamera(this.camera, this.cameraId);
            this.setupCameraParameters();
            this.pendingAction.run();
            this.pendingAction = Runnables.doNothing();
        } catch (Exception e) {
            Log.errorThrowable("SkinCareCtrl", "startCamera", e);
            if (this.camera != null) {
                this.camera.release();
                this.camera = null;
            }
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showRes(R.string.launcherNoCameraAvailable);
                    SkinCareCtrl.this.handleBack();
                }
            });
        }
    }

    /**
     * Freezes the screen on the capture. The orientation listener stops, the analysis image
     * becomes the before side and the result image the after side, and the live skin care callback
     * is removed so no further check or report updates arrive. The diary button is hidden in the
     * China store and the acne button when that feature is off.
     */
    public final void showResultView(boolean fromUser) {
        this.orientationListener.disable();
        this.compareView.load();
        this.compareView.setBeforeImage(this.captureResult.analysisImage);
        this.compareView.setAfterImage(this.captureResult.resultImage);
        this.compareView.setVisibility(View.VISIBLE);
        this.cameraBackButton.setClickable(true);
        this.cameraFacingButton.setVisibility(View.INVISIBLE);
        this.compareButton.setVisibility(View.GONE);
        this.compareButton.setOnClickListener(this.onScoreClickListener);
        this.cameraDailyButton.setVisibility(View.GONE);
        this.cameraRenderer.getLiveMakeupCtrl().setSkinCareCallback(null);

        setScoreButtonsEnabled(true);
        setFaceCenterVisible(false);
        LiveMakeupCtrl.setAutoFocusMoving(false);
        YMKSkincareLivecam.setEnabled(false);
        skinDiaryButton.setVisibility(StoreProvider.CURRENT.isChina() ? View.GONE : View.VISIBLE);
        acneButton.setVisibility(!AcneDaily.isFeatureEnabled() ? View.GONE : View.VISIBLE);
    }

    /**
     * Stops the camera session and clears active listeners.
     */
    public synchronized void stopCamera() {
        if (null == this.camera) {
            return;
        }
        Log.debug("SkinCareCtrl", "stopCamera");
        // The listener is removed before the camera closes, and the FPS text gets -1 to mark that
        // no frames are coming.
        this.cameraView.setRenderFrameRateListener(null);
        this.updateFps(-1.0F);

        // Each step logs its own failure and goes on, so the camera is detached, released and set
        // to null even when stopping the preview throws.
        try {
            this.camera.stopPreview();
        } catch (Exception e) {
            Log.warnThrowable("SkinCareCtrl", "stopCamera", e);
        }

        this.cameraRenderer.getLiveMakeupCtrl().detachCamera();

        try {
            this.camera.release();
        } catch (Exception e) {
            Log.warnThrowable("SkinCareCtrl", "stopCamera", e);
        }

        this.camera = null;
    }

    public final void hideCompareView() {
        compareShown = false;
        compareView.hideDivider();
        this.compareButton.setActivated(false);
    }

    /**
     * Runs the analysis on a background task while a busy indicator shows after 500 ms. The task
     * needs parameters, a capture with at least one face and an original image; otherwise it
     * returns null and the capture stays as it was. On success only the analysis image is
     * replaced. Done and error both close the indicator and show the result view.
     */
    public final void requestAnalysisWithParams(SkinCare.SkinAnalysisParameters params,
            LiveMakeupCtrl.CaptureResult currentResult, boolean fromUser) {
        final Session busyIndicator = this.activityHost.createAction(500L, 0);
        new PromisedTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap run(Void unused) {
                if (params != null && currentResult != null && !CollectionUtils.isEmpty(currentResult.faces)) {
                    if (currentResult.originalImage != null) {
                        int width = currentResult.originalImage.getWidth();
                        int height = currentResult.originalImage.getHeight();
                        // The whole image is copied into an int array: a 1280x720 image needs
                        // 921,600 ints, about 3.7 MB.
                        int[] pixels = new int[width * height];
                        currentResult.originalImage.getPixels(pixels, 0, width, 0, 0, width, height);
                        return cameraRenderer.getLiveMakeupCtrl().analyzeSkin(width, height, params, pixels);
                    }
                }
                return null;
            }

            public final void finishTask() {
                busyIndicator.close();
                hideCompareView();
                showResultView(fromUser);
            }

            @Override
            public void onDone(Bitmap bitmap) {
                if (bitmap != null) {
                    captureResult = new LiveMakeupCtrl.CaptureResult(currentResult.originalImage,
                            currentResult.resultImage, bitmap, currentResult.faces, currentResult.report,
                            currentResult.isValid);
                }
                this.finishTask();
            }

            @Override
            public void onError(PromisedTask.TaskError error) {
                super.onError(error);
                this.finishTask();
            }
        }.execute(null);
    }

    /**
     * Plays sound 2, reports the stay time, and runs captureAndAnalyze on the renderer's executor.
     * The returned future follows the future that captureAndAnalyze produces.
     */
    public final ListenableFuture<Void> startLiveAnalysis(SkinCare.SkinAnalysisParameters params, String eventType) {
        statusTracker.play(2);
        YMKSkincareLivecam.SkincareLivecamBuilder builder = YMKSkincareLivecam.builder(eventType);
        Stopwatch2 stopwatch = this.captureStopwatch;
        // A missing stopwatch reports a stay time of 0.
        builder.withStayTime(stopwatch != null ? stopwatch.getElapsed() : 0L).send();
        SettableFuture<Void> resultFuture = SettableFuture.create();
        this.cameraRenderer.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                resultFuture.setFuture(captureAndAnalyze(params));
            }
        });
        return resultFuture;
    }

    @MainThread
    public final void applyReportToUi(SkinCare.SkinAnalysisReport report, boolean animate) {
        boolean hasCompleteReport = isReportComplete(report) && allIndicatorsGood();
        this.setNavButtonsVisible(hasCompleteReport);
        if (hasCompleteReport) {
            this.scorePanel.setAlpha(1.0F);
            this.scorePanel.setActivated(true);
            this.totalScoreText.setText(String.valueOf(report.total_score));
            this.skinAgeText.setText(String.valueOf(report.skin_age));
            this.updateScoreIndicators(animate, report.spot_report, report.wrinkle_report, report.texture_report,
                    report.dark_circle_report);
        } else {
            this.applyScoreSelection(new ScoreSelection(false, false, false, false));
            this.scorePanel.setAlpha(0.4F);
            this.scorePanel.setActivated(false);
            this.updateScoreIndicators(animate, 0, 0, 0, 0);
        }
    }

    /**
     * A capture needs an open camera and an idle LiveMakeupCtrl. The capture buttons are disabled
     * until the camera or the camera setup turns them back on. Otherwise a failed future comes
     * back and nothing changes.
     */
    public final ListenableFuture<Void> requestAnalysis(SkinCare.SkinAnalysisParameters params, String eventType) {
        if (this.camera != null && LiveMakeupCtrl.isIdle(false, true)) {
            setCaptureButtonsEnabled(false);
            return this.startLiveAnalysis(params, eventType);
        }
        return Futures.immediateFailedFuture(new IllegalStateException("Camera is not ready"));
    }

    /**
     * Checks in the background whether a signed-in user has acne records within three months,
     * loading the one-week set first. With records, both bottom buttons are restyled and the red
     * dot is hidden; without records, or without a user, the buttons are left as they are.
     */
    public final void refreshAcneDiaryPanel() {
        if (!AcneDaily.isFeatureEnabled()) {
            return;
        }

        new PromisedTask<Void, Void, Boolean>() {
            @Override
            public Boolean run(Void unused) throws PromisedTask.TaskError {
                UserInfo user = AccountManager.getUserInfo();
                boolean hasRecords = false;
                if (user != null) {
                    TreeMap<Date, AcneDaily.AcneRecord> records = AcneDaily.loadRecords(SkinCareDaily.Period.TITLE_1W);
                    AbstractMap filtered = AcneDaily.filterRecordsByPeriod(new Date(), records,
                            SkinCareDaily.Period.TITLE_3M, false);
                    if (filtered != null && !filtered.isEmpty()) {
                        hasRecords = true;
                    }
                }
                return hasRecords;
            }
        }.execute(null).then(new PromisedTask.Callback<Boolean>() {
            @Override
            public void onDone(Boolean hasRecords) {
                if (hasRecords) {
                    // The value -1 is the int for fully opaque white.
                    skinDiaryButton.setBackgroundColor(-1);
                    ((ImageView) skinDiaryButton.findViewById(R.id.skinDiaryImg))
                            .setImageResource(R.drawable.ico_skincare_calendar_green);
                    ((TextView) skinDiaryButton.findViewById(R.id.skinDiaryText))
                            .setTextColor(ResourceUtils.getColor(R.color.skin_care_main_style_color));
                    acneButton.setBackgroundColor(ResourceUtils.getColor(R.color.skin_care_acne_main_color));
                    ((ImageView) acneButton.findViewById(R.id.detectAcneImg))
                            .setImageResource(R.drawable.ico_skincare_camera_wht_l);
                    ((TextView) acneButton.findViewById(R.id.detectAcneText)).setTextColor(-1);
                    acneButton.findViewById(R.id.redDot).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Debug is always off here; only the four feature switches come from the selection.
     */
    public final SkinCare.SkinAnalysisParameters buildParameters(ScoreSelection selection) {
        return SkinCare.SkinAnalysisParameters.create()
                .setDebug(false)
                .setWrinkle(selection.wrinkle)
                .setSpot(selection.spot)
                .setTexture(selection.texture)
                .setDarkCircle(selection.darkCircle);
    }

    /**
     * Does nothing until findViews has created the focus controller.
     */
    public final void updateCameraState() {
        if (this.cameraStateController != null) {
            this.cameraStateController.setCamera(this.camera);
            this.cameraStateController.setBackCamera(this.facingBack);
        }
    }

    /**
     * From the result view, returns to the live preview. From the preview, sends the back event,
     * stops live events and tells the listener, so the host decides what leaving means.
     */
    public final void handleBack() {
        if (this.isCompareViewVisible()) {
            this.backToPreview();
            this.restartStopwatch();
            AcneCamEventHelper.create("back").setPage("cam_preview").send();
            YMKSkincareLivecam.builder("show").send();
        } else {
            YMKSkincareLivecam.builder("back").send();
            YMKSkincareLivecam.setEnabled(false);
            if (this.listener != null) {
                this.listener.onImageReady();
            }
        }
    }

    /**
     * State 0 disables each panel and empties its text; indicators not yet built are skipped.
     */
    public final void resetIndicators() {
        if (this.lightingIndicator != null) {
            this.lightingIndicator.setState(0);
        }
        if (this.faceIndicator != null) {
            this.faceIndicator.setState(0);
        }
        if (this.faceInCircleIndicator != null) {
            this.faceInCircleIndicator.setState(0);
        }
    }

    /**
     * Message codes 2 to 6 match the cases in BenchmarkInfoHandler, which shows them only in debug
     * builds.
     */
    public final void sendBenchmarkMessages(LiveMakeupBenchmark.PreviewConfig config) {
        this.handler.obtainMessage(2, config.size.width + "x" + config.size.height).sendToTarget();
        this.handler.obtainMessage(3, config.frameRate).sendToTarget();
        this.handler.obtainMessage(4, config.bitRate).sendToTarget();
        this.handler.obtainMessage(5, QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getCpuFps()).sendToTarget();
        this.handler.obtainMessage(6, QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getGpuFps()).sendToTarget();
    }

    /**
     * Shows the help button on the main thread only when the tutorial list has a skin care post; a
     * tap opens that post. Failures are logged at verbose level and leave the button as it is.
     */
    public final void loadTutorialHighlight() {
        TutorialHelper.refreshPostIds().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Map<String, Long>>() {
            @Override
            public void accept(Map<String, Long> tutorials) throws Exception {
                cameraHelpButton = findViewByIdRes(R.id.cameraHelpButton);
                if (cameraHelpButton != null && TutorialHelper.hasPostId(TutorialHelper.SKIN_CARE.getId())) {
                    cameraHelpButton.setVisibility(View.VISIBLE);
                    cameraHelpButton.setOnClickListener(activityHost.getThrottler().throttleClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            YMKSkincareLivecam.builder("tutorial").send();
                            TutorialHelper.openTutorialPost(activity, TutorialHelper.SKIN_CARE.getId());
                        }
                    }));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) throws Exception {
                Log.verboseThrowable("SkinCareCtrl", "", error);
            }
        });
    }

    /**
     * Skipped in the China store, where the diary is not offered. Otherwise records whether a
     * signed-in user has records within three months and shows the daily button when there are
     * some.
     */
    public final void refreshSkinDiaryPanel() {
        if (StoreProvider.CURRENT.isChina()) {
            return;
        }
        new PromisedTask<Void, Void, Boolean>() {
            @Override
            public Boolean run(Void unused) throws PromisedTask.TaskError {
                UserInfo user = AccountManager.getUserInfo();
                boolean result = false;
                if (user != null) {
                    TreeMap<Date, SkinCareDaily.SkinRecord> records =
                            SkinCareDaily.loadRecords(SkinCareDaily.Period.TITLE_1W);
                    AbstractMap filtered = SkinCareDaily.filterRecordsByPeriod(
                            new Date(), records, SkinCareDaily.Period.TITLE_3M, false);

                    // A null or empty filtered map counts as no records.
                    if (filtered != null && !filtered.isEmpty()) {
                        result = true;
                    }
                }
                return result;
            }
        }.execute(null).then(new PromisedTask.Callback<Boolean>() {
            @Override
            public void onDone(Boolean hasRecords) {
                hasSkinRecords = hasRecords;
                cameraDailyButton.setVisibility(hasRecords ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Clears the four feature selections without animation and activates all five items, the skin
     * health slot included.
     */
    public final void resetScoreViews() {
        this.scoreItems[SkinCareDaily.Score.SPOT.ordinal()].updateSelection(false, false);
        this.scoreItems[SkinCareDaily.Score.WRINKLE.ordinal()].updateSelection(false, false);
        this.scoreItems[SkinCareDaily.Score.TEXTURE.ordinal()].updateSelection(false, false);
        this.scoreItems[SkinCareDaily.Score.DARK_CIRCLE.ordinal()].updateSelection(false, false);
        for (ScoreItem item : this.scoreItems) {
            item.setActivated(true);
        }
    }

    /**
     * Turns on all four features at level 50; setupCameraParameters runs this after the first
     * frame appears.
     */
    public final void applyDefaultFilterSettings() {
        this.cameraRenderer.getLiveMakeupCtrl().setSkinAnalysisFeatures(true, true, true, true);
        this.cameraRenderer.getLiveMakeupCtrl().setAnalysisLevel(50);
        this.cameraRenderer.getLiveMakeupCtrl().setSkinAnalysisEnabled(true);
    }

    /**
     * Selecting all four features selects the skin health view and deselects the single items.
     * Spot alone selects only the spot item. The text shadow is removed while skin health is
     * selected and added otherwise.
     */
    public final void applyScoreSelection(ScoreSelection selection) {
        boolean allSelected = selection.wrinkle && selection.spot && selection.texture && selection.darkCircle;
        this.scoreItems[SkinCareDaily.Score.SPOT.ordinal()].updateSelection(selection.spot && !allSelected, true);
        this.scoreItems[SkinCareDaily.Score.WRINKLE.ordinal()].updateSelection(selection.wrinkle && !allSelected, true);
        this.scoreItems[SkinCareDaily.Score.TEXTURE.ordinal()].updateSelection(selection.texture && !allSelected, true);
        this.scoreItems[SkinCareDaily.Score.DARK_CIRCLE.ordinal()].updateSelection(selection.darkCircle && !allSelected,
                true);
        this.skinHealthView.setSelected(allSelected);
        if (allSelected) {
            this.skinHealthText.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
            this.totalScoreText.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
        } else {
            this.skinHealthText.setShadowLayer(2.0F, 1.0F, 1.0F, Color.BLACK);
            this.totalScoreText.setShadowLayer(2.0F, 1.0F, 1.0F, Color.BLACK);
        }
    }

    /**
     * Finds and initializes all skincare-related views.
     */
    public final void findViews() {
        this.focusArea = (FocusAreaView) this.findViewByIdRes(R.id.focusAreaView);
        this.cameraFacingButton = this.findViewByIdRes(R.id.cameraFacingButton);
        this.cameraDailyButton = this.findViewByIdRes(R.id.cameraDailyButton);
        this.cameraBackButton = this.findViewByIdRes(R.id.cameraBackButton);
        this.skinDetectRegion = this.findViewByIdRes(R.id.skinDetectRegion);
        this.skinScoreRegion = this.findViewByIdRes(R.id.skinScoreRegion);
        this.scorePanel = this.findViewByIdRes(R.id.scorePanel);
        this.cameraStateController = new FocusCtrl(this.statusTracker, this.focusArea);
        this.compareView = (SkinCareCompareView) this.findViewByIdRes(R.id.detail_image);
        this.skinAgeText = (TextView) this.findViewByIdRes(R.id.skinAge);
        this.faceCenterWarningText = (TextView) this.findViewByIdRes(R.id.faceCenterWaringText);
        this.faceCenterRegion = this.findViewByIdRes(R.id.faceCenterRegion);
        this.countdownText = (TextView) this.findViewByIdRes(R.id.countdownTextView);
        this.takePhotoText = (TextView) this.findViewByIdRes(R.id.takePhotoText);
        this.compareButton = this.findViewByIdRes(R.id.compareButton);
        this.totalScoreText = (TextView) this.findViewByIdRes(R.id.totalScore);
        this.skinHealthText = (TextView) this.findViewByIdRes(R.id.skinHealthText);
        this.skinHealthView = this.findViewByIdRes(R.id.skinHealth);
        this.skinDiaryButton = this.findViewByIdRes(R.id.skinDiaryBtn);
        this.skinDiaryButton.setOnClickListener(this.clickThrottle.throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is sent on every tap, but the record is saved only from the result
                // view.
                AcneCamEventHelper.create("skin_diary").setCount(dayIndex).setPage("cam_preview").send();
                if (isCompareViewVisible()) {
                    openSkinDiary();
                }
            }
        }));
        this.acneButton = this.findViewByIdRes(R.id.dectecAcneBtn);
        this.acneButton.setOnClickListener(this.clickThrottle.throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AcneCamEventHelper.create("acne_cam").setCount(dayIndex).setPage("cam_preview").send();
                YMKAcneCamEvent.setSource(YMKAcneCamEvent.Source.SKINCARE_PREVIEW, null);
                YMKAcneDiagnosticEvent.setSource(YMKAcneDiagnosticEvent.Source.SKINCARE_PREVIEW, null);
                // Carries the back-to-makeup flag, the brand center key and this activity as the
                // back target, then finishes this screen.
                Intent intent = new Intent(activity, AcneCamActivity.class);
                intent.putExtra("SKINCAM_BACK_TO_MAKEUPCAM", activity.getIntent() != null
                        ? activity.getIntent().getBooleanExtra("SKINCAM_BACK_TO_MAKEUPCAM", false) : false);
                intent.putExtra("BRAND_CENTER_KEY", SkinCareCtrl.this.brandCenterKey);
                intent.putExtra(Globals.getApp().getString(R.string.BACK_TARGET_CLASS), SkinCareActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        }));

        for (int index = 0; index < this.scoreItems.length; ++index) {
            // SCORE_IDS follows the Score ordinal order, so each slot matches the index used
            // elsewhere.
            this.scoreItems[index] = new ScoreItem(this.findViewByIdRes(SkinCareDaily.SCORE_IDS[index]));
        }

        this.lightingIndicator = new DetectIndicator(R.id.detectLightingPanel, R.id.detectLighting);
        this.faceIndicator = new DetectIndicator(R.id.detectFacePanel, R.id.detectFace);
        this.faceInCircleIndicator = new DetectIndicator(R.id.detectFaceInCirclePanel, R.id.detectFaceInCircle);
        if (TestConfigHelper.getInstance().isDebugEnabled()) {
            this.findViewByIdRes(R.id.debugInfoContainer).setVisibility(View.VISIBLE);
        }

        this.refreshSkinDiaryPanel();
        this.refreshAcneDiaryPanel();
        this.loadTutorialHighlight();
        this.detectAcneText = (TextView) this.findViewByIdRes(R.id.detectAcneText);
        this.skinDiaryText = (TextView) this.findViewByIdRes(R.id.skinDiaryText);
        this.bottomBarText = (TextView) this.findViewByIdRes(R.id.bottomBarTextSample);
        setLongerLabel(this.bottomBarText);
        // Waits for a layout pass in which the acne button is visible, then copies the sample
        // label's measured size to both bottom labels once and removes itself.
        this.bottomBarText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                if (SkinCareCtrl.this.acneButton.getVisibility() == View.VISIBLE) {
                    SkinCareCtrl.this.bottomBarText.removeOnLayoutChangeListener(this);
                    float textSize = SkinCareCtrl.this.bottomBarText.getTextSize();
                    // In pixels, so the measured pixel size is copied exactly.
                    SkinCareCtrl.this.detectAcneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    SkinCareCtrl.this.skinDiaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
        });
    }

    /**
     * Sets the four score values, animated or not. Passing all zeros clears the panel while the
     * preview runs.
     */
    public final void updateScoreIndicators(boolean animate, int spot, int wrinkle, int texture, int darkCircle) {
        this.scoreItems[SkinCareDaily.Score.SPOT.ordinal()].setScore(spot, animate);
        this.scoreItems[SkinCareDaily.Score.SPOT.ordinal()].setActivated(spot != 0);
        this.scoreItems[SkinCareDaily.Score.WRINKLE.ordinal()].setScore(wrinkle, animate);
        this.scoreItems[SkinCareDaily.Score.WRINKLE.ordinal()].setActivated(spot != 0);
        this.scoreItems[SkinCareDaily.Score.TEXTURE.ordinal()].setScore(texture, animate);
        this.scoreItems[SkinCareDaily.Score.TEXTURE.ordinal()].setActivated(spot != 0);
        this.scoreItems[SkinCareDaily.Score.DARK_CIRCLE.ordinal()].setScore(darkCircle, animate);
        this.scoreItems[SkinCareDaily.Score.DARK_CIRCLE.ordinal()].setActivated(spot != 0);
    }

    /**
     * Starts live events, keeps the screen on and registers for surface callbacks. It then wires
     * the facing, daily and back buttons and builds the orientation listener, which onResume
     * enables later.
     */
    public final void setupListeners() {
        YMKSkincareLivecam.setEnabled(true);
        YMKSkincareLivecam.resetScoreShown();
        this.cameraView.setKeepScreenOn(true);
        this.cameraView.getHolder().addCallback(this);
        this.cameraFacingButton.setOnClickListener(this.clickThrottle.throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching is refused while LiveMakeupCtrl is busy. The buttons stay disabled
                // until the new camera is set up.
                if (LiveMakeupCtrl.isIdle(false, true)) {
                    setCaptureButtonsEnabled(false);
                    ctrlRef.switchCamera();
                    YMKSkincareLivecam.builder("change_camera").send();
                }
            }
        }));
        this.cameraDailyButton.setOnClickListener(this.clickThrottle.throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AcneCamEventHelper.create("see_diary").setCount(dayIndex).setPage("cam_preview").send();
                // From the result view this saves the capture first; from the preview it opens the
                // diary directly and finishes this screen.
                if (isCompareViewVisible()) {
                    openSkinDiary();
                } else {
                    ActivityLauncher.startSkinCareDaily(activity, SkinCareActivity.class, false, selectedScore, facingBack,
                            brandCenterKey, false);
                    activity.finish();
                    YMKSkincareLivecam.builder("skin_diary").send();
                    YMKSkincareLivecam.setEnabled(false);
                }
            }
        }));
        this.cameraBackButton.setOnClickListener(this.clickThrottle.throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LiveMakeupCtrl.isIdle(false, true)) {
                    handleBack();
                }
            }
        }));

        // Rate 3 is SensorManager's normal delay. The listener acts only while a camera is open
        // and previewFlag is false.
        this.orientationListener = new OrientationEventListener(this.activity, 3) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (SkinCareCtrl.this.camera != null && orientation != -1 && !SkinCareCtrl.this.previewFlag.get()) {
                    // Rounds the angle to the nearest quarter: 80 gives 125 / 90 = 1, 330 gives 15
                    // / 90 = 0 and 300 gives 345 / 90 = 3.
                    int quadrant = (orientation + 45) % 360 / 90;
                    if (quadrant == SkinCareCtrl.this.cameraRotation) {
                        return;
                    }

                    SkinCareCtrl.this.cameraRotation = quadrant;
                    boolean landscape = true;
                    if (SkinCareCtrl.this.cameraRotation != 1 && SkinCareCtrl.this.cameraRotation != 3) {
                        landscape = false;
                    }

                    // Only a change between portrait and landscape acts. Turning to landscape
                    // clears the scores and shows the landscape warning; turning back leaves the
                    // text for the next check callback to replace.
                    if (landscape != SkinCareCtrl.this.landscapeFlag.get()) {
                        SkinCareCtrl.this.landscapeFlag.set(landscape);
                        if (landscape) {
                            SkinCareCtrl.this.resetScoreState();
                            SkinCareCtrl.this.faceCenterWarningText
                                    .setText(Globals.getApp().getString(R.string.skin_care_landscape_warning));
                        }
                    }
                }
            }
        };
        this.warningTextAnimator = new WarningTextAnimator(this.activity);
    }

    /**
     * True shows the score region and makes the score views rerun analysis when tapped. False
     * shows the detection region, removes those listeners and shows the face circle again.
     */
    public final void setNavButtonsVisible(boolean showScore) {
        skinDetectRegion.setVisibility(showScore ? View.GONE : View.VISIBLE);
        skinScoreRegion.setVisibility(showScore ? View.VISIBLE : View.GONE);
        setClickListener(showScore ? onBeautyClickListener : null, skinHealthView,
                scoreItems[SkinCareDaily.Score.SPOT.ordinal()].getView(),
                scoreItems[SkinCareDaily.Score.WRINKLE.ordinal()].getView(),
                scoreItems[SkinCareDaily.Score.TEXTURE.ordinal()].getView(),
                scoreItems[SkinCareDaily.Score.DARK_CIRCLE.ordinal()].getView());
        setFaceCenterVisible(!showScore);
        YMKSkincareLivecam.markScoreShown(showScore);
    }

    /**
     * Clears the result and score state and restores the preview UI. After a resume in the result
     * view the camera was never started, so this allows a start and toggles the view's visibility
     * for a surface callback to start it. Otherwise the camera is closed and opened again on the
     * calling thread.
     */
    public final void backToPreview() {
        resetCompareState();
        LiveMakeupCtrl.setAutoFocusMoving(false);
        resetCaptureUi();
        selectedScore = SkinCareDaily.Score.ALL;
        orientationListener.enable();
        cameraDailyButton.setVisibility(hasSkinRecords ? View.VISIBLE : View.INVISIBLE);
        faceCenterWarningText.setText(Globals.getApp().getString(R.string.skin_care_keep_your_face_inside_the_circle));
        skinDiaryButton.setVisibility(View.GONE);
        acneButton.setVisibility(View.GONE);
        if (pendingReopen) {
            pendingReopen = false;
            if (Camera.getNumberOfCameras() == 1) {
                cameraFacingButton.setVisibility(View.INVISIBLE);
            }
            // Set before the view is toggled, so a surfaceCreated that follows finds the start
            // allowed.
            canStartCamera.set(true);
            setPreviewAlpha(false);
            cameraView.setVisibility(View.INVISIBLE);
            cameraView.setVisibility(View.VISIBLE);
        } else {
            reopenCamera();
        }
    }

    /**
     * When no local GPU benchmark exists and the camera permission is granted, adopts any cloud
     * result. Front and back preview configs are estimated from its FPS and resolution area and
     * saved as a benchmark. The low-end device flag is refreshed only on the other path.
     */
    public final void loadBenchmarkResult() {
        if (!QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark()
                && PermissionRequest.isGranted(activity, "android.permission.CAMERA")) {
            CloudBenchmark.Result result = CloudBenchmark.getResult();
            if (result != null) {
                QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.setBenchmarkDataSource(result.source);
                CloudBenchmark.Info info = result.info;
                ToastPadding size = new ToastPadding(info.res_width, info.res_height);
                // The area is the pixel count; a 1280x720 resolution gives 921,600.
                float area = size.getWidth() * size.getHeight();
                LiveMakeupBenchmark.PreviewConfig frontConfig = CameraIdUtils.estimateBenchmark(1, info.fps, area);
                LiveMakeupBenchmark.PreviewConfig backConfig = CameraIdUtils.estimateBenchmark(0, info.fps, area);
                CameraCtrl.saveGpuBenchmark(new GpuBenchmarkActivity.BenchmarkResult.Builder().fitSize(size)
                        .cpuFps(info.cpu_fps).gpuFps(info.fps)
                        .frontCamera(CameraIdUtils.describe(frontConfig))
                        .backCamera(CameraIdUtils.describe(backConfig)).build());
                QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.saveDeviceResolution(size);
                QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.markBenchmarkResultSent();
            }
            return;
        }
        CameraFeatureFlags.updateLowEndDevice();
    }

    public final void refreshQuickLaunchSetting() {
        quickLaunchEnabled = QuickLaunchPreferenceHelper.isQuickLaunchEnabled();
        loadBenchmarkResult();
    }

    /**
     * The order matters: the display and statusTracker are needed by findViews, and the views by
     * setupListeners. The brand center is registered under a new key. This controller is added as
     * a record listener for skin and acne data, and both are refreshed for one week; onDestroy
     * removes both listeners.
     */
    @SuppressLint("CheckResult")
    public void onCreate() {
        Log.debug("SkinCareCtrl", "Create");
        cameraRotation = (display = activity.getWindowManager().getDefaultDisplay()).getRotation() / 90;
        statusTracker = new SoundPlayer(activity);
        findViews();
        setupListeners();
        (brandCenter = new SkinCareBrandCenter()).load().subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), ErrorConsumers.errorLogger);
        instanceCount++;
        SkinCareBrandCenter.register(brandCenterKey = "SkinCareBrandCenter" + instanceCount, brandCenter);
        refreshQuickLaunchSetting();
        CameraIdUtils.setupWindow(activity);
        Log.debug("SkinCareCtrl", "setIntentFromCamera to false");
        StatusManager.getInstance().setIntentFromCamera(false);
        StatusManager.getInstance().setLiveCamMode(false);
        StatusManager.getInstance().setCachedItems(Collections.emptyList());
        cameraRenderer.getLiveMakeupCtrl().setFocusController(cameraStateController);
        SkinCareDaily.addListener(this);
        SkinCareDaily.Period period = SkinCareDaily.Period.TITLE_1W;
        SkinCareDaily.refreshRecords(period, false);
        AcneDaily.addListener(this);
        AcneDaily.refresh(period, false);
    }

    /**
     * Releases the sound player, the FPS subscription, the capture's original bitmap and the
     * renderer, and removes this controller from both record sources.
     */
    public void onDestroy() {
        Log.debug("SkinCareCtrl", "Destroy");
        AccountManager.removeListener(accountListener);
        statusTracker.release();
        fpsSampleSubscription.dispose();
        LiveMakeupCtrl.CaptureResult result = captureResult;
        if (result != null && result.originalImage != null) {
            Log.debug("FABRIC_CANT_DRAW_TAG", "onDestroy - mSkinCareCaptureResult.originalResultImage.recycle()");
            captureResult.originalImage.recycle();
        }
        resetCompareState();
        cameraRenderer.getLiveMakeupCtrl().release();
        SkinCareDaily.removeListener(this);
        AcneDaily.removeListener(this);
    }

    /**
     * Removes the live callback and queues a camera stop. The three start flags are then cleared,
     * so a queued start does nothing. The preview is hidden, the renderer paused, the stay timer
     * frozen and any countdown cancelled.
     */
    public void onPause() {
        Log.debug("SkinCareCtrl", "Pause");
        orientationHelper.setEnabled(false);
        orientationListener.disable();
        warningTextAnimator.detach();
        handler.removeCallbacks(previewRestartRunnable);
        cameraRenderer.getLiveMakeupCtrl().setSkinCareCallback(null);
        ctrlRef.stopCameraAsync();
        canStartCamera.set(false);
        activityVisible.set(false);
        hasValidSurface.set(false);
        setPreviewAlpha(false);
        cameraRenderer.getLiveMakeupCtrl().reset();
        cameraRenderer.getLiveMakeupCtrl().pause();
        frameRateSubscription.dispose();
        Stopwatch2 stopwatch = this.captureStopwatch;
        if (stopwatch != null) {
            stopwatch.updateElapsed();
        }
        isPaused = true;
        ShotAndCountdownTimer timer = countdownTimer;
        if (timer != null) {
            timer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * In the preview, resets the capture UI and starts the camera, directly if the surface already
     * exists or otherwise through a view toggle. The stay timer is created or resumed. In the
     * result view the camera stays closed, pendingReopen is set, and the stored report is posted
     * again without animation.
     */
    public void onResume() {
        Log.debug("SkinCareCtrl", "Resume");
        isPaused = false;
        LiveMakeupCtrl.setAutoFocusMoving(false);
        activityVisible.set(true);
        if (!isCompareViewVisible()) {
            resetCaptureUi();
            faceCenterWarningText
                    .setText(Globals.getApp().getString(R.string.skin_care_keep_your_face_inside_the_circle));
            if (Camera.getNumberOfCameras() == 1) {
                cameraFacingButton.setVisibility(View.INVISIBLE);
            }
            canStartCamera.set(true);
            if (hasValidSurface.get()) {
                ctrlRef.startCameraAsync();
            } else {
                setPreviewAlpha(false);
                cameraView.setVisibility(View.INVISIBLE);
                cameraView.setVisibility(View.VISIBLE);
            }
            faceCenterWarningText
                    .setText(Globals.getApp().getString(R.string.skin_care_keep_your_face_inside_the_circle));
            orientationListener.enable();
            YMKSkincareLivecam.resetScoreShown();
            YMKSkincareLivecam.builder("show").send();
            Stopwatch2 stopwatch = this.captureStopwatch;
            if (stopwatch == null) {
                this.captureStopwatch = new Stopwatch2();
            } else {
                stopwatch.start();
            }
        } else {
            pendingReopen = true;
            postReportUpdate(captureResult.report, false);
            AcneCamEventHelper.create("show").setAcneButtonShown(acneButton.getVisibility() == View.VISIBLE)
                    .setPage("cam_preview").send();
        }
        warningTextAnimator.attach(faceCenterWarningText);
        cameraRenderer.getLiveMakeupCtrl().resume();
        if (quickLaunchEnabled) {
            orientationHelper.setEnabled(true);
        }
    }

    /**
     * A tap on the selected item does nothing. A view matching one of the four score items
     * analyses only that feature; any other view, the skin health view among them, asks for all
     * four. The event name for all four is sent only from the result view.
     */
    public final void onScoreClicked(View view, boolean fromUser) {
        if (view.isSelected()) {
            return;
        }
        setScoreButtonsEnabled(false);
        SkinCareDaily.Score wrinkleScore = SkinCareDaily.Score.WRINKLE;
        ScoreSelection selection;
        SkinCare.SkinAnalysisParameters parameters;
        String eventInfo;
        if (view == scoreItems[wrinkleScore.ordinal()].getView()) {
            selection = new ScoreSelection(true, false, false, false);
            parameters = buildParameters(selection);
            selectedScore = wrinkleScore;
            isCompareViewVisible();
            eventInfo = "wrinkle";
        } else {
            SkinCareDaily.Score spotScore = SkinCareDaily.Score.SPOT;
            if (view == scoreItems[spotScore.ordinal()].getView()) {
                selection = new ScoreSelection(false, true, false, false);
                parameters = buildParameters(selection);
                selectedScore = spotScore;
                isCompareViewVisible();
                eventInfo = "spot";
            } else {
                SkinCareDaily.Score textureScore = SkinCareDaily.Score.TEXTURE;
                if (view == scoreItems[textureScore.ordinal()].getView()) {
                    selection = new ScoreSelection(false, false, true, false);
                    parameters = buildParameters(selection);
                    selectedScore = textureScore;
                    isCompareViewVisible();
                    eventInfo = "texture";
                } else {
                    SkinCareDaily.Score darkCircleScore = SkinCareDaily.Score.DARK_CIRCLE;
                    if (view == scoreItems[darkCircleScore.ordinal()].getView()) {
                        selection = new ScoreSelection(false, false, false, true);
                        parameters = buildParameters(selection);
                        selectedScore = darkCircleScore;
                        isCompareViewVisible();
                        eventInfo = "dark_circle";
                    } else {
                        selection = new ScoreSelection(true, true, true, true);
                        parameters = buildParameters(selection);
                        selectedScore = SkinCareDaily.Score.ALL;
                        eventInfo = isCompareViewVisible() ? "all" : null;
                    }
                }
            }
        }
        runSkinAnalysis(parameters, eventInfo, selection, fromUser);
    }

    /**
     * onStart loads the focus bitmaps and onStop recycles them, so the two must stay paired.
     */
    public void onStart() {
        Log.debug("SkinCareCtrl", "Start");
        focusArea.loadBitmaps();
    }

    public void onStop() {
        Log.debug("SkinCareCtrl", "Stop");
        focusArea.recycleBitmaps();
    }

    /**
     * Called on a worker. Without a positive output size it re-enables the buttons and returns a
     * cancelled future. Once the image is ready the camera is stopped. A result continues only
     * when the live report, the capture and the capture's report are all complete; otherwise the
     * warning dialog is shown.
     */
    @WorkerThread
    public final ListenableFuture<Void> captureAndAnalyze(SkinCare.SkinAnalysisParameters parameters) {
        if (!hasOutputSize) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setCaptureButtonsEnabled(true);
                }
            });
            return Futures.immediateCancelledFuture();
        }
        SettableFuture<Void> resultFuture = SettableFuture.create();
        cameraRenderer.getLiveMakeupCtrl().takeSkinCarePicture(new LiveMakeupCtrl.SkinCareCaptureCallback() {
            @Override
            public void onImageReady() {
                Log.debug("PICTURE_TAKEN", "[CameraCtrl] - onImageReady");
                ctrlRef.stopCameraAsync();
            }

            @Override
            public void onCaptureResult(LiveMakeupCtrl.CaptureResult result) {
                if (isReportComplete(analysisReport) && result.isValid && isReportComplete(result.report)) {
                    // The outer future completes in cleanup, which runs whether onCaptureFinished
                    // succeeds or fails.
                    FutureCallbacks.addCallback(onCaptureFinished(result), new DefaultFutureCallback<Void>() {
                        @Override
                        public void cleanup() {
                            resultFuture.set(null);
                        }

                        @Override
                        public void onSuccess(Void unused) {}
                    });
                    return;
                }
                resultFuture.set(null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAnalysisWarningDialog();
                    }
                });
            }
        }, facingBack, true, parameters);
        return resultFuture;
    }

    /**
     * Hides and releases the compare view, restores the face circle, clears the renderer's skin
     * care result and turns live events back on.
     */
    public final void resetCompareState() {
        hideCompareView();
        compareView.setVisibility(View.GONE);
        compareView.release();
        compareButton.setVisibility(View.GONE);
        setFaceCenterVisible(true);
        cameraRenderer.getLiveMakeupCtrl().resetSkinCareResult();
        YMKSkincareLivecam.setEnabled(true);
    }

    /**
     * Stopping and starting run on the calling thread, while the preview hide and button disable
     * are posted to the UI thread.
     */
    public final void reopenCamera() {
        Log.debug("SkinCareCtrl", "reopenCamera");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPreviewAlpha(false);
                setCaptureButtonsEnabled(false);
            }
        });
        stopCamera();
        if (cameraRenderer.getLiveMakeupCtrl() != null) {
            cameraRenderer.getLiveMakeupCtrl().reset();
        }
        startCamera();
    }

    /**
     * Zeroes the scores with animation, clears the indicators and selections, and shows the
     * detection region again.
     */
    public final void resetScoreState() {
        updateScoreIndicators(true, 0, 0, 0, 0);
        resetIndicators();
        resetScoreViews();
        setNavButtonsVisible(false);
    }

    /**
     * Records the elapsed time before resetting, so the stay time is counted from each new
     * preview.
     */
    public final void restartStopwatch() {
        Stopwatch2 stopwatch = this.captureStopwatch;
        if (stopwatch != null) {
            stopwatch.updateElapsed();
            this.captureStopwatch.reset();
            this.captureStopwatch.start();
        }
    }

    /**
     * Cancels any countdown, disables the capture buttons until the camera is ready, shows them
     * and clears the scores.
     */
    public final void resetCaptureUi() {
        ShotAndCountdownTimer timer = countdownTimer;
        if (timer != null) {
            timer.cancel();
            countdownTimer = null;
        }
        setCaptureButtonsEnabled(false);
        setNavButtonsShown(true);
        resetScoreState();
    }

    /**
     * Only the back and facing buttons are affected; disabling also clears their selected state.
     */
    public final void setCaptureButtonsEnabled(boolean enabled) {
        ViewSet views = ViewSet.ofViews(cameraBackButton, cameraFacingButton);
        if (!enabled) {
            views.setSelected(false);
        }
        views.setEnabled(enabled);
    }

    public final void setNavButtonsShown(boolean shown) {
        if (shown) {
            cameraBackButton.setVisibility(View.VISIBLE);
            cameraFacingButton.setVisibility(View.VISIBLE);
        } else {
            cameraBackButton.setVisibility(View.INVISIBLE);
            cameraFacingButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The surface is marked valid only while a start is allowed and the activity is visible;
     * otherwise the flag stays false until onResume or backToPreview makes the view create the
     * surface again.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.debug("SkinCareCtrl", "surfaceCreated");
        if (canStartCamera.get() && activityVisible.get()) {
            hasValidSurface.set(true);
            ctrlRef.startCameraAsync();
        }
    }

    /**
     * Clearing the flag first keeps a queued start from opening the camera without a surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.debug("SkinCareCtrl", "surfaceDestroyed");
        hasValidSurface.set(false);
        ctrlRef.stopCameraAsync();
        setPreviewAlpha(false);
    }

    public final void setScoreButtonsEnabled(boolean enabled) {
        ViewSet views = ViewSet.ofViews(scoreItems[SkinCareDaily.Score.SPOT.ordinal()].getView(),
                scoreItems[SkinCareDaily.Score.WRINKLE.ordinal()].getView(),
                scoreItems[SkinCareDaily.Score.TEXTURE.ordinal()].getView(),
                scoreItems[SkinCareDaily.Score.DARK_CIRCLE.ordinal()].getView());
        if (!enabled) {
            views.setSelected(false);
        }
        views.setEnabled(enabled);
    }

    /**
     * Null views are skipped. A non-null listener is wrapped in the shared click throttle, and a
     * null one removes the listener.
     */
    public final void setClickListener(View.OnClickListener clickListener, View... views) {
        for (View view : views) {
            if (view != null) {
                if (clickListener != null) {
                    view.setOnClickListener(clickThrottle.throttleClick(clickListener));
                } else {
                    view.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Writes the original image and a face-cropped thumbnail as JPEG at quality 90 under paths
     * named after the current time, then adds a record with the report scores and the device. The
     * diary opens afterwards, with the incoming back target if it is this or the acne activity and
     * this activity otherwise. A failure shows an error toast and re-enables the score buttons.
     */
    public final void saveSkinRecord(boolean afterLogin) {
        Date now = new Date();
        String dateKey = SkinCareDaily.formatFileTimestamp(now);
        String originalPath = SkinCareDaily.getOriginalImagePath(dateKey);
        String avatarPath = SkinCareDaily.getThumbnailPath(dateKey);
        Session busyIndicator = activityHost.createAction(500L, 0);
        new PromisedTask<Void, Void, Void>() {
            @Override
            public Void run(Void unused) throws PromisedTask.TaskError {
                if (writeImages()) {
                    writeRecord();
                }
                return null;
            }

            public final boolean writeImages() {
                File file = new File(originalPath);
                // If the folder is missing and cannot be created, nothing is written and no record
                // is added.
                if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                    return false;
                }
                Bitmaps.BitmapCodec compressor = Bitmaps.BitmapCodec.JPEG_90;
                compressor.save(captureResult.originalImage, file);
                Bitmap avatar = null;
                try {
                    avatar = SkinCareDaily.cropFaceBitmap(captureResult.originalImage,
                            captureResult.faces.get(0).faceRect);
                    compressor.save(avatar, new File(avatarPath));
                } catch (Exception e) {
                    file.delete();
                    e.printStackTrace();
                    return false;
                } finally {
                    if (avatar != null) {
                        avatar.recycle();
                    }
                }
                return true;
            }

            public final void writeRecord() {
                SkinCareDaily.SkinRecord record = new SkinCareDaily.SkinRecord();
                record.date = now;
                record.originalUrl = Uri.fromFile(new File(originalPath));
                record.avatarUrl = Uri.fromFile(new File(avatarPath));
                record.spot = captureResult.report.spot_report;
                record.texture = captureResult.report.texture_report;
                record.wrinkle = captureResult.report.wrinkle_report;
                record.darkCircle = captureResult.report.dark_circle_report;
                record.totalScore = captureResult.report.total_score;
                record.skinAge = captureResult.report.skin_age;
                record.time = now;
                SkinCareDaily.DeviceInfo info = record.deviceInfo = new SkinCareDaily.DeviceInfo();
                String manufacturer = Build.MANUFACTURER;
                Locale locale = Locale.US;
                info.manufacture = manufacturer.toLowerCase(locale).trim();
                record.deviceInfo.model = Build.MODEL.toLowerCase(locale).trim();
                SkinCareDaily.addRecord(record);
            }
        }.execute(null).then(new PromisedTask.Callback<Void>() {
            @Override
            public void onDone(Void unused) {
                YMKSkincareLivecam.setEnabled(false);
                finish();
                String key = activity.getResources().getString(R.string.BACK_TARGET_CLASS);
                Class backTarget = (Class) activity.getIntent().getSerializableExtra(key);
                // Only AcneCamActivity or SkinCareActivity is accepted as a back target; null or
                // any other class falls back to SkinCareActivity.
                boolean useDefault = backTarget == null
                        || !backTarget.equals(AcneCamActivity.class) && !backTarget.equals(SkinCareActivity.class);
                ActivityLauncher.startSkinCareDaily(activity, useDefault ? SkinCareActivity.class : backTarget, afterLogin,
                        selectedScore, facingBack, brandCenterKey, false);
                activity.finish();
            }

            public final void finish() {
                busyIndicator.close();
                setScoreButtonsEnabled(true);
            }

            @Override
            public void onError(int errorCode) {
                super.onError(errorCode);
                ToastUtils.showRes(R.string.more_error);
                finish();
            }
        });
    }

    /**
     * On the main thread, and only while the activity is alive, merges the capture with the live
     * report. A score input dialog is shown first when the test config asks for one. finishCapture
     * then shows the result with all four features selected, restarts the stay timer, counts the
     * capture and completes the future.
     */
    public final ListenableFuture<Void> onCaptureFinished(LiveMakeupCtrl.CaptureResult result) {
        SettableFuture<Void> doneFuture = SettableFuture.create();
        HangupListeners.ActivityHandle guard = HangupListeners.activityAlive(activity);
        handler.post(HangupListeners.filterRunnable(guard, new Runnable() {
            @Override
            public void run() {
                captureResult = mergeWithPreviousReport(result);
                if (TestConfigHelper.getInstance().isEnableSkinCareScoreInputDialog()) {
                    Dialog dialog = new SkinScoreInputDialog(activity, captureResult.report);
                    dialog.setOnDismissListener(HangupListeners.filterDialogDismiss(guard, d -> finishCapture()));
                    dialog.show();
                } else {
                    finishCapture();
                }
            }

            public final void finishCapture() {
                if (quickLaunchEnabled) {
                    OrientationRecorder.getInstance().record(orientationHelper.getOrientation());
                }
                showResultView(false);
                applyReportToUi(captureResult.report, true);
                ScoreSelection selection = new ScoreSelection(true, true, true, true);
                applyScoreSelection(selection);
                restartStopwatch();
                dayIndex++;
                AcneCamEventHelper.create("show").setAcneButtonShown(acneButton.getVisibility() == View.VISIBLE)
                        .setPage("cam_preview").send();
                doneFuture.set(null);
            }
        }));
        return doneFuture;
    }

    /**
     * Does nothing without an open camera; the angle comes from the display rotation and the
     * camera id.
     */
    public final void applyDisplayOrientation() {
        if (camera != null) {
            int orientation = CameraIdUtils.getDisplayOrientation(display.getRotation(), cameraId);
            camera.setDisplayOrientation(orientation);
        }
    }

    /**
     * Runs on the camera executor. The old camera is stopped and the renderer reset before the
     * facing flips, and the flip and restart are posted so the new start is queued after this
     * stop.
     */
    public final void changeCameraFacing() {
        Log.debug("SkinCareCtrl", "changeCameraFacing");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPreviewAlpha(false);
            }
        });
        stopCamera();
        if (cameraRenderer.getLiveMakeupCtrl() != null) {
            cameraRenderer.getLiveMakeupCtrl().reset();
        }
        Globals.post(new Runnable() {
            @Override
            public void run() {
                facingBack = !facingBack;
                ctrlRef.startCameraAsync();
            }
        });
    }

    /**
     * Chooses the preview size from the stored benchmark. A measured benchmark picks a size by
     * frame rate and area toward 15 FPS; any other source picks the size closest to the stored
     * resolution. The format is set to NV21, 17. The picture size matches the preview only when
     * exactly the same size is supported, and auto focus is preferred over continuous.
     */
    public final PfCamera.CameraSize setupPreviewSize() {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        float benchmarkFps = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getFps();
        ToastPadding benchmarkSize = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getResolution();
        Log.debug("SkinCareCtrl",
                "setupPreviewSize(): benchmark from = " + QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getBenchmarkDataSource());
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getBenchmarkDataSource().equals("from_benchmark")) {
            benchmarkResult = LiveMakeupBenchmark.selectFrameRateFromSizes(supportedPreviewSizes, benchmarkFps,
                    benchmarkSize.getWidth() * benchmarkSize.getHeight(), getTargetFps());
        } else {
            benchmarkResult = LiveMakeupBenchmark.selectClosestPreviewFromSizes(supportedPreviewSizes, benchmarkSize.getWidth(),
                    benchmarkSize.getHeight(), isSponsored());
        }
        Log.debug("SkinCareCtrl", "setupPreviewSize(): result width = " + benchmarkResult.size.getWidth()
                + ", benchmarkResult.size.height = " + benchmarkResult.size.getHeight());
        PfCamera.CameraSize size = benchmarkResult.size;
        cameraRenderer.getLiveMakeupCtrl().getFilter().setFrameSize(size.width, size.height);
        parameters.setPreviewSize(size.width, size.height);
        // 17 is ImageFormat.NV21, the layout that cropNV21 and the frame data expect.
        parameters.setPreviewFormat(17);
        sendBenchmarkMessages(benchmarkResult);
        for (Camera.Size pictureSize : parameters.getSupportedPictureSizes()) {
            if (pictureSize.width == size.width && pictureSize.height == size.height) {
                parameters.setPictureSize(size.width, size.height);
            }
        }
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        if (supportedFocusModes.contains("auto")) {
            parameters.setFocusMode("auto");
        } else if (supportedFocusModes.contains("continuous-picture")) {
            parameters.setFocusMode("continuous-picture");
        }
        camera.setParameters(parameters);
        // The renderer and the filter get the same size that the camera was given.
        cameraRenderer.getLiveMakeupCtrl().setPreviewSize(camera.new Size(size.width, size.height));
        LiveMakeupBenchmark.PreviewConfig config = benchmarkResult;
        PfCamera.CameraSize selectedSize = config.size;
        // For example 640x480 counts as low resolution, and so does any config whose frame rate is
        // below zero; 1280x720 at 20 FPS does not.
        lowResPreview = selectedSize.width == 640 && selectedSize.height == 480 || config.frameRate < 0.0F;
        return size;
    }

    /**
     * A null report, or a zero in any of the six fields, counts as incomplete; zero is what a
     * cleared or missing score looks like here.
     */
    public static boolean isReportComplete(SkinCare.SkinAnalysisReport report) {
        return report != null && report.skin_age != 0 && report.total_score != 0 && report.spot_report != 0
                && report.wrinkle_report != 0 && report.texture_report != 0 && report.dark_circle_report != 0;
    }

    public static void showCameraPermissionWarning() {
        ToastUtils.showRes(R.string.camera_permission_warning_message);
    }

    @Override
    public void onSkinRecordsChanged(SkinCareDaily.Period period, TreeMap<Date, SkinCareDaily.SkinRecord> records) {
        refreshSkinDiaryPanel();
    }

    /**
     * Code 1 is the FPS line in BenchmarkInfoHandler; stopCamera sends -1.
     */
    public final void updateFps(float fps) {
        handler.obtainMessage(1, fps).sendToTarget();
    }

    /**
     * Posted to the main thread. Lighting 0, 2 and 3 map to states 0, 2 and 3, and any other value
     * to 1. Frontal 0 gives 0, 2 gives 3 and others 1. Area 0 gives 0, 3 gives 3 and others 1. A 0
     * in any field shows all three indicators as 0. Lighting 2, frontal 2 and area 3 give states
     * 2, 3 and 3, clear the warning and pass allIndicatorsGood.
     */
    @Override
    public void onSkinCareChecked(SkinCare.SkinCareCheckResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (previewFlag.get()) {
                    return;
                }
                // A null result or a landscape hold clears the indicators instead.
                if (result != null && !landscapeFlag.get()) {
                    int lightingQuality = result.m_lighting_quality;
                    int areaState = 3;
                    boolean notReady;
                    int lightingState;
                    if (lightingQuality == 0) {
                        lightingState = 0;
                        notReady = true;
                    } else if (lightingQuality == 2) {
                        lightingState = 2;
                        notReady = false;
                    } else if (lightingQuality == 3) {
                        lightingState = 3;
                        notReady = false;
                    } else {
                        lightingState = 1;
                        notReady = false;
                    }
                    int frontalQuality = result.m_face_frontal_quality;
                    int frontalState;
                    if (frontalQuality == 0) {
                        frontalState = 0;
                        notReady = true;
                    } else if (frontalQuality == 2) {
                        frontalState = 3;
                    } else {
                        frontalState = 1;
                    }
                    int areaQuality = result.m_face_area_quality;
                    if (areaQuality == 0) {
                        areaState = 0;
                        notReady = true;
                    } else if (areaQuality != 3) {
                        areaState = 1;
                    }
                    lightingIndicator.setState(notReady ? 0 : lightingState);
                    faceIndicator.setState(notReady ? 0 : frontalState);
                    faceInCircleIndicator.setState(!notReady ? areaState : 0);
                    if (result.m_is_face_detected && !notReady) {
                        // Warnings are checked in order: lighting, then facing, then distance.
                        // Area quality 1 means too far away; any other poor area asks the user to
                        // keep the face in the circle.
                        if (1 == lightingState) {
                            faceCenterWarningText
                                    .setText(Globals.getApp().getString(R.string.skin_care_light_warning));
                        } else if (1 == frontalState) {
                            faceCenterWarningText
                                    .setText(Globals.getApp().getString(R.string.skin_care_frontal_face_warning));
                        } else if (1 == areaState) {
                            if (result.m_face_area_quality != 1) {
                                faceCenterWarningText.setText(Globals.getApp()
                                        .getString(R.string.skin_care_keep_your_face_inside_the_circle));
                            } else {
                                faceCenterWarningText
                                        .setText(Globals.getApp().getString(R.string.skin_care_too_far_away));
                            }
                        } else {
                            faceCenterWarningText.setText("");
                        }
                    } else {
                        faceCenterWarningText.setText(
                                Globals.getApp().getString(R.string.skin_care_keep_your_face_inside_the_circle));
                    }
                } else {
                    resetIndicators();
                }
            }
        });
    }

    @Override
    public void onPreviewStateChanged(boolean state) {}

    /**
     * The cast to V is unchecked, so a wrong view type fails only where the result is used.
     */
    public final <V extends View> V findViewByIdRes(@IdRes int id) {
        return rootView.findViewById(id);
    }

    public final float getTargetFps() {
        return 15.0F;
    }

    public final void setFaceCenterVisible(boolean visible) {
        faceCenterRegion.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Posted to the main thread while the activity is alive. The range is open, so its end points
     * do not count. A 1920x1080 preview gives 1.7778 and is inside; 1280x960 gives 1.3333 and is
     * outside.
     */
    public final void checkPreviewAspect(@NonNull PfCamera.CameraSize size) {
        handler.post(HangupListeners.filterRunnable(HangupListeners.activityAlive(activity), new Runnable() {
            @Override
            public void run() {
                Range<Float> range = Range.open(1.6777778F, 1.8777778F);
                float ratio = (float) size.width / size.height;
                inPreviewRange = range.contains(ratio);
            }
        }));
    }

    /**
     * On the main thread, starts a 3-second countdown when none is running, all indicators are
     * good, the report is complete, the screen is not paused and no result is shown. A running
     * countdown is cancelled as soon as the indicators or the report fail. The report is then
     * drawn either way.
     */
    public final void postReportUpdate(final SkinCare.SkinAnalysisReport report, final boolean animate) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (SkinCareCtrl.this.previewFlag.get()) {
                    return;
                }

                if (countdownTimer == null && allIndicatorsGood() && isReportComplete(report) && !isPaused
                        && !isCompareViewVisible()) {
                    countdownTimer = SkinCareCtrl.this.new ShotAndCountdownTimer();
                    countdownTimer.start(3);
                }

                if (countdownTimer != null && (!allIndicatorsGood() || !isReportComplete(report))) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }

                applyReportToUi(report, animate);
            }
        });
    }

    public final boolean isCompareViewVisible() {
        return this.compareView.getVisibility() == View.VISIBLE;
    }

    /**
     * Each indicator must be OK (2) or good (3).
     */
    public final boolean allIndicatorsGood() {
        return lightingIndicator.state >= 2 && faceIndicator.state >= 2 && faceInCircleIndicator.state >= 2;
    }

    public boolean hasCameraPermission() {
        return PermissionRequest.hasPermissions(this.activity, CameraCtrl.getCameraPermissions());
    }

    /**
     * The key is always consumed; handleBack decides whether the screen closes.
     */
    public boolean handleBackKey() {
        this.handleBack();
        return true;
    }

    /**
     * The camera, enter and shutter keys count here.
     */
    public boolean isBackKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_ENTER || CameraCtrl.isShutterKey(keyCode);
    }

    public boolean isCameraKey(int keyCode) {
        // The volume keys and the camera key count always; back counts only while LiveMakeupCtrl
        // reports a capture in progress.
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_BACK && LiveMakeupCtrl.isCapturing();
    }

    @Override
    public void onRecordsChanged(SkinCareDaily.Period period, TreeMap<Date, AcneDaily.AcneRecord> records) {
        this.refreshAcneDiaryPanel();
    }

    /**
     * Saving the record also opens the diary when the save finishes.
     */
    public final void openSkinDiary() {
        this.saveSkinRecord(false);
    }

    @Override
    public boolean isCountdownRunning() {
        return countdownRunning;
    }

    /**
     * Posted to the main thread and ignored while previewFlag is set. In portrait a copy of the
     * report is kept as the merge baseline and fed to the countdown; in landscape the baseline is
     * cleared, so a capture cannot pass its completeness check.
     */
    @Override
    public void onSkinAnalysisReport(final SkinCare.SkinAnalysisReport report) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (SkinCareCtrl.this.previewFlag.get()) {
                    return;
                }

                if (!SkinCareCtrl.this.landscapeFlag.get()) {
                    SkinCareCtrl.this.analysisReport = SkinCareCtrl.this.copyReport(report);
                    postReportUpdate(report, true);
                } else {
                    SkinCareCtrl.this.analysisReport = null;
                    postReportUpdate(null, true);
                }
            }
        });
    }

    /**
     * False sends setupPreviewSize's closest-size path the non-sponsored option.
     */
    @Override
    public boolean isSponsored() {
        return false;
    }

    /**
     * Only the alpha changes, so the view keeps its layout and surface while it is hidden.
     */
    public final void setPreviewAlpha(boolean visible) {
        this.cameraView.setAlpha(visible ? 1.0F : 0.0F);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.debug("SkinCareCtrl", "surfaceChanged");
    }

    public final void setCountdownRunning(boolean running) {
        countdownRunning = running;
    }

    /**
     * Posted to the main thread after the camera opens. It lays out the view, passes the camera to
     * the focus controller and queues the filter setup. The buttons are enabled and the
     * first-frame subscription made before the preview starts on the executor, since a
     * PublishSubject does not replay a frame sent earlier.
     */
    public final void setupCameraParameters() {
        this.handler.post(new Runnable() {
            // Ends at alpha 0, so the preview stays hidden until the first frame arrives.
            public final void flashPreview() {
                setPreviewAlpha(true);
                setPreviewAlpha(false);
            }

            public final void waitForFirstFrame() {
                // take(1) reacts only to the first frame: it shows the preview, then applies the
                // default analysis features. An error also shows the preview.
                frameRateSubscription = frameRatePublisher.take(1L).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object frame) {
                        setPreviewAlpha(true);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                applyDefaultFilterSettings();
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        setPreviewAlpha(true);
                    }
                });
            }

            @Override
            public void run() {
                try {
                    cameraView.requestLayout();
                    updateCameraState();
                    applyOnPreview();
                    setCaptureButtonsEnabled(true);
                    waitForFirstFrame();
                    flashPreview();
                    ctrlRef.startPreviewAsync();
                } catch (Exception e) {
                    Log.warnThrowable("SkinCareCtrl", "setupCameraParameters", e);
                }
            }
        });
    }

    @Override
    public MakeupCameraController getLiveCamCtrl() {
        return this.cameraRenderer;
    }

    /**
     * Queued on the view's render queue. It applies any configured strength, prepares the filter
     * and sets smoothing to 50 and the preview and debug switches. The filter group is reused
     * while still installed; otherwise a new one records when its output size becomes positive,
     * which captureAndAnalyze needs.
     */
    public final void applyOnPreview() {
        this.cameraRenderer.queueOnView(new Runnable() {
            @Override
            public void run() {
                Log.debug("SkinCareCtrl", "applyOnPreview");
                CLMakeupLiveFilter filter = cameraRenderer.getLiveMakeupCtrl().getFilter();
                if (LiveDemoConfigHelper.getInstance().hasFilterStrength()) {
                    filter.setStrength(LiveDemoConfigHelper.getInstance().getFilterStrength());
                }
                cameraRenderer.getLiveMakeupCtrl().prepareFilter();
                cameraRenderer.getLiveMakeupCtrl().setSmoothLevel(50);
                cameraRenderer.getLiveMakeupCtrl().setShowPreview(SkinCareCtrl.this.showPreviewFlag);
                cameraRenderer.getLiveMakeupCtrl().setShowDebug(SkinCareCtrl.this.showDebugFlag);
                if (previewFilter != null && previewFilter == cameraView.getFilter()) {
                    return;
                }

                previewFilter = new FilterGroup() {
                    @Override
                    public void onOutputSizeChanged(int width, int height) {
                        Log.debug("SkinCareCtrl", "onOutputSizeChanged width " + width + " height " + height);
                        super.onOutputSizeChanged(width, height);
                        // Zero or negative sizes clear the flag, so a capture is refused until a
                        // real size arrives.
                        hasOutputSize = width > 0 && height > 0;
                    }
                };
                previewFilter.addFilter(filter);
                cameraView.setFilter(previewFilter);
            }
        });
    }

    /**
     * Built on the main thread by postReportUpdate, so the handler's ticks run there. With 3
     * seconds it shows 3 at once, 2 after 666 ms and 1 after 1332 ms; at 1998 ms the count is 0
     * and a capture is requested.
     */
    public class ShotAndCountdownTimer {
        public int seconds;
        public CountdownTask countdownTask;
        public final Handler handler = new Handler();

        public void start(int countdownSeconds) {
            // Starting again first cancels any running task, so only one chain of ticks exists.
            this.cancel();
            this.seconds = countdownSeconds;
            (this.countdownTask = new CountdownTask()).startCountdown();
        }

        /**
         * Clears the running flag, which alone stops the next tick. It also fails the task's
         * future, removes the queued tick and hides both texts.
         */
        public void cancel() {
            setCountdownRunning(false);
            CountdownTask task = this.countdownTask;
            if (task != null) {
                task.resultFuture.setException(new Exception());
                this.handler.removeCallbacks(this.countdownTask);
                this.countdownTask = null;
            }
            countdownText.setVisibility(View.GONE);
            takePhotoText.setVisibility(View.GONE);
        }

        /**
         * The size is in pixels because ResourceUtils.getDimension returns pixels.
         */
        public final void showCountdownText(CharSequence text, float textSize) {
            countdownText.setVisibility(View.VISIBLE);
            countdownText.setText(text);
            countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            takePhotoText.setVisibility(View.VISIBLE);
        }

        /**
         * Posts a request for all four features with the event name auto_captured to the
         * controller's main handler.
         */
        public ListenableFuture<Void> captureAfterCountdown() {
            SettableFuture<Void> future = SettableFuture.create();
            SkinCareCtrl.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    ScoreSelection selection = new ScoreSelection(true, true, true, true);
                    requestAnalysis(buildParameters(selection), "auto_captured");
                }
            });
            return future;
        }

        public class CountdownTask implements Runnable {
            public final SettableFuture<Void> resultFuture = SettableFuture.create();

            /**
             * The first tick runs at once on the calling thread; later ticks follow through
             * postDelayed.
             */
            public void startCountdown() {
                setCountdownRunning(true);
                run();
            }

            @Override
            public void run() {
                if (seconds > 0 && SkinCareCtrl.this.isCountdownRunning()) {
                    showCountdownText(String.valueOf(seconds),
                            ResourceUtils.getDimension(seconds > 0 ? R.dimen.t126dp : R.dimen.t47dp));
                    // The next tick is queued before the count drops, and a cancel in between
                    // removes it.
                    handler.postDelayed(this, 666L);
                    if (showBenchmarkFlag) {
                        statusTracker.play(1);
                    }
                    seconds--;
                } else {
                    countdownText.setText(null);
                    takePhotoText.setVisibility(View.GONE);
                    // The task's future follows the capture future. captureAfterCountdown only
                    // queues requestAnalysis on the main thread, so a capture refused because the
                    // camera is not ready does not reach this future.
                    this.resultFuture.setFuture(captureAfterCountdown());
                    onCountdownFinished();
                }
            }

            public void onCountdownFinished() {
                setCountdownRunning(false);
            }
        }

        /**
         * Inside ShotAndCountdownTimer the simple name Exception refers to this class and not to
         * java.lang.Exception. Each instance logs an error when created.
         */
        public class Exception extends CancellationException {
            public Exception() {
                Log.error("SkinCareCtrl", "ShotAndCountdownTimer#Exception");
            }
        }
    }

    /**
     * Changes the view only when the view exists and its selected state differs.
     */
    public class ScoreItem extends SkinCareDaily.ScoreViews {
        public ScoreItem(View view) {
            super(view);
        }

        public void updateSelection(boolean selected, boolean animate) {
            View itemView = view;
            if (itemView != null && selected != itemView.isSelected()) {
                view.setSelected(selected);
            }
        }
    }

    /**
     * Feature switches for one analysis request; all four true means a full analysis with skin
     * health selected.
     */
    public static class ScoreSelection {
        public boolean wrinkle;
        public boolean spot;
        public boolean texture;
        public boolean darkCircle;

        public ScoreSelection(boolean wrinkle, boolean spot, boolean texture, boolean darkCircle) {
            this.wrinkle = wrinkle;
            this.spot = spot;
            this.texture = texture;
            this.darkCircle = darkCircle;
        }
    }

    /**
     * Queues camera work on the shared MakeupCameraController executor. Each method gets the
     * controller from a weak reference and does nothing if it has been collected.
     */
    public static class ControllerRef {
        public final Executor executor = MakeupCameraController.EXECUTOR;
        public final WeakReference<SkinCareCtrl> ctrlRef;

        public ControllerRef(SkinCareCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public void switchCamera() {
            SkinCareCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    ctrl.changeCameraFacing();
                }
            });
        }

        public void startCameraAsync() {
            SkinCareCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            // The buttons are disabled before the start is queued; startCamera or
            // setupCameraParameters enables them again.
            ctrl.setCaptureButtonsEnabled(false);
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    ctrl.startCamera();
                    postStart();
                }

                public final void postStart() {
                    ctrl.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LiveMakeupCtrl.setAutoFocusMoving(false);
                        }
                    });
                }
            });
        }

        public void stopCameraAsync() {
            SkinCareCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    ctrl.stopCamera();
                }
            });
        }

        public void startPreviewAsync() {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The reference is read when the task runs, so a preview start queued after
                    // stopCamera sees a null camera and does nothing.
                    SkinCareCtrl ctrl = ControllerRef.this.ctrlRef.get();
                    if (ctrl != null && ctrl.camera != null) {
                        try {
                            ctrl.camera.startPreview();
                        } catch (Exception e) {
                            Log.errorThrowable("SkinCareCtrl", "startPreviewAsync", e);
                            ctrl.cameraRenderer.getLiveMakeupCtrl().detachCamera();
                            try {
                                ctrl.camera.release();
                            } catch (Exception ignored) {}
                            ctrl.camera = null;
                            ctrl.handler.post(() -> ToastUtils.showRes(R.string.launcherNoCameraAvailable));
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows benchmark and FPS text for message codes 1 to 6, only in debug builds. When debug is
     * off every message returns false, and the number format is null and never used.
     */
    public class BenchmarkInfoHandler implements Handler.Callback {
        public final boolean debugEnabled = TestConfigHelper.getInstance().isDebugEnabled();
        public final TextView cameraFpsText = (TextView) SkinCareCtrl.this.findViewByIdRes(R.id.cameraFpsTextView);
        public final TextView previewSizeText = (TextView) SkinCareCtrl.this.findViewByIdRes(R.id.previewSizeTextView);
        public final TextView estimatedFpsText = (TextView) SkinCareCtrl.this.findViewByIdRes(R.id.estimatedFpsTextView);
        public final TextView videoBitRateText = (TextView) SkinCareCtrl.this.findViewByIdRes(R.id.videoBitRateTextView);
        public final TextView cpuBenchmarkText = (TextView) SkinCareCtrl.this.findViewByIdRes(R.id.cpuBenchmarkTextView);
        public final TextView gpuBenchmarkText = (TextView) SkinCareCtrl.this.findViewByIdRes(R.id.gpuBenchmarkTextView);
        public final DecimalFormat fpsFormat;

        {
            DecimalFormat format;
            if (this.debugEnabled) {
                format = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
            } else {
                format = null;
            }

            this.fpsFormat = format;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public boolean handleMessage(Message message) {
            if (!this.debugEnabled) {
                return false;
            }

            switch (message.what) {
                case 1:
                    this.cameraFpsText.setText("FPS : " + this.fpsFormat.format(message.obj));
                    return true;
                case 2:
                    this.previewSizeText.setText("Preview Size : " + message.obj);
                    return true;
                case 3:
                    this.estimatedFpsText.setText("Estimated FPS : " + this.fpsFormat.format(message.obj));
                    return true;
                case 4:
                    this.videoBitRateText.setText("Video Bit Rate : " + message.obj);
                    return true;
                case 5:
                    this.cpuBenchmarkText.setText("CPU Benchmark : " + message.obj);
                    return true;
                case 6:
                    this.gpuBenchmarkText.setText("GPU Benchmark : " + message.obj);
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Attached to every effect future in the constructor; success and failure are both ignored.
     */
    @MainThread
    public final class EffectApplyCallback extends DefaultFutureCallback<ApplyEffectCtrl.EffectFeature> {
        @Nullable
        public final Class<?> effectClass;

        public EffectApplyCallback(Class<?> effectClass) {
            this.effectClass = effectClass;
        }

        @Override
        public void onSuccess(ApplyEffectCtrl.EffectFeature feature) {}

        @Override
        public void onFailure(Throwable error) {}
    }

    /**
     * State 0 disables the panel and clears the text; 1 shows not good; 2 activates the panel and
     * shows OK; 3 also selects it and shows good. The state is stored even when a view is missing.
     */
    public class DetectIndicator {
        public int state;
        public View panel;
        public TextView textView;

        public DetectIndicator(int panelId, int textViewId) {
            this.panel = SkinCareCtrl.this.findViewByIdRes(panelId);
            this.textView = (TextView) SkinCareCtrl.this.findViewByIdRes(textViewId);
        }

        public void setState(int newState) {
            this.state = newState;
            if (this.panel != null && this.textView != null) {
                this.panel.setEnabled(true);
                if (newState == 0) {
                    this.panel.setEnabled(false);
                    this.textView.setText("");
                } else if (newState == 1) {
                    this.panel.setSelected(false);
                    this.panel.setActivated(false);
                    this.textView.setText(R.string.skin_care_detect_result_not_good);
                } else if (newState == 2) {
                    this.panel.setSelected(false);
                    this.panel.setActivated(true);
                    this.textView.setText(R.string.skin_care_detect_result_ok);
                } else if (newState == 3) {
                    this.panel.setSelected(true);
                    this.panel.setActivated(true);
                    this.textView.setText(R.string.skin_care_detect_result_good);
                }
            }
        }
    }

    /**
     * Called by handleBack when the user leaves from the live preview.
     */
    public interface ImageReadyListener {
        void onImageReady();
    }
}
