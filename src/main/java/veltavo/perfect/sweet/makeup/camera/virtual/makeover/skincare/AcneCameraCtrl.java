/*
 * Runs a three-shot acne analysis camera on the legacy Android Camera: each NV21 preview frame is
 * cropped to the renderer's aspect and passed to the live makeup controller, whose skin care check
 * results come back here and are handled on the main thread. A passing pose starts a 3-2-1
 * countdown that fires a shot; the first shot needs a straight face and the next two need the head
 * turned past 20 degrees each way, with the sign flipped for the back camera. Once three shots are
 * detected, the result page shows them left, front, right with scores, a before/after comparison,
 * a survey that shapes the product query, and a save-to-diary action. Camera open and close are
 * queued through CameraTaskRunner and only happen while the surface, ready and resumed flags are
 * all set, while acne detection runs on this class's own single-thread executor. Static helpers
 * near the end hand fields and steps to the shot callbacks.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.acne.AcneTutorialDialog;
import app.acne.GradeTipDialog;

import analysis.AcneCapture;
import analysis.AcneScore;
import com.pf.makeupcam.camera.FocusCtrl;
import app.makeup.background.SkinCareCheckCallback;
import app.makeup.background.FaceAlignmentInfo;
import app.makeup.background.SoundPlayer;

import app.appinfo.PfCommons;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.GpuBenchmarkActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.WebViewerExActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCameraPreviewHost;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.MakeupCamBaseCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKAcneCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKAcneDiagnosticEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.AcneCompareView;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.AcneDaily;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.Product;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.ProductMenuAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.SkinCareBrandCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.SkinCareDaily;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LowMemoryRestriction;

import com.bumptech.glide.Glide;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.RecyclerViewUtils;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.FilterGroup;
import com.torletro.clgpuimage.GPUImageRenderer;
import com.torletro.clgpuimage.Rotation;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Runnables;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.Model;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.MakeupCameraController;
import com.pf.makeupcam.camera.SkinCare;
import com.pf.makeupcam.camera.SkinCareDetector;
import com.pf.makeupcam.utility.CameraIdUtils;
import com.pf.makeupcam.utility.LiveMakeupBenchmark;
import com.pf.pfcamera.PfCamera;
import com.pf.ymk.model.BeautyMode;

import app.content.LocaleHelper;
import app.content.ToastUtils;

import app.threading.ThreadFactories;
import app.threading.PfThreadPoolExecutor;

import app.share.CameraFeatureFlags;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.ids.ActivityHost;
import intents.ActivityLauncher;

import permissions.PermissionRequest;

import com.torletro.clgpuimage.GPUImageRenderer;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.Scheduler;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import rx.ErrorConsumers;

import io.reactivex.functions.Consumer;

import io.reactivex.internal.functions.Functions;

import io.reactivex.schedulers.Schedulers;

import shutter.ShutterKeyHelper;

import app.ui.AlignStartLinearSnapHelper;

import app.editflow.Session;
import app.editflow.CloudBenchmark;

import app.profiling.EffectData;

import app.util.HangupListeners;
import util.BitmapSaver;
import app.util.ClickThrottler;
import app.util.CollectionUtils;
import app.util.LocaleUtils2;
import app.util.ResourceUtils;
import app.util.Stopwatch2;
import app.util.ViewSet;

import w.BarrierView;
import w.ToastPadding;
import w.LoadingCircleView;
import w.dialogs.AlertDialog;

public final class AcneCameraCtrl implements SurfaceHolder.Callback, LiveCameraPreviewHost, SkinCareCheckCallback,
        TextToSpeech.OnInitListener {
    /**
     * Counts onCreate calls across instances in this process; onCreate increments it before
     * building the brand center tag, so the second instance registers as "SkinCareBrandCenter2".
     */
    public static int instanceCount;
    /**
     * Frame folders for the turn animations: setTurnArrows plays LEFT_IMAGE_DIR on the left arrow
     * and RIGHT_IMAGE_DIR on the right one, and a missing folder makes loadAnimationFrames return
     * null, so nothing plays.
     */
    public static final String LEFT_IMAGE_DIR = DownloadFolderHelper.getDownloadFolder() + "/camera/left";
    public static final String RIGHT_IMAGE_DIR = DownloadFolderHelper.getDownloadFolder() + "/camera/right";
    /**
     * Static, so the low-performance dialog is offered at most once per process:
     * showPerformanceHint returns as soon as getAndSet finds it already true.
     */
    public static final AtomicBoolean performanceHintShown = new AtomicBoolean(false);
    /**
     * Static switch read by the frame rate listener; the first slow frame on a low-resolution
     * preview clears it, which stops further hint attempts from every instance in the process.
     */
    public static boolean autoCaptureEnabled = true;
    /**
     * Score view ids, indexed like acneScoreViews: initViews builds holder i from id i and passes
     * true only for holder 0.
     */
    public static final int[] skinCareIconIds = {R.id.skin_care_gea, R.id.skin_care_pimple,
            R.id.skin_care_blackHead, R.id.skin_care_pigmentedMark};
    public View previousSwitch;
    public View nextSwitch;
    public View backMenu;
    public View bottomLeftContainer;
    /**
     * Set while a countdown runs (CountdownTask.begin) and cleared by its last tick or by
     * ShotAndCountdownTimer.stop; while it is set, onSkinCareChecked hides the detection panels.
     */
    public boolean detectionPaused;
    public View saveToDiaryButton;
    public View turnLeftArrow;
    /**
     * True while the before/after comparison replaces the detail views; back press and the compare
     * button both leave through exitCompareMode, and showResult re-enters the mode when it is
     * still set.
     */
    public boolean compareMode;
    public View turnRightArrow;
    public ImageView turnLeftAnimation;
    /**
     * Set by setupPreviewSize when the chosen preview is 640x480 or its frame rate is negative;
     * only then can a frame rate under 10 fps trigger the performance hint.
     */
    public boolean useLowResPreview;
    public ImageView turnRightAnimation;
    public LiveMakeupBenchmark.PreviewConfig benchmarkResult;
    /**
     * True from showResult until leaveDetailPage; it keeps surfaceCreated from starting the
     * camera, blocks new countdowns and makes onResume redraw the results instead of restarting
     * the preview.
     */
    public boolean detailPageOpen;
    public FilterGroup outputFilter;
    /**
     * tipExpanded tracks whether the tip panel is raised; tipAnimating makes expandTip and
     * collapseTip return early while a tip animation runs.
     */
    public boolean tipExpanded;
    public boolean tipAnimating;
    /**
     * Written by the output filter's onOutputSizeChanged and read by captureFrames on a worker
     * thread; captures are cancelled until the renderer reports a non-zero output size.
     */
    public volatile boolean cameraReady;
    public ProductMenuAdapter productAdapter;
    public DetectStatusPanel lightingPanel;
    public RecyclerView productRecycler;
    public DetectStatusPanel facePanel;
    public DetectStatusPanel inCirclePanel;
    /**
     * Set when onResume finds the result page open: the camera was not started on that resume, so
     * leaveDetailPage leaves the start to the surface callbacks instead of calling reopenCamera.
     */
    public boolean resumeFromDetail;
    public ShotAndCountdownTimer countdownTimer;
    public OrientationEventListener orientationListener;
    public boolean paused;
    public TextView countdownText;
    public Stopwatch2 stopwatch;
    public TextView takePhotoText;
    /**
     * Analysis time sent with the diagnostic "show" event and in getDiagnosticsParams; set through
     * setStartTime and reset to 0 by leaveDetailPage.
     */
    public long lastShotTime;
    public TextToSpeech tts;
    /**
     * Survey answers sent with the product query and stored in the diary record: surveyPending
     * follows the first question, and surveyTightFit the second, which is asked only after the
     * first sets surveyPending.
     */
    public boolean surveyPending;
    public boolean surveyTightFit;
    public View analyzingView;
    public View faceCenterRegion;
    public View loadingView;
    public LoadingCircleView loadingCircleView;
    public ImageView backgroundPhoto;
    public FocusAreaView uiFocusAreaView;
    public BarrierView barrierView;
    public View cameraFacingButton;
    public ViewSet detailViewSet;
    public View cameraBackButton;
    public View compareDisclaimer;
    public View compareButton;
    public SkinCareBrandCenter brandCenter;
    public TextView faceCenterWarningText;
    public String brandCenterTag;
    public ImageView detailImage;
    /**
     * loadProducts and hideLoadingViews wait on both: surveyCompleted once the survey is answered,
     * detailLoaded once detection delivers a result. Either may arrive first.
     */
    public boolean surveyCompleted;
    public AcneCompareView compareView;
    public boolean detailLoaded;
    public GestureDetector swipeDetector;
    public View swipeView;
    public Display display;
    public GestureDetector tipGestureDetector;
    /**
     * After a successful save the diary button opens the diary directly instead of saving the same
     * shots again.
     */
    public boolean diarySaved;
    public AnimatorSet tipAnimatorSet;
    public View takePhotoAutoText;
    public Camera camera;
    public View scorePanel;
    public FocusCtrl cameraOverlay;
    public TextView gradeTextSample;
    public int cameraId;
    public View productPanel;
    public ImageView brandIcon;
    public View acneTipPanel;
    public View productTitle;
    public View tipShortDescription;
    public View tipDescription;
    public SoundPlayer analysisHelper;
    public View tipBackground;
    public View gradeTip;
    public boolean widePreview;
    /**
     * One named thread; scheduler wraps it so detectCaptures runs detection off the main thread,
     * one job at a time. onDestroy shuts it down.
     */
    public final ExecutorService executor = PfThreadPoolExecutor.newFixedThreadPool(1,
            ThreadFactories.named("ACNE_CAMERA_CTRL_EXECUTOR"));
    public final Scheduler scheduler = Schedulers.from(executor);
    /**
     * surfaceReady, resumed and surfaceCreated must all be true when startCamera runs or it opens
     * nothing; onPause clears all three, so a start task that runs after a pause does nothing.
     */
    public final AtomicBoolean surfaceReady = new AtomicBoolean(false);
    public final AtomicBoolean resumed = new AtomicBoolean(false);
    public final AtomicBoolean surfaceCreated = new AtomicBoolean(false);
    /**
     * Starts from the launch intent and is flipped by changeCameraFacing; startCamera rewrites it
     * from the facing of the camera id it actually opened.
     */
    public boolean facingBack = false;
    public final boolean usePreviewBenchmark = PreferenceHelper.isCameraSettingFilter();
    public final boolean speechEnabled = PreferenceHelper.isCameraSettingSound();
    public final boolean useGpuBenchmark = PreferenceHelper.isCameraSettingFaceMetering();
    public boolean shutterEnabled = QuickLaunchPreferenceHelper.isVolumeShutterEnabled();
    /**
     * Read by the orientation listener, which ignores readings while it is set; startCamera clears
     * it on each successful open.
     */
    public final AtomicBoolean cameraAccessFlag = new AtomicBoolean(false);
    /**
     * Quarter-turn index 0 to 3 kept by the orientation listener; 1 and 3 count as landscape.
     */
    public int orientation = -1;
    /**
     * True while the device is held in landscape; onSkinCareChecked then skips every check and
     * zeroes the panels, so no countdown can start.
     */
    public final AtomicBoolean landscapeWarned = new AtomicBoolean(false);
    /**
     * Shots in the order taken; saveRecord stores index 0 as front, 1 as right and 2 as left.
     * selectedCaptures holds the same shots in the result page's left, front, right order.
     */
    public final List<AcneCapture> captures = new ArrayList<>();
    public final List<AcneCapture> selectedCaptures = new ArrayList<>();
    /**
     * Index into selectedCaptures; 1 is the front shot, the one shown first.
     */
    public int currentIndex = 1;
    public final AlignStartLinearSnapHelper snapHelper = new AlignStartLinearSnapHelper();
    public List<Product> products = Collections.emptyList();
    public final Gson jsonConverter = new GsonBuilder().create();
    /**
     * Guids and routine ids already logged as shown, so logProductShow sends each once; both lists
     * are cleared on pause and when leaving the result page.
     */
    public final List<String> shownRoutines = new ArrayList<>();
    public final List<String> shownProducts = new ArrayList<>();
    /**
     * One holder per score row, indexed by AcneDaily.Score ordinal and filled in initViews.
     */
    public final AcneDaily.ScoreViewHolder[] acneScoreViews = new AcneDaily.ScoreViewHolder[4];
    /**
     * Removes itself on success and on failure, so one registration handles one account result.
     */
    public final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onSuccess() {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {}
                });
            }
            AccountManager.removeListener(accountListener);
            Log.debug("AcneCameraCtrl", "AcneCameraCtrl onSuccess");
        }

        @Override
        public void onFail(int errorCode) {
            AccountManager.removeListener(accountListener);
            Log.warn("AcneCameraCtrl", "AcneCameraCtrl onFail");
        }
    };
    public final GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.verbose("fling", "Flinged.");
            // Flings only switch shots on the result page: a leftward fling (negative velocityX)
            // moves forward and a rightward one back, each only when the matching arrow is
            // visible.
            if (detailPageOpen) {
                if (velocityX < 0.0F && nextSwitch.getVisibility() == View.VISIBLE) {
                    showNextCapture();
                } else if (velocityX > 0.0F && previousSwitch.getVisibility() == View.VISIBLE) {
                    showPreviousCapture();
                }
            }
            // Returning true consumes the fling, while onDown and onScroll return false.
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    };
    public final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {
            // Fires when the full tip text is laid out after expandTip made it visible; this is
            // where the raise animation actually starts.
            if (tipDescription.getVisibility() != View.VISIBLE) {
                return;
            }
            int offset;
            int height;
            // With products the panel rises by the text height plus 134dp minus 80dp, without them
            // by the text height minus 80dp. At density 1 with a 120px text: 80 - 120 - 134 =
            // -174px with products, 80 - 120 = -40px without.
            if (!CollectionUtils.isEmpty(products)) {
                offset = ResourceUtils.getDimensionPixelSize(R.dimen.t80dp) - tipDescription.getHeight();
                height = ResourceUtils.getDimensionPixelSize(R.dimen.t134dp);
            } else {
                offset = ResourceUtils.getDimensionPixelSize(R.dimen.t80dp);
                height = tipDescription.getHeight();
            }
            animateTip(offset - height, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    tipAnimating = false;
                    tipAnimatorSet.removeAllListeners();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // tipExpanded turns true as the raise begins, so a tap during the animation
                    // already counts as expanded but is stopped by tipAnimating.
                    tipAnimating = true;
                    acneTipPanel.findViewById(R.id.tipScrollUp).setRotation(180.0F);
                    tipExpanded = true;
                }
            });
        }
    };
    public final View.OnClickListener gradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int[] location = new int[2];
            gradeTip.getLocationInWindow(location);
            // The grade dialog is anchored at the horizontal center and the top edge of the tip
            // icon, in window coordinates.
            new GradeTipDialog(activity, location[0] + gradeTip.getWidth() / 2, location[1]).show();
        }
    };
    /**
     * Returns true for every touch, so touches on the product title and panel are handled and end
     * there.
     */
    public final View.OnTouchListener consumeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    };
    /**
     * Feeds the tip panel's touches to tipGestureDetector and consumes them, so the panel reacts
     * to taps and vertical flings.
     */
    public final View.OnTouchListener tipTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            tipGestureDetector.onTouchEvent(motionEvent);
            return true;
        }
    };
    /**
     * Must stay declared above frameRateListener: field initializers run in text order, so this
     * one first sets the disposed default and the listener's initializer then overwrites it with
     * the live fps subscription that onDestroy disposes. Swapping the two would replace the live
     * subscription with the disposed placeholder.
     */
    private Disposable fpsSampleSubscription = Disposables.disposed();
    public final GPUImageRenderer.RenderFrameRateListener frameRateListener =
            new GPUImageRenderer.RenderFrameRateListener() {
        // In debug or fps-monitor mode the frame rates are thinned to the last value per 500 ms
        // and shown through message 1 of BenchmarkOverlayHandler.
        public final boolean debugMode = TestConfigHelper.getInstance().isDebugMode()
                || LiveDemoConfigHelper.getInstance().isFpsMonitorEnabled();
        public final PublishSubject<Float> fpsSubject = PublishSubject.create();
        public final Disposable fpsSubscription = fpsSampleSubscription = fpsSubject.throttleLast(500L, TimeUnit.MILLISECONDS)
                .subscribe(fps -> sendPreviewFps(fps), ErrorConsumers.logError);

        @Override
        public void onFrameRate(float fps) {
            if (debugMode) {
                fpsSubject.onNext(fps);
            }
            // Low preview frame rate on a low resolution preview: warn once about performance.
            if (fps < 10.0F && useLowResPreview && !performanceHintShown.get() && autoCaptureEnabled) {
                // Clearing the static flag first keeps later slow frames from posting more hints;
                // showPerformanceHint(true) skips the low-performance test but still honours the
                // saved opt-out and the once-per-process flag.
                autoCaptureEnabled = false;
                Globals.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showPerformanceHint(true);
                    }
                });
            }
        }

        private void sendPreviewFps(Float fps) throws Exception {
            setFrameRate(fps);
        }
    };
    /**
     * Gets one item per preview frame drawn after the first; setupRendererPreview takes the first
     * item to make the preview visible.
     */
    public final PublishSubject<Object> frameSubject = PublishSubject.create();
    /**
     * The first-frame subscription from setupRendererPreview; onPause disposes it.
     */
    public Disposable subscription = Disposables.disposed();
    /**
     * The capture in flight (see captureFrames); null before the first capture.
     */
    @Nullable
    public volatile CaptureSubscription captureSubscription;
    /**
     * Runs once after the next successful startCamera and is then reset to a no-op.
     */
    public Runnable pendingRunnable = Runnables.doNothing();
    /**
     * Posted one second after the first preview frame; only from then on does the live controller
     * send skin care checks here. onPause removes the pending post and clears the callback.
     */
    public final Runnable postPreviewRunnable = new Runnable() {
        @Override
        public void run() {
            cameraController.getLiveCtrl().setSkinCareCheckCallback(AcneCameraCtrl.this);
        }
    };
    public final ProductMenuAdapter.OnProductClickListener productActionListener =
            new ProductMenuAdapter.OnProductClickListener() {
        @Override
        public void onClick(int position) {
            final Product product = productAdapter.getItem(position).getProduct();
            // A tap on the collapsed list expands it and selects the product; a tap on the
            // expanded list opens the product's more page. showBackMenuPanel must come before
            // select, because it replaces productAdapter with a new one and a selection on the old
            // adapter would be lost.
            if (!productAdapter.isExpanded()) {
                YMKAcneDiagnosticEvent.createBuilder("open_product_detail")
                        .setProductId(product.getGuid())
                        .send();
                showBackMenuPanel();
                productAdapter.select(position);
                RecyclerViewUtils.scrollToPositionIfNeeded(productRecycler, position);
            } else {
                productAdapter.select(position);
                YMKAcneDiagnosticEvent.createBuilder("more")
                        .setProductId(product.getGuid())
                        .send();
                openWebViewer(productAdapter.getSelectedItem().getProduct().getMoreUrl());
            }
        }
    };
    /**
     * Selects the tapped product and opens its store page, whether the list is collapsed or
     * expanded.
     */
    public final ProductMenuAdapter.OnMoreClickListener findStoreListener = new ProductMenuAdapter.OnMoreClickListener() {
        @Override
        public void onClick(int position) {
            final Product product = productAdapter.getItem(position).getProduct();
            productAdapter.select(position);
            YMKAcneDiagnosticEvent
                    .createBuilder("find_store")
                    .setProductId(product.getGuid())
                    .send();
            openWebViewer(productAdapter.getSelectedItem().getProduct().getStoreUrl());
        }
    };
    public final View.OnClickListener compareToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (compareMode) {
                exitCompareMode();
            } else {
                enterCompareMode();
            }
        }
    };
    /**
     * Last text actually spoken; speak skips a repeat of it, compared without case.
     */
    public String lastSpokenText = "";
    public final Activity activity;
    public final ActivityHost activityHost;
    public final View rootView;
    public final GPUImageCameraView previewView;
    public final OnBackListener backListener;
    public final ClickThrottler viewThrottler;
    public final Handler uiHandler;
    public final ShutterKeyHelper shutterHelper;
    public final CameraTaskRunner cameraTaskRunner;
    public final MakeupCameraController cameraController;

    /**
     * Builds the controllers but opens no camera; onCreate must run before onResume, since it
     * creates the orientation listener and views that onResume and onPause use.
     */
    public AcneCameraCtrl(Activity activity, ActivityHost activityHost, View rootView, GPUImageCameraView previewView,
                          OnBackListener backListener) {
        this.activity = activity;
        this.activityHost = activityHost;
        this.rootView = rootView;
        this.previewView = previewView;
        this.backListener = backListener;
        viewThrottler = new ClickThrottler();
        // rootView is assigned above this line because BenchmarkOverlayHandler looks up its debug
        // text views through findViewOf while it is being constructed.
        uiHandler = new Handler(Looper.getMainLooper(), new BenchmarkOverlayHandler());
        shutterHelper = new ShutterKeyHelper(activity, null);
        cameraTaskRunner = new CameraTaskRunner(this);
        // The subclass attaches EffectResultCallback to every effect apply and makes the apply
        // task a plain call to apply2 that returns the same task.
        cameraController = new MakeupCameraController(previewView, new CLMakeupLiveFilter(),
                GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER,
                ((FragmentActivity) activity).getSupportFragmentManager()) {
            @Override
            public ListenableFuture<ApplyEffectCtrl.EffectFeature> applyEffectFor(@Nullable Class<?> caller,
                                                                           @NonNull ApplyEffectCtrl.EffectFeature task) {
                return FutureCallbacks.addCallback(super.applyEffectFor(caller, task), new EffectResultCallback(caller));
            }

            @Override
            public Callable<ApplyEffectCtrl.EffectFeature> createApplyTask(@NonNull ApplyEffectCtrl.EffectFeature task) {
                return new Callable<ApplyEffectCtrl.EffectFeature>() {
                    @Override
                    public ApplyEffectCtrl.EffectFeature call() throws Exception {
                        task.apply2();
                        return task;
                    }
                };
            }
        };
        // The launch intent chooses the starting facing; without the extra the front camera is
        // requested.
        facingBack = activity.getIntent().getBooleanExtra("CAMERA_FACING_BACK", false);
        // The view's GPUImage uses FIT_XY, and buildFrame crops each preview frame to the output
        // aspect before it is processed.
        previewView.getGPUImage().setScaleType(GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER);
        cameraController.getLiveCtrl().setDebugMode(TestConfigHelper.getInstance().isDebugMode());
        cameraController.getLiveCtrl().setFaceTrackingMode(TestConfigHelper.getInstance().getFaceDetectionOrientation());
        TestConfigHelper.CameraConfig modelConfig = TestConfigHelper.getInstance().getCameraConfig();
        cameraController.getLiveCtrl().setCameraConfig(modelConfig != null ? modelConfig.toLiveMakeupConfig() : null);
        // Skin care mode and the SKIN_TONER configuration prepare the live controller for
        // analysis, and the shared SkinCareDetector instance is reset for this controller.
        cameraController.getLiveCtrl().setSkinCareMode(true);
        cameraController.apply(cameraController.getApplyEffectCtrl().newConfiguration(BeautyMode.SKIN_TONER).build());
        SkinCareDetector.getInstance().reset();
    }

    /**
     * Runs on this class's executor through detectCaptures; a false result is logged with the
     * capture count and still passed on, so the subscriber decides what a failure means.
     */
    private SingleSource<Boolean> detectAcne(List<AcneCapture> list) throws Exception {
        saveDebugImages(list);
        boolean success = getLiveCamCtrl().getLiveCtrl().detectAcne(list);
        if (!success) {
            Log.warn("AcneCameraCtrl", "detectAcne unsuccessful, captureResult size: " + list.size());
        }
        return Single.just(success);
    }

    /**
     * Puts the longest of the score labels into the sample view, used to measure a common text size.
     */
    public static void setLongestGradeText(TextView textView) {
        String longestTxt = PfCommons.getAppContext().getString(R.string.gea_grade);
        String pimpleTxt = PfCommons.getAppContext().getString(R.string.pimples_found);
        String blackHeadTxt = PfCommons.getAppContext().getString(R.string.blackheads_found);
        String pigmentedTxt = PfCommons.getAppContext().getString(R.string.pigmented_marks_found);
        // Keeps the longest of the four labels by length, ties going to the earlier one. With
        // lengths 10, 14, 12 and 16, the pimple text wins the first two steps and the pigmented
        // text the last.
        if (longestTxt.length() < pimpleTxt.length()) {
            longestTxt = pimpleTxt;
        }
        if (longestTxt.length() >= blackHeadTxt.length()) {
            blackHeadTxt = longestTxt;
        }
        textView.setText(blackHeadTxt.length() >= pigmentedTxt.length() ? blackHeadTxt : pigmentedTxt);
    }

    /**
     * Writes each capture's original as a JPEG debug file, and only when the test config asks for
     * debug images.
     */
    public static void saveDebugImages(List<AcneCapture> list) {
        if (TestConfigHelper.getInstance().isSaveDebugImages()) {
            for (AcneCapture capture : list) {
                BitmapSaver.save(capture.getOriginal(), Bitmap.CompressFormat.JPEG, Exporter.createDebugImageFile());
            }
        }
    }

    /**
     * Returns null when no frames load; every frame gets the same duration.
     */
    public static AnimationDrawable buildAnimation(String path, boolean oneShot, int frameDuration) {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.setOneShot(oneShot);
        List<Drawable> frames = loadAnimationFrames(path);
        if (CollectionUtils.isEmpty(frames)) {
            return null;
        }
        for (Drawable frame : frames) {
            animationDrawable.addFrame(frame, frameDuration);
        }
        return animationDrawable;
    }

    /**
     * Returns null for a missing or empty folder; frames are ordered by sorted path, so names
     * compare as text and "10.png" comes before "2.png".
     */
    public static List<Drawable> loadAnimationFrames(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            return null;
        }
        if (folder.listFiles().length <= 0) {
            return null;
        }
        List<File> files = Arrays.asList(folder.listFiles());
        Collections.sort(files);
        List<Drawable> frames = new ArrayList<>();
        for (File file : files) {
            Log.debug("AcneCameraCtrl", "animation image path:" + file.getPath());
            frames.add(Drawable.createFromPath(file.getPath()));
        }
        return frames;
    }

    /**
     * Nothing plays on low-memory devices; frames are read from disk again on each call.
     */
    public static void playAnimation(ImageView view, String path, boolean oneShot, int frameDuration) {
        if (LowMemoryRestriction.isLowMemory()) {
            return;
        }
        final AnimationDrawable animationDrawable = buildAnimation(path, oneShot, frameDuration);
        if (animationDrawable != null) {
            view.setBackground(animationDrawable);
            // The animation starts from a pre-draw listener, so it begins when the view is about
            // to draw. The listener removes itself after that first start.
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    animationDrawable.start();
                    return true;
                }
            });
        }
    }

    /**
     * Recycles the frame bitmaps, so the drawable cannot be drawn again; it is detached from the
     * view at the end and a later playAnimation builds a fresh one.
     */
    public static void stopAnimation(ImageView image) {
        Drawable bg = image.getBackground();
        if (bg instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) bg;
            if (animationDrawable.isRunning()) {
                animationDrawable.setVisible(false, true);
                animationDrawable.stop();
            }
            for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                Drawable frame = animationDrawable.getFrame(i);
                if (frame instanceof BitmapDrawable) {
                    ((BitmapDrawable) frame).getBitmap().recycle();
                }
                frame.setCallback(null);
            }
            animationDrawable.setCallback(null);
            image.setBackground(null);
        }
    }

    /**
     * On success the camera buttons are disabled and the capture goes to analyze; otherwise the
     * future fails with IllegalStateException, and shoot's failure callback restores orientation
     * handling.
     */
    public final ListenableFuture<Void> takePhoto() {
        if (camera != null && LiveMakeupCtrl.isClickAllowed(false, true)) {
            setCameraUi(false);
            return analyze();
        }
        return Futures.immediateFailedFuture(new IllegalStateException("Camera is not ready"));
    }

    /**
     * The GEA row shows the average over the three shots while the other rows follow the shown
     * shot. GEA values 1, 2 and 4 give 7 / 3 = 2.33, rounded to 2, so the compare button appears
     * outside the US region.
     */
    public final void updateScores() {
        int totalScore = 0;
        for (AcneCapture capture : selectedCaptures) {
            totalScore += capture.getScore().getGea();
        }
        int averageScore = Math.round((float) totalScore / selectedCaptures.size());
        AcneScore current = selectedCaptures.get(currentIndex).getScore();
        acneScoreViews[AcneDaily.Score.GEA.ordinal()].setScore(averageScore);
        acneScoreViews[AcneDaily.Score.PIMPLE.ordinal()].setScore(current.getPimples());
        acneScoreViews[AcneDaily.Score.BLACKHEAD.ordinal()].setScore(current.getBlackheads());
        acneScoreViews[AcneDaily.Score.PIGMENTEDMARK.ordinal()].setScore(current.getPigmentedMarks());
        if (averageScore <= 2 && !isUsRegion()) {
            compareButton.setVisibility(View.VISIBLE);
        } else {
            compareButton.setVisibility(View.GONE);
        }
    }

    /**
     * The overlay is built in initViews; before that there is nothing to bind.
     */
    public final void bindCameraOverlay() {
        FocusCtrl overlay = cameraOverlay;
        if (overlay != null) {
            overlay.setCamera(camera);
            cameraOverlay.setBackCamera(facingBack);
        }
    }

    /**
     * Messages 2 to 6 go to BenchmarkOverlayHandler, which fills the debug size, estimated fps,
     * bit rate, CPU and GPU benchmark texts and leaves them unhandled outside debug mode.
     */
    public final void sendBenchmarkInfo(LiveMakeupBenchmark.PreviewConfig config) {
        uiHandler.obtainMessage(2, config.size.width + "x" + config.size.height).sendToTarget();
        uiHandler.obtainMessage(3, config.frameRate).sendToTarget();
        uiHandler.obtainMessage(4, config.bitRate).sendToTarget();
        uiHandler.obtainMessage(5, QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getCpuFps()).sendToTarget();
        uiHandler.obtainMessage(6, QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getGpuFps()).sendToTarget();
    }

    /**
     * Does nothing until both the survey and the detection result are in, so whichever arrives
     * second triggers the query.
     */
    public final void loadProducts() {
        if (surveyCompleted && detailLoaded) {
            AcneScore score = computeAverageScore();
            updateTipDescription(score.getGea());
            acneTipPanel.setVisibility(View.VISIBLE);
            // The query uses the averaged scores plus the survey answers, the language and the
            // saved region.
            NetworkUser.querySkinCareProducts(AccountManager.getAccountToken(), score.getGea(), score.getPimples(),
                    score.getBlackheads(), false, surveyPending, surveyTightFit, Value.getLanguage(), null, null,
                    LocaleHelper.getSavedRegion())
                    .then(new PromisedTask<String, Object, List<SkinCareDaily.Product>>() {
                        @Override
                        public List<SkinCareDaily.Product> run(String json) throws PromisedTask.TaskError {
                            List<SkinCareDaily.Product> empty = Collections.emptyList();
                            // An empty response becomes an empty list without parsing.
                            return !TextUtils.isEmpty(json) ? Model.parseList(SkinCareDaily.Product.class, json) : empty;
                        }
                    }).done(new PromisedTask.TaskCallback<List<SkinCareDaily.Product>>() {
                        @Override
                        public void onDone(List<SkinCareDaily.Product> list) {
                            // Results are dropped when the list is empty or the result page was
                            // left meanwhile; the first product's image becomes the brand icon,
                            // only while the activity is alive.
                            if (!CollectionUtils.isEmpty(list) && detailPageOpen) {
                                ImmutableList.Builder<Product> builder = ImmutableList.builder();
                                for (SkinCareDaily.Product product : list) {
                                    builder.add(new Product(product));
                                }
                                products = builder.build();
                                if (HangupListeners.activityAlive(activity).isValid()) {
                                    Glide.with(activity)
                                            .load(products.get(0).getImageUrl())
                                            .into(brandIcon);
                                }
                                setupProductList(false);
                            }
                        }
                    });
        }
    }

    /**
     * A pending survey answer picks description2; otherwise a GEA of 0 or 1 picks description1 and
     * higher grades the default text. The short and full tip views get the same text.
     */
    public final void updateTipDescription(int geaGrade) {
        String description;
        if (!surveyPending) {
            if (geaGrade <= 1) {
                description = ResourceUtils.getString(R.string.skincare_tip_description1);
            } else {
                description = ResourceUtils.getString(R.string.skincare_tip_description);
            }
        } else {
            description = ResourceUtils.getString(R.string.skincare_tip_description2);
        }
        TextView descriptionText = tipDescription.findViewById(R.id.tipDescriptionText);
        TextView shortDescriptionText = tipShortDescription.findViewById(R.id.tipShortDescriptionText);
        descriptionText.setText(description);
        shortDescriptionText.setText(description);
    }

    /**
     * Returns the result page to the live camera: flags, images, panels, tips, the capture lists
     * and the index back to the front shot, then starts the camera again by one of two routes.
     */
    public final void leaveDetailPage() {
        Log.debug("AcneCameraCtrl", "leaveDetailPage start");
        YMKAcneCamEvent.setCameraShowing(true);
        diarySaved = false;
        detailPageOpen = false;
        surveyCompleted = false;
        detailLoaded = false;
        Log.debug("AcneCameraCtrl", "leaveDetailPage mDetailImage.setImageBitmap(null)  " + detailImage);
        detailImage.setImageBitmap(null);
        detailImage.setVisibility(View.GONE);
        Log.debug("AcneCameraCtrl", "leaveDetailPage compareView.release();  " + compareView);
        compareView.release();
        compareView.setVisibility(View.GONE);
        resetShotState();
        swipeView.setVisibility(View.GONE);
        previousSwitch.setVisibility(View.GONE);
        nextSwitch.setVisibility(View.GONE);
        setDetectPanelsVisible(true);
        faceCenterRegion.setVisibility(View.VISIBLE);
        takePhotoAutoText.setVisibility(View.VISIBLE);
        cameraFacingButton.setVisibility(View.VISIBLE);
        acneTipPanel.setVisibility(View.GONE);
        productTitle.setVisibility(View.GONE);
        scorePanel.setVisibility(View.GONE);
        productPanel.setVisibility(View.GONE);
        saveToDiaryButton.setVisibility(View.GONE);
        compareButton.setVisibility(View.GONE);
        hideTipPanel();
        resetTipLayout();
        LiveMakeupCtrl.setFocusing(false);
        captures.clear();
        selectedCaptures.clear();
        currentIndex = 1;
        hideTurnArrows();
        // After a resume on the result page the camera was not opened, so the surface callbacks
        // start it; otherwise the open camera is closed and opened again.
        if (resumeFromDetail) {
            resumeFromDetail = false;
            if (Camera.getNumberOfCameras() == 1) {
                cameraFacingButton.setVisibility(View.INVISIBLE);
            }
            // surfaceCreated needs surfaceReady, so it is set here; the preview stays transparent
            // until its first drawn frame.
            surfaceReady.set(true);
            setPreviewAlpha(false);
            previewView.setVisibility(View.INVISIBLE);
            previewView.setVisibility(View.VISIBLE);
        } else {
            reopenCamera();
        }
        shownRoutines.clear();
        shownProducts.clear();
        lastShotTime = 0L;
        Log.debug("AcneCameraCtrl", "leaveDetailPage end");
    }

    /**
     * On a first run with camera permission, a cloud benchmark result, when present, is stored as
     * this device's benchmark; this branch returns without updating the low-end flag, which every
     * other call updates.
     */
    public final void runBenchmarkIfNeeded() {
        if (!QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark()
                && PermissionRequest.isGranted(activity, "android.permission.CAMERA")) {
            CloudBenchmark.Result result = CloudBenchmark.getResult();
            if (result != null) {
                QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.setBenchmarkDataSource(result.source);
                CloudBenchmark.ModelBenchmark benchmark = result.model;
                ToastPadding resolution = new ToastPadding(benchmark.res_width, benchmark.res_height);
                // Both facings' preview configs are estimated from the benchmark fps at its pixel
                // count; 1280 x 720 gives 921600 pixels.
                float fpsUnderPixels = resolution.getWidth() * resolution.getHeight();
                LiveMakeupBenchmark.PreviewConfig frontConfig = CameraIdUtils.estimatePreviewConfig(
                        Camera.CameraInfo.CAMERA_FACING_FRONT, benchmark.fps, fpsUnderPixels);
                LiveMakeupBenchmark.PreviewConfig backConfig = CameraIdUtils.estimatePreviewConfig(
                        Camera.CameraInfo.CAMERA_FACING_BACK, benchmark.fps, fpsUnderPixels);
                CameraCtrl.saveBenchmarkInfo(new GpuBenchmarkActivity.BenchmarkResult.Builder()
                        .fitSize(resolution)
                        .cpuFps(benchmark.cpu_fps)
                        .gpuFps(benchmark.fps)
                        .frontCamera(CameraIdUtils.toBenchmarkString(frontConfig))
                        .backCamera(CameraIdUtils.toBenchmarkString(backConfig))
                        .build());
                QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.saveDeviceResolution(resolution);
                QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.markBenchmarkResultSent();
            }
            return;
        }
        CameraFeatureFlags.updateLowEndDevice();
    }

    public final void refreshShutterSetting() {
        shutterEnabled = QuickLaunchPreferenceHelper.isVolumeShutterEnabled();
        runBenchmarkIfNeeded();
    }

    /**
     * Returns true in every case: compare mode closes first, otherwise the result page closes,
     * otherwise the back listener is told.
     */
    public boolean handleBackPress() {
        if (compareMode) {
            exitCompareMode();
        } else {
            handleBackPressed();
        }
        return true;
    }

    public void onCreate() {
        Log.debug("AcneCameraCtrl", "Create");
        // display is kept for the rotation reads in updateDisplayOrientation and in the preview
        // callback.
        orientation = (display = activity.getWindowManager().getDefaultDisplay()).getRotation() / 90;
        // The sound player is created before initViews because the focus overlay built there takes
        // analysisHelper.
        analysisHelper = new SoundPlayer(activity);
        tts = new TextToSpeech(activity, this);
        SkinCareDaily.Period period = SkinCareDaily.Period.TITLE_1W;
        SkinCareDaily.setPeriod(period, true);
        AcneDaily.setPeriod(period, true);
        // initViews must run before setupListeners, which wires views it looks up, and before
        // setFocusOverlay, which hands over the overlay it builds.
        initViews();
        setupListeners();
        (brandCenter = new SkinCareBrandCenter()).load().subscribe(Functions.emptyConsumer(), ErrorConsumers.logError);
        // The static counter gives each instance its own registration tag, which saveRecord and
        // the diary button pass on when opening the diary.
        instanceCount++;
        SkinCareBrandCenter.register(brandCenterTag = "SkinCareBrandCenter" + instanceCount, brandCenter);
        refreshShutterSetting();
        CameraIdUtils.init(activity);
        Log.debug("AcneCameraCtrl", "setIntentFromCamera to false");
        StatusManager.getInstance().setIntentFromCamera(false);
        StatusManager.getInstance().setFromShortcut(false);
        StatusManager.getInstance().setSelectedGuids(Collections.emptyList());
        cameraController.getLiveCtrl().setFocusOverlay(cameraOverlay);
        // checkDeviceSupport keeps the skin care checks off until the tutorial is dismissed, when
        // it has not been seen yet.
        checkDeviceSupport();
        swipeDetector = new GestureDetector(activity, flingListener);
    }

    /**
     * Releases the executor, sound player, live controller and speech engine; the camera itself is
     * closed through onPause and the surface callbacks.
     */
    public void onDestroy() {
        Log.debug("AcneCameraCtrl", "Destroy");
        executor.shutdown();
        AccountManager.removeListener(accountListener);
        analysisHelper.release();
        cameraController.getLiveCtrl().release();
        TextToSpeech speech = tts;
        if (speech != null) {
            speech.stop();
            tts.shutdown();
        }
        tipDescription.removeOnLayoutChangeListener(layoutChangeListener);
        // Ends the fps sampling subscription created by the frame rate listener.
        fpsSampleSubscription.dispose();
    }

    /**
     * A new launch intent sends an open result page back to the camera.
     */
    public void onNewIntent(Intent intent) {
        if (detailPageOpen) {
            leaveDetailPage();
        }
    }

    public void onPause() {
        Log.debug("AcneCameraCtrl", "Pause");
        shutterHelper.setEnabled(false);
        orientationListener.disable();
        // The delayed callback setup is cancelled and the check callback cleared first, so no skin
        // care results arrive while the camera stops.
        uiHandler.removeCallbacks(postPreviewRunnable);
        cameraController.getLiveCtrl().setSkinCareCheckCallback(null);
        // The stop is queued on the camera executor; clearing the three flags next makes any start
        // queued later a no-op.
        cameraTaskRunner.requestStop();
        surfaceReady.set(false);
        resumed.set(false);
        surfaceCreated.set(false);
        setPreviewAlpha(false);
        cameraController.getLiveCtrl().reset();
        cameraController.getLiveCtrl().pause();
        subscription.dispose();
        Stopwatch2 watch = stopwatch;
        if (watch != null) {
            watch.updateElapsed();
        }
        paused = true;
        ShotAndCountdownTimer timer = countdownTimer;
        if (timer != null) {
            timer.stop();
            countdownTimer = null;
        }
        // Clearing these lets product and routine shows be logged again after the next resume.
        shownProducts.clear();
        shownRoutines.clear();
    }

    public void onResume() {
        Log.debug("AcneCameraCtrl", "Resume");
        paused = false;
        LiveMakeupCtrl.setFocusing(false);
        resumed.set(true);
        // On the camera page the camera starts now if the surface survived the pause, otherwise
        // once surfaceCreated fires; on the result page the results are shown again and the camera
        // stays closed.
        if (!detailPageOpen) {
            resetShotState();
            speak(ResourceUtils.getString(R.string.skin_care_keep_your_face_inside_the_circle));
            faceCenterWarningText.setText(ResourceUtils.getString(R.string.skin_care_keep_your_face_inside_the_circle));
            if (Camera.getNumberOfCameras() == 1) {
                cameraFacingButton.setVisibility(View.INVISIBLE);
            }
            surfaceReady.set(true);
            if (surfaceCreated.get()) {
                cameraTaskRunner.requestStart();
            } else {
                setPreviewAlpha(false);
                previewView.setVisibility(View.INVISIBLE);
                previewView.setVisibility(View.VISIBLE);
            }
            speak(ResourceUtils.getString(R.string.skin_care_keep_your_face_inside_the_circle));
            faceCenterWarningText.setText(ResourceUtils.getString(R.string.skin_care_keep_your_face_inside_the_circle));
            orientationListener.enable();
            Stopwatch2 watch = stopwatch;
            if (watch == null) {
                stopwatch = new Stopwatch2();
            } else {
                watch.start();
            }
            YMKAcneCamEvent.createBuilder("show").send();
        } else {
            // Tells leaveDetailPage to start the camera through the surface callbacks, since this
            // resume did not open it.
            resumeFromDetail = true;
            showResult();
            YMKAcneDiagnosticEvent.createBuilder("show").setAcneAnalyzeTime(lastShotTime).send();
            logProductShow();
        }
        cameraController.getLiveCtrl().resume();
        if (shutterEnabled) {
            shutterHelper.setEnabled(true);
        }
    }

    /**
     * Slides the lower-left block by f_40dp, shows the back arrow and rebuilds the product list
     * expanded, with snapping.
     */
    public final void showBackMenuPanel() {
        float translateDistance = ResourceUtils.getDimensionPixelSize(R.dimen.f_40dp);
        backMenu.setVisibility(View.VISIBLE);
        bottomLeftContainer.setTranslationX(translateDistance);
        setupProductList(true);
    }

    /**
     * An empty or null url does nothing.
     */
    public final void openWebViewer(String url) {
        if (!TextUtils.isEmpty(url)) {
            Log.debug("AcneCameraCtrl", "startWebViewerActivity. url" + url);
            Intent intent = new Intent(activity, WebViewerExActivity.class);
            intent.putExtra("RedirectUrl", url);
            activity.startActivity(intent);
        }
    }

    /**
     * Only makes the full tip and, with products, the product views visible; the raise animation
     * starts from layoutChangeListener once the full text is laid out.
     */
    public final void expandTip() {
        if (tipAnimating) {
            return;
        }
        if (!CollectionUtils.isEmpty(products)) {
            productPanel.setVisibility(View.VISIBLE);
            productTitle.setVisibility(View.VISIBLE);
        }
        tipShortDescription.setVisibility(View.GONE);
        tipDescription.setVisibility(View.VISIBLE);
        tipBackground.setVisibility(View.VISIBLE);
        // The read-more link opens the first product's page, so it does nothing before products
        // load.
        acneTipPanel.findViewById(R.id.readMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CollectionUtils.isEmpty(products)) {
                    YMKAcneDiagnosticEvent.createBuilder("read_more").send();
                    Intents.openWebView(activity, Uri.parse(products.get(0).getReadMoreUrl()), null, null, true,
                            false, null, 0L, true);
                }
            }
        });
        logProductShow();
    }

    /**
     * Outside the US, No is the negative button and Yes the positive; in the US the labels swap,
     * so the same answers still land on surveyPending false or true. Neither dialog can be
     * cancelled, so the flow ends through a final answer.
     */
    public final void showSurvey() {
        new AlertDialog.Builder(activity).defaultStyle()
                .setMessage(isUsRegion() ? R.string.survey_question1_us : R.string.survey_question1)
                .setCancelable(false)
                .setNegativeButton(isUsRegion() ? R.string.btn_yes : R.string.btn_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                surveyPending = false;
                                dialog.dismiss();
                                surveyCompleted = true;
                                hideLoadingViews();
                                loadProducts();
                            }
                        })
                .setPositiveButton(isUsRegion() ? R.string.btn_no : R.string.btn_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes to the first question asks the second, whose answer sets
                                // surveyTightFit. Each final answer marks the survey done, tries
                                // to hide the loading views and tries to load products.
                                surveyPending = true;
                                new AlertDialog.Builder(activity).defaultStyle()
                                        .setMessage(isUsRegion() ? R.string.survey_question2_us : R.string.survey_question2)
                                        .setCancelable(false)
                                        .setNegativeButton(isUsRegion() ? R.string.blemishes : R.string.btn_no,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface innerDialog, int innerWhich) {
                                                        surveyTightFit = false;
                                                        innerDialog.dismiss();
                                                        surveyCompleted = true;
                                                        hideLoadingViews();
                                                        loadProducts();
                                                    }
                                                })
                                        .setPositiveButton(isUsRegion() ? R.string.oily_skin : R.string.btn_yes,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface innerDialog, int innerWhich) {
                                                        surveyTightFit = true;
                                                        innerDialog.dismiss();
                                                        surveyCompleted = true;
                                                        hideLoadingViews();
                                                        loadProducts();
                                                    }
                                                })
                                        .show();
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    /**
     * Runs on the live controller's executor, started by analyze. If the renderer has no output
     * size yet, the camera buttons are re-enabled on the main thread and a cancelled future is
     * returned.
     */
    @WorkerThread
    public final ListenableFuture<Void> captureFrames() {
        logAutoCapture();
        if (!cameraReady) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    setCameraUi(true);
                }
            });
            return Futures.immediateCancelledFuture();
        }
        // The same future goes to PhotoCallback and back to the caller.
        SettableFuture<Void> future = SettableFuture.create();
        // The capture hears the frames drawn while it waits; PhotoCallback detaches it when the
        // image is ready.
        captureSubscription = new CaptureSubscription(future);
        cameraController.getSession().setFrameListener(captureSubscription);
        cameraController.getLiveCtrl().capture(new PhotoCallback(this, future), facingBack, true);
        return future;
    }

    /**
     * A capture in flight: attached to the frames drawn while it waits for its image, cancelled
     * when the image is ready (PhotoCallback).
     */
    public final class CaptureSubscription implements LiveMakeupCtrl.FrameListener {
        /**
         * The shot's future; cancel only sets the flag that isCapturePending reads.
         */
        public final SettableFuture<Void> future;
        public volatile boolean cancelled;

        public CaptureSubscription(SettableFuture<Void> future) {
            this.future = future;
        }

        @Override
        public void onFrameProcessed() {
        }

        public void cancel() {
            cancelled = true;
        }
    }

    /**
     * Blanks the preview and locks the camera buttons on the main thread, then closes and opens
     * the camera on the calling thread; a successful start unlocks the buttons through
     * setupRendererPreview.
     */
    public final void reopenCamera() {
        Log.debug("AcneCameraCtrl", "reopenCamera");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPreviewAlpha(false);
                setCameraUi(false);
            }
        });
        stopCamera();
        if (cameraController.getLiveCtrl() != null) {
            cameraController.getLiveCtrl().reset();
        }
        startCamera();
    }

    /**
     * Adds the elapsed time before restarting from zero; there is no stopwatch before the first
     * resume on the camera page.
     */
    public final void resetStopwatch() {
        Stopwatch2 watch = stopwatch;
        if (watch != null) {
            watch.updateElapsed();
            stopwatch.reset();
            stopwatch.start();
        }
    }

    /**
     * Cancels a running animation first so its end handler cannot change the views again after
     * this reset.
     */
    public final void resetTipLayout() {
        cancelTipAnimation();
        tipExpanded = false;
        tipAnimating = false;
        acneTipPanel.findViewById(R.id.tipScrollUp).setRotation(0.0F);
        acneTipPanel.setTranslationY(0.0F);
        scorePanel.setTranslationY(0.0F);
        saveToDiaryButton.setTranslationY(0.0F);
        tipBackground.setTranslationY(0.0F);
        productPanel.setVisibility(View.GONE);
        productTitle.setVisibility(View.GONE);
        tipShortDescription.setVisibility(View.VISIBLE);
        tipDescription.setVisibility(View.GONE);
        tipBackground.setVisibility(View.GONE);
    }

    /**
     * Writes the original, result and thumbnail of the three shots into a date-based folder off
     * the main thread, then saves a record with their scores and paths. The host's busy indicator
     * closes on done and on error; only a full success marks the diary saved and opens it.
     */
    public final void saveRecord(final boolean afterOnFrameUpdated) {
        final Date date = new Date();
        final String folder = AcneDaily.getFolder(date);
        final String frontOri = AcneDaily.getFrontOriginalPath(folder);
        final String frontThumb = AcneDaily.getFrontThumbnailPath(folder);
        final String frontResult = AcneDaily.getFrontResultPath(folder);
        final String leftOri = AcneDaily.getLeftOriginalPath(folder);
        final String leftThumb = AcneDaily.getLeftThumbnailPath(folder);
        final String leftResult = AcneDaily.getLeftResultPath(folder);
        final String rightOri = AcneDaily.getRightOriginalPath(folder);
        final String rightThumb = AcneDaily.getRightThumbnailPath(folder);
        final String rightResult = AcneDaily.getRightResultPath(folder);
        final Session busyIndicator = activityHost.createAction(500L, 0);
        new PromisedTask<Void, Void, Boolean>() {
            @Override
            public Boolean run(Void input) throws PromisedTask.TaskError {
                // Shots are written as front, right, left from captures indices 0, 1 and 2; the
                // first failure skips the rest and the record.
                if (saveCaptureFiles(captures.get(0), frontOri, frontThumb, frontResult)
                        && saveCaptureFiles(captures.get(1), rightOri, rightThumb, rightResult)
                        && saveCaptureFiles(captures.get(2), leftOri, leftThumb, leftResult)) {
                    buildRecord();
                    return true;
                }
                return false;
            }

            public final void buildRecord() {
                AcneDaily.AcneRecord record = new AcneDaily.AcneRecord();
                record.time = record.date = date;
                AcneDaily.DeviceInfo info = record.deviceInfo = new AcneDaily.DeviceInfo();
                info.manufacture = Build.MANUFACTURER.toLowerCase(Locale.US).trim();
                record.deviceInfo.model = Build.MODEL.toLowerCase(Locale.US).trim();
                // The survey flags are stored as doctor and tight.
                record.doctor = surveyPending;
                record.tight = surveyTightFit;
                int gea = 0;
                // Index 0 fills the front counts, 1 the right and 2 the left; GEA is averaged over
                // all shots, so 1, 2 and 2 give 5 / 3 = 1.67, stored as 2.
                for (int i = 0; i < captures.size(); i++) {
                    AcneScore score = captures.get(i).getScore();
                    gea += score.getGea();
                    switch (i) {
                        case 0:
                            record.frontFacePimple = score.getPimples();
                            record.frontFaceBlackhead = score.getBlackheads();
                            record.frontFacePigmentedMark = score.getPigmentedMarks();
                            break;
                        case 1:
                            record.rightFacePimple = score.getPimples();
                            record.rightFaceBlackhead = score.getBlackheads();
                            record.rightFacePigmentedMark = score.getPigmentedMarks();
                            break;
                        case 2:
                            record.leftFacePimple = score.getPimples();
                            record.leftFaceBlackhead = score.getBlackheads();
                            record.leftFacePigmentedMark = score.getPigmentedMarks();
                            break;
                    }
                }
                record.geaGrade = Math.round((float) gea / captures.size());
                record.leftFaceOriImg = leftOri;
                record.leftFaceThumbnail = leftThumb;
                record.leftFaceResultImg = leftResult;
                record.frontFaceOriImg = frontOri;
                record.frontFaceThumbnail = frontThumb;
                record.frontFaceResultImg = frontResult;
                record.rightFaceOriImg = rightOri;
                record.rightFaceThumbnail = rightThumb;
                record.rightFaceResultImg = rightResult;
                AcneDaily.save(record);
            }

            public final boolean saveCaptureFiles(AcneCapture capture, String originPath, String thumbPath,
                                                  String resultPath) {
                File originFile = new File(originPath);
                // A folder that cannot be created fails the shot.
                if (!originFile.getParentFile().exists() && !originFile.getParentFile().mkdirs()) {
                    return false;
                }
                Bitmaps.BitmapCodec codec = Bitmaps.BitmapCodec.JPEG_90;
                codec.save(capture.getOriginal(), originFile);
                File resultFile = new File(resultPath);
                if (!resultFile.getParentFile().exists() && !resultFile.getParentFile().mkdirs()) {
                    return false;
                }
                codec.save(capture.getResult(), resultFile);
                Bitmap thumb = null;
                try {
                    // The thumbnail is cut around the first face rectangle; if that throws, the
                    // original file is deleted and the shot fails while the result file stays. The
                    // thumbnail bitmap is recycled either way.
                    thumb = AcneDaily.createThumbnail(capture.getOriginal(), (UIFaceRect) capture.getFaceRects().get(0));
                    codec.save(thumb, new File(thumbPath));
                } catch (Exception e) {
                    originFile.delete();
                    Log.errorThrowable("AcneCameraCtrl", "createThumbnail exception", e);
                    return false;
                } finally {
                    if (thumb != null) {
                        thumb.recycle();
                    }
                }
                return true;
            }
        }.execute(null).done(new PromisedTask.TaskCallback<Boolean>() {
            @Override
            public void onDone(Boolean result) {
                closeBusyIndicator();
                // A false or null result leaves the diary unsaved and opens nothing.
                if (!Boolean.TRUE.equals(result)) {
                    return;
                }
                diarySaved = true;
                // afterOnFrameUpdated is passed through to the launch unchanged; the diary button
                // passes false.
                ActivityLauncher.startSkinCareDailyFromBackTarget(activity, afterOnFrameUpdated, SkinCareDaily.Score.ALL, facingBack, brandCenterTag,
                        true);
            }

            @Override
            public void onError(int errorCode) {
                super.onError(errorCode);
                closeBusyIndicator();
            }

            public final void closeBusyIndicator() {
                busyIndicator.close();
            }
        });
    }

    public final void hideTurnArrows() {
        turnLeftArrow.setVisibility(View.GONE);
        turnRightArrow.setVisibility(View.GONE);
        turnLeftAnimation.setVisibility(View.GONE);
        turnRightAnimation.setVisibility(View.GONE);
    }

    /**
     * Adds the capture on the main thread and completes the returned future after the add; the
     * post goes through the activity-alive filter.
     */
    public final ListenableFuture<Void> addCapture(AcneCapture capture) {
        final SettableFuture<Void> future = SettableFuture.create();
        HangupListeners.ActivityHandle token = HangupListeners.activityAlive(activity);
        uiHandler.post(HangupListeners.filterRunnable(token, new Runnable() {
            @Override
            public void run() {
                captures.add(capture);
                future.set(null);
            }
        }));
        return future;
    }

    /**
     * Stops a running countdown; before the first shot the panels go back to level 0, after it
     * they are hidden.
     */
    public final void resetShotState() {
        ShotAndCountdownTimer timer = countdownTimer;
        if (timer != null) {
            timer.stop();
            countdownTimer = null;
        }
        if (hasNoCaptures()) {
            resetDetectPanels();
        } else {
            setDetectPanelsVisible(false);
        }
    }

    /**
     * Names the shot about to be taken by the captures already held: none gives auto_captured_1,
     * one gives _2, two give _3.
     */
    public final void logAutoCapture() {
        if (hasNoCaptures()) {
            YMKAcneCamEvent.createBuilder("auto_captured_1").send();
        } else if (hasOneCapture()) {
            YMKAcneCamEvent.createBuilder("auto_captured_2").send();
        } else if (hasTwoCaptures()) {
            YMKAcneCamEvent.createBuilder("auto_captured_3").send();
        }
    }

    /**
     * Logs only while the product panel is visible; a guid or routine already in the lists is not
     * logged again.
     */
    public final void logProductShow() {
        if (productPanel.getVisibility() == View.VISIBLE) {
            for (Product product : products) {
                if (!shownProducts.contains(product.getGuid())) {
                    YMKAcneDiagnosticEvent.createBuilder("product_show").setProductId(product.getGuid()).send();
                    shownProducts.add(product.getGuid());
                }
                if (!shownRoutines.contains(product.getRoutine())) {
                    YMKAcneDiagnosticEvent.createBuilder("product_routine_show").setRoutineId(product.getRoutine()).send();
                    shownRoutines.add(product.getRoutine());
                }
            }
        }
    }

    public final void cancelTipAnimation() {
        AnimatorSet animatorSet = tipAnimatorSet;
        if (animatorSet != null && animatorSet.isRunning()) {
            // Listeners are removed before cancel because cancelling an AnimatorSet still calls
            // onAnimationEnd, which would rerun the end handler's view changes.
            tipAnimatorSet.removeAllListeners();
            tipAnimatorSet.cancel();
        }
    }

    /**
     * Disabling also makes both buttons unclickable; enabling restores the enabled state only.
     */
    public final void setCameraUi(boolean enabled) {
        ViewSet views = ViewSet.ofViews(cameraBackButton, cameraFacingButton);
        if (!enabled) {
            views.setClickable(false);
        }
        views.setEnabled(enabled);
    }

    /**
     * Runs on the camera executor. The facing flips only after the old camera is closed, on a
     * background thread that then queues a new start; startCamera later corrects facingBack to the
     * facing really opened.
     */
    public final void changeCameraFacing() {
        Log.debug("AcneCameraCtrl", "changeCameraFacing");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPreviewAlpha(false);
            }
        });
        stopCamera();
        if (cameraController.getLiveCtrl() != null) {
            cameraController.getLiveCtrl().reset();
        }
        Globals.runInBackground(new Runnable() {
            @Override
            public void run() {
                facingBack = !facingBack;
                cameraTaskRunner.requestStart();
            }
        });
    }

    /**
     * Undoes showBackMenuPanel: resets the slide, hides the back arrow and rebuilds the list
     * collapsed without snapping.
     */
    public final void hideTipPanel() {
        bottomLeftContainer.setTranslationX(0.0F);
        backMenu.setVisibility(View.INVISIBLE);
        setupProductList(false);
    }

    /**
     * Lowers the panels to 0 with the background fading from 1 to 0, and hides the expanded views
     * only when the animation ends.
     */
    public final void collapseTip() {
        if (tipAnimating) {
            return;
        }
        animateTip(0, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                productPanel.setVisibility(View.GONE);
                productTitle.setVisibility(View.GONE);
                tipShortDescription.setVisibility(View.VISIBLE);
                tipDescription.setVisibility(View.GONE);
                tipBackground.setVisibility(View.GONE);
                tipAnimating = false;
                tipAnimatorSet.removeAllListeners();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                tipAnimating = true;
                acneTipPanel.findViewById(R.id.tipScrollUp).setRotation(0.0F);
                tipExpanded = false;
            }
        });
    }

    /**
     * Shows or hides the three detection panels and their labels together.
     */
    public final void setDetectPanelsVisible(boolean visible) {
        lightingPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        facePanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        inCirclePanel.setVisibility(!visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Detection runs on this class's executor and the result arrives on the main thread; nothing
     * runs until the Single is subscribed.
     */
    @SuppressLint("CheckResult")
    public final Single<Boolean> detectCaptures() {
        return Single.just(captures)
                .flatMap(list -> detectAcne(list))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(scheduler);
    }

    /**
     * Arrows follow the index: 0 shows only next, 1 both, 2 only previous.
     */
    public final void updateArrowVisibility() {
        switch (currentIndex) {
            case 0:
                previousSwitch.setVisibility(View.GONE);
                nextSwitch.setVisibility(View.VISIBLE);
                break;
            case 1:
                previousSwitch.setVisibility(View.VISIBLE);
                nextSwitch.setVisibility(View.VISIBLE);
                break;
            case 2:
                previousSwitch.setVisibility(View.VISIBLE);
                nextSwitch.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * One switch for the skin care check and all four detection flags.
     */
    public final void setCameraFeatures(boolean enabled) {
        cameraController.getLiveCtrl().setSkinCareEnabled(enabled);
        cameraController.getLiveCtrl().setDetectionFlags(enabled, enabled, enabled, enabled);
    }

    /**
     * The detail image shows the analysed result; the compare view gets the original and the after
     * image of the same shot.
     */
    public final void showCurrentImages() {
        detailImage.setImageBitmap(selectedCaptures.get(currentIndex).getResult());
        compareView.setBeforeImage(selectedCaptures.get(currentIndex).getOriginal());
        compareView.setAfterImage(selectedCaptures.get(currentIndex).getAfterImage());
    }

    /**
     * detailViewSet hides the detail views while comparing; exitCompareMode restores them.
     */
    public final void enterCompareMode() {
        YMKAcneDiagnosticEvent.createBuilder("compare").send();
        compareMode = true;
        compareView.showComparison();
        compareView.setVisibility(View.VISIBLE);
        compareButton.setActivated(true);
        detailViewSet.hide();
        compareDisclaimer.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the preview to match the current display rotation for the open camera id.
     */
    public final void updateDisplayOrientation() {
        if (camera != null) {
            int degrees = CameraIdUtils.getDisplayOrientation(display.getRotation(), cameraId);
            camera.setDisplayOrientation(degrees);
        }
    }

    /**
     * Builds the result page from the captures list; it reads indices 0 to 2, so the list must
     * hold three shots.
     */
    public final void showResult() {
        YMKAcneCamEvent.setCameraShowing(false);
        resetStopwatch();
        detailPageOpen = true;
        // Shown in the order left, front, right.
        selectedCaptures.clear();
        selectedCaptures.add(captures.get(2));
        selectedCaptures.add(captures.get(0));
        selectedCaptures.add(captures.get(1));
        // Images are set after the reorder so index 1, the front shot, shows first.
        compareView.loadBitmaps();
        showCurrentImages();
        detailImage.setVisibility(View.VISIBLE);
        compareView.setVisibility(View.INVISIBLE);
        swipeView.setVisibility(View.VISIBLE);
        updateArrowVisibility();
        cameraFacingButton.setVisibility(View.INVISIBLE);
        compareButton.setOnClickListener(compareToggleListener);
        updateScores();
        // Rebuilt on each show so compare mode hides this page's views.
        detailViewSet = ViewSet.ofViews(detailImage, scorePanel, saveToDiaryButton, acneTipPanel, swipeView,
                cameraBackButton, previousSwitch, nextSwitch);
        setDetectPanelsVisible(false);
        faceCenterRegion.setVisibility(View.GONE);
        takePhotoAutoText.setVisibility(View.GONE);
        scorePanel.setVisibility(View.VISIBLE);
        saveToDiaryButton.setVisibility(View.VISIBLE);
        LiveMakeupCtrl.setFocusing(false);
        if (compareMode) {
            enterCompareMode();
        }
    }

    /**
     * Picks the preview size from the stored benchmark prefs, applies it with NV21, a matching
     * picture size and a focus mode, and keeps it in benchmarkResult, which startCamera reads
     * afterwards.
     */
    public final PfCamera.CameraSize setupPreviewSize() {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        float benchmarkFps = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getFps();
        ToastPadding resolution = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getResolution();
        Log.debug("AcneCameraCtrl",
                "setupPreviewSize(): benchmark from = " + QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getBenchmarkDataSource());
        // A real benchmark run selects by frame rate against the 15 fps target; other sources take
        // the supported size closest to the stored resolution, without requiring an exact match.
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getBenchmarkDataSource().equals("from_benchmark")) {
            benchmarkResult = LiveMakeupBenchmark.selectFrameRateFromSizes(supportedPreviewSizes, benchmarkFps,
                    resolution.getWidth() * resolution.getHeight(), getBenchmarkFps());
        } else {
            benchmarkResult = LiveMakeupBenchmark.selectClosestPreviewFromSizes(supportedPreviewSizes, resolution.getWidth(),
                    resolution.getHeight(), prefersExactPreviewSize());
        }
        Log.debug("AcneCameraCtrl", "setupPreviewSize(): result width = " + benchmarkResult.size.getWidth()
                + ", benchmarkResult.size.height = " + benchmarkResult.size.getHeight());
        PfCamera.CameraSize previewSize = benchmarkResult.size;
        cameraController.getLiveCtrl().getFilter().setFrameSize(previewSize.width, previewSize.height);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        sendBenchmarkInfo(benchmarkResult);
        // The picture size is set only when a supported picture size equals the preview size.
        for (Camera.Size pictureSize : parameters.getSupportedPictureSizes()) {
            if (pictureSize.width == previewSize.width && pictureSize.height == previewSize.height) {
                parameters.setPictureSize(previewSize.width, previewSize.height);
            }
        }
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        // AUTO focus wins over continuous picture focus when both are supported.
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        cameraController.getLiveCtrl().setPreviewSize(camera.new Size(previewSize.width, previewSize.height));
        PfCamera.CameraSize resultSize = benchmarkResult.size;
        // 640x480 or a negative frame rate marks the preview as low resolution for the performance
        // hint.
        useLowResPreview = resultSize.width == 640 && resultSize.height == 480 || benchmarkResult.frameRate < 0.0F;
        return previewSize;
    }

    public final void exitCompareMode() {
        compareMode = false;
        compareView.hideComparison();
        compareView.setVisibility(View.INVISIBLE);
        compareButton.setActivated(false);
        detailViewSet.restore();
        updateArrowVisibility();
        compareDisclaimer.setVisibility(View.GONE);
    }

    /**
     * OK sends the user back to the camera page and restarts the stopwatch.
     */
    public final void showAnalysisWarning() {
        new AlertDialog.Builder(activity).defaultStyle()
                .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leaveDetailPage();
                        resetStopwatch();
                    }
                })
                .setMessage(R.string.skin_care_analysis_status_warning)
                .show();
    }

    /**
     * The front shot's original sits behind the spinner while the analysis runs.
     */
    public final void showAnalyzing() {
        backgroundPhoto.setImageBitmap(captures.get(0).getOriginal());
        loadingCircleView.start();
        loadingView.setVisibility(View.VISIBLE);
        analyzingView.setVisibility(View.VISIBLE);
    }

    /**
     * Shown when the device is low performance or force is set, unless the user ticked the opt-out
     * earlier; the atomic flag keeps a second call from opening a second dialog.
     */
    public final synchronized void showPerformanceHint(boolean force) {
        boolean hintShown = PreferenceHelper.getBoolean("HAS_SHOWN_LIVE_MAKEUP_PERFORMANCE_HINT", false);
        if ((CameraFeatureFlags.isLowPerformance() || force) && !hintShown) {
            if (performanceHintShown.getAndSet(true)) {
                return;
            }
            new AlertDialog.Builder(activity).checkBoxStyle()
                    .setMessage(R.string.camera_live_makeup_warning_message)
                    .setCheckBoxText(R.string.Message_Dialog_Do_not_ask_me_agian)
                    .setPositiveButton(R.string.dialog_Ok, new AlertDialog.OnCheckedClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean checked) {
                            if (checked) {
                                PreferenceHelper.setBoolean("HAS_SHOWN_LIVE_MAKEUP_PERFORMANCE_HINT", true);
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Sets neutral pitch and rate and the app locale once the speech engine is up; an unsupported
     * language is only logged.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setPitch(1.0F);
            tts.setSpeechRate(1.0F);
            int result = tts.setLanguage(LocaleUtils2.getLocale());
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.warn("TTS", "This Language is not supported");
            }
        } else {
            Log.warn("TTS", "Initilization Failed!");
        }
    }

    /**
     * Shows the tutorial once; skin care checks stay off until it is dismissed.
     */
    public final void checkDeviceSupport() {
        // The checks stay off while the tutorial shows; dismissing it turns them on and stores
        // that it was seen, which also lets speak talk from then on.
        if (!PreferenceHelper.hasShownAcneTutorial()) {
            setCameraFeatures(false);
            Dialog dialog = new AcneTutorialDialog(activity);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    setCameraFeatures(true);
                    PreferenceHelper.setAcneTutorialShown(true);
                }
            });
        } else {
            setCameraFeatures(true);
        }
    }

    /**
     * GEA is the rounded mean; pimples and blackheads take the larger of the front count and the
     * sum of both sides. Front 4 pimples with sides 2 and 3 gives max(4, 5) = 5.
     */
    public final AcneScore computeAverageScore() {
        int size = captures.size();
        int gea = 0;
        int frontPimples = 0;
        int sidePimples = 0;
        int frontBlackheads = 0;
        int sideBlackheads = 0;
        for (int i = 0; i < size; i++) {
            AcneScore score = captures.get(i).getScore();
            gea += score.getGea();
            if (i == 0) {
                frontPimples = score.getPimples();
                frontBlackheads = score.getBlackheads();
            } else {
                sidePimples += score.getPimples();
                sideBlackheads += score.getBlackheads();
            }
        }
        int averageGea = Math.round((float) gea / size);
        int pimples = Math.max(frontPimples, sidePimples);
        int blackheads = Math.max(frontBlackheads, sideBlackheads);
        // The last constructor argument is 0, so this score carries no pigmented mark count.
        return new AcneScore(averageGea, blackheads, pimples, 0);
    }

    /**
     * Moves the tip panel, score panel and save button together for 500 ms and fades the
     * background: alpha goes 0 to 1 when raising from collapsed, stays 1 when raising while
     * expanded, and goes 1 to 0 when lowering to 0.
     */
    public final void animateTip(int translationY, Animator.AnimatorListener listener) {
        View panel = acneTipPanel;
        float target = translationY;
        ObjectAnimator panelAnimator = ObjectAnimator.ofFloat(panel, "translationY", panel.getTranslationY(), target);
        ObjectAnimator scoreAnimator = ObjectAnimator.ofFloat(scorePanel, "translationY",
                scorePanel.getTranslationY(), target);
        ObjectAnimator saveAnimator = ObjectAnimator.ofFloat(saveToDiaryButton, "translationY",
                saveToDiaryButton.getTranslationY(), target);
        ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(tipBackground, "alpha",
                translationY != 0 && !tipExpanded ? 0.0F : 1.0F, translationY != 0 ? 1.0F : 0.0F);
        (tipAnimatorSet = new AnimatorSet()).addListener(listener);
        // tipAnimatorSet is replaced on each call, so cancelTipAnimation reaches only the latest
        // set.
        tipAnimatorSet.playTogether(panelAnimator, scoreAnimator, saveAnimator, backgroundAnimator);
        tipAnimatorSet.setDuration(500L);
        tipAnimatorSet.start();
    }

    /**
     * On the result page back returns to the camera; on the camera page the back listener handles
     * it.
     */
    public final void handleBackPressed() {
        if (detailPageOpen) {
            resetStopwatch();
            leaveDetailPage();
            YMKAcneCamEvent.createBuilder("show").send();
            YMKAcneDiagnosticEvent.createBuilder("back").send();
        } else if (backListener != null) {
            YMKAcneCamEvent.createBuilder("back").send();
            backListener.onBack();
            YMKAcneCamEvent.setCameraShowing(false);
        }
    }

    /**
     * Silent for empty text, a repeat of the last spoken text, while the engine is speaking, or
     * before the tutorial was seen. QUEUE_FLUSH drops anything still queued.
     */
    public final void speak(String text) {
        if (!TextUtils.isEmpty(text) && !lastSpokenText.equalsIgnoreCase(text) && !tts.isSpeaking()
                && PreferenceHelper.hasShownAcneTutorial()) {
            lastSpokenText = text;
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * The loading view goes as soon as the result is in; the analyzing view and its photo wait
     * until the survey is also answered.
     */
    public final void hideLoadingViews() {
        if (detailLoaded) {
            loadingView.setVisibility(View.GONE);
            if (surveyCompleted) {
                analyzingView.setVisibility(View.GONE);
                backgroundPhoto.setImageBitmap(null);
            }
        }
    }

    /**
     * A surface created while paused or on the result page is ignored and leaves surfaceCreated
     * false; onResume and leaveDetailPage set the flags that let a later one start the camera.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.debug("AcneCameraCtrl", "surfaceCreated");
        if (surfaceReady.get() && resumed.get() && !detailPageOpen) {
            surfaceCreated.set(true);
            cameraTaskRunner.requestStart();
        }
    }

    /**
     * Clearing surfaceCreated makes startCamera open nothing until a new surface exists.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.debug("AcneCameraCtrl", "surfaceDestroyed");
        surfaceCreated.set(false);
        cameraTaskRunner.requestStop();
        setPreviewAlpha(false);
    }

    /**
     * Runs after the first drawn frame; checks are turned on here only when the tutorial was seen,
     * so a showing tutorial keeps them off.
     */
    public final void configureFocus() {
        cameraController.getLiveCtrl().setAnalysisLevel(65);
        if (PreferenceHelper.hasShownAcneTutorial()) {
            setCameraFeatures(true);
        }
    }

    /**
     * Synchronized with stopCamera so opening and closing do not interleave. Opens only when no
     * camera is open and the surface, ready and resumed flags are set; with a camera already open
     * it just re-enables the buttons.
     */
    public final synchronized void startCamera() {
        boolean ready = surfaceCreated.get() && surfaceReady.get() && resumed.get();
        Camera current = camera;
        if (current == null && ready) {
            Log.debug("AcneCameraCtrl", "startCamera");
            try {
                // The id follows the requested facing; an open failure is treated as a missing
                // permission, with a warning toast and a back press and nothing else set up.
                int id = cameraId = CameraIdUtils.getCameraId(facingBack ? 0 : 1);
                try {
                    camera = Camera.open(id);
                } catch (Exception e) {
                    uiHandler.post(() -> showCameraPermissionWarning());
                    handleBackPressed();
                    return;
                }
                cameraAccessFlag.set(false);
                // setupPreviewSize fills benchmarkResult, whose size the preview callback below
                // takes as its frame size.
                checkPreviewAspect(setupPreviewSize());
                facingBack = CameraIdUtils.getFacing(cameraId) == 0;
                Log.debug("FacingBack", String.valueOf(facingBack));
                Camera.Parameters parameters = camera.getParameters();
                updateDisplayOrientation();
                // Continuous focus, when the demo config enables it, replaces the focus mode set
                // in setupPreviewSize; on the back camera the focus movement callback toggles
                // LiveMakeupCtrl's focusing flag.
                if (LiveDemoConfigHelper.getInstance().isContinuousFocusEnabled()) {
                    if (CameraIdUtils.supportsContinuousFocus(parameters)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        if (facingBack) {
                            camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
                                @Override
                                public void onAutoFocusMoving(boolean start, Camera movingCamera) {
                                    Log.debug("onAutoFocusMoving", String.valueOf(start));
                                    if (start) {
                                        LiveMakeupCtrl.setFocusing(true);
                                    } else {
                                        LiveMakeupCtrl.setFocusing(false);
                                    }
                                }
                            });
                        }
                    } else if (CameraIdUtils.supportsAutoFocus(parameters)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                }
                camera.setParameters(parameters);
                PfCamera.CameraSize previewSize = benchmarkResult.size;
                final int previewWidth = previewSize.width;
                final int previewHeight = previewSize.height;
                camera.setPreviewCallback(new Camera.PreviewCallback() {
                    // Per-open frame state: firstFrame drives the one-time setup, lastWidth and
                    // lastHeight detect a change in the cropped size.
                    public boolean firstFrame = true;
                    public final EffectData profiler = EffectData.create(TestConfigHelper.getInstance().isDebugMode(),
                            "cropNV21");
                    public int lastWidth = previewWidth;
                    public int lastHeight = previewHeight;
                    // Queued on the GPU draw queue for each frame after the first, so frameSubject
                    // fires as frames are drawn.
                    public final Runnable frameRunnable = new Runnable() {
                        @Override
                        public void run() {
                            frameSubject.onNext(this);
                        }
                    };

                    // Works out the rotation between sensor and display, then crops the NV21
                    // buffer so its aspect matches the renderer output; if the camera info cannot
                    // be read the frame goes on uncropped.
                    public final LiveMakeupCtrl.FrameData buildFrame(byte[] rawData, int frameWidth, int frameHeight,
                                                                     int outputWidth, int outputHeight) {
                        LiveMakeupCtrl.FrameData frame = new LiveMakeupCtrl.FrameData();
                        frame.data = rawData;
                        frame.width = frameWidth;
                        frame.height = frameHeight;
                        frame.firstFrame = firstFrame;
                        Camera.CameraInfo info;
                        try {
                            info = CameraIdUtils.getCameraInfo(cameraId);
                        } catch (Exception e) {
                            Log.errorThrowable("AcneCameraCtrl", "onApplyOnPreview", e);
                            return frame;
                        }
                        int deg = 0;
                        switch (display.getRotation()) {
                            case Surface.ROTATION_90:
                                deg = 90;
                                break;
                            case Surface.ROTATION_180:
                                deg = 180;
                                break;
                            case Surface.ROTATION_270:
                                deg = 270;
                                break;
                        }
                        // Front camera: (360 - (orientation + deg) % 360) % 360, back:
                        // (orientation - deg + 360) % 360. A front sensor at 270 with the display
                        // at 0 gives 90; a back sensor at 90 with the display at 90 gives 0.
                        int result;
                        if (!facingBack) {
                            result = (360 - (info.orientation + deg) % 360) % 360;
                        } else {
                            result = (info.orientation - deg + 360) % 360;
                        }
                        Rotation rotation;
                        switch (result) {
                            case 90:
                                rotation = Rotation.ROTATION_90;
                                break;
                            case 180:
                                rotation = Rotation.ROTATION_180;
                                break;
                            case 270:
                                rotation = Rotation.ROTATION_270;
                                break;
                            default:
                                rotation = Rotation.NORMAL;
                                break;
                        }
                        // For 0 or 180 degrees the output's width and height are swapped, so both
                        // aspects are compared in the frame's own orientation.
                        if (rotation != Rotation.ROTATION_270 && rotation != Rotation.ROTATION_90) {
                            int tmp = outputHeight;
                            outputHeight = outputWidth;
                            outputWidth = tmp;
                        }
                        // Compares frame height/width with output width/height. A 1280x720 frame
                        // gives 0.5625 and a 1080x1920 output at 90 degrees also 0.5625, so
                        // nothing is cropped; on a mismatch the frame takes the crop rectangle's
                        // size.
                        float frameAspectRatio = (float) frameHeight / frameWidth;
                        float outputAspectRatio = (float) outputWidth / outputHeight;
                        if (frameAspectRatio != outputAspectRatio) {
                            Rect cropRect = MakeupCamBaseCtrl.computeCropRect(frameWidth, frameHeight,
                                    frameAspectRatio, outputAspectRatio);
                            EffectData.Section section = profiler.start();
                            CameraIdUtils.cropNv21(rawData, frameWidth, frameHeight, cropRect);
                            section.close();
                            frame.data = rawData;
                            frame.width = cropRect.width();
                            frame.height = cropRect.height();
                        }
                        return frame;
                    }

                    // Drops null buffers; a frame that fails to build is logged with every size
                    // involved and dropped.
                    @Override
                    public void onPreviewFrame(byte[] data, Camera previewCamera) {
                        if (data == null) {
                            return;
                        }
                        try {
                            // The first frame hooks up the fps listener and schedules the skin
                            // care callback; later frames signal frameSubject through the draw
                            // queue.
                            if (firstFrame) {
                                previewView.setRenderFrameRateListener(frameRateListener);
                                uiHandler.postDelayed(postPreviewRunnable, 1000L);
                            } else {
                                cameraController.getCameraView().getGPUImage().runOnDraw(frameRunnable);
                            }
                            int outputWidth = previewView.getGPUImage().getRenderer().getOutputWidth();
                            int outputHeight = previewView.getGPUImage().getRenderer().getOutputHeight();
                            LiveMakeupCtrl.FrameData frame;
                            try {
                                frame = buildFrame(data, previewWidth, previewHeight, outputWidth, outputHeight);
                            } catch (ArrayIndexOutOfBoundsException e) {
                                Camera.Size cameraSize = previewCamera.getParameters().getPreviewSize();
                                Log.errorThrowable("AcneCameraCtrl",
                                        String.format(Locale.US,
                                                "data.length=%d, previewW=%d, previewH=%d, frameW=%d, frameH=%d, cameraW=%d, cameraH=%d",
                                                data.length, previewWidth, previewHeight, outputWidth, outputHeight,
                                                cameraSize.width, cameraSize.height), e);
                                return;
                            }
                            // A change in the cropped size updates the live controller's preview
                            // size and the filter's frame size before the frame is processed.
                            if (frame.width != lastWidth || frame.height != lastHeight) {
                                lastWidth = frame.width;
                                lastHeight = frame.height;
                                if (camera != null) {
                                    cameraController.getLiveCtrl()
                                            .setPreviewSize(camera.new Size(lastWidth, lastHeight));
                                }
                                cameraController.getLiveCtrl().getFilter().setFrameSize(lastWidth, lastHeight);
                            }
                            cameraController.getLiveCtrl().processFrame(frame);
                        } finally {
                            // Cleared even when the frame is dropped, so the first-frame setup
                            // runs once per camera open.
                            firstFrame = false;
                        }
                    }
                });
                cameraController.getLiveCtrl().attachCamera(camera, cameraId);
                setupRendererPreview();
                // Work queued for the next open runs now and is cleared.
                pendingRunnable.run();
                pendingRunnable = Runnables.doNothing();
            } catch (Exception e) {
                Log.errorThrowable("AcneCameraCtrl", "startCamera", e);
                Camera opened = camera;
                if (opened != null) {
                    opened.release();
                    camera = null;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showRes(R.string.launcherNoCameraAvailable);
                        handleBackPressed();
                    }
                });
            }
            return;
        }
        if (current != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setCameraUi(true);
                }
            });
        }
    }

    /**
     * A panel that has not been built yet is skipped.
     */
    public final void resetDetectPanels() {
        DetectStatusPanel panel = lightingPanel;
        if (panel != null) {
            panel.setLevel(0);
        }
        DetectStatusPanel face = facePanel;
        if (face != null) {
            face.setLevel(0);
        }
        DetectStatusPanel inCircle = inCirclePanel;
        if (inCircle != null) {
            inCircle.setLevel(0);
        }
    }

    /**
     * reversed shows the right arrow and loops the right folder's frames at 200 ms each; otherwise
     * the left ones.
     */
    public final void setTurnArrows(boolean reversed) {
        turnLeftArrow.setVisibility(reversed ? View.GONE : View.VISIBLE);
        turnRightArrow.setVisibility(reversed ? View.VISIBLE : View.GONE);
        turnLeftAnimation.setVisibility(reversed ? View.GONE : View.VISIBLE);
        turnRightAnimation.setVisibility(reversed ? View.VISIBLE : View.GONE);
        playAnimation(reversed ? turnRightAnimation : turnLeftAnimation, reversed ? RIGHT_IMAGE_DIR : LEFT_IMAGE_DIR,
                false, 200);
    }

    /**
     * Builds a new adapter on each call, so an earlier selection is dropped; snapping applies only
     * to the expanded list.
     */
    public final void setupProductList(boolean expanded) {
        productAdapter = new ProductMenuAdapter(activity, products, expanded, SkinCareDaily.Score.ACNE,
                productActionListener, findStoreListener);
        productRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        productRecycler.setAdapter(productAdapter);
        if (expanded) {
            snapHelper.attachTo(productRecycler);
        } else {
            snapHelper.attachTo(null);
        }
    }

    public final void bindTipViews() {
        (gradeTip = findViewOf(R.id.gradeTip)).setOnClickListener(viewThrottler.throttleClick(gradeClickListener));
        (acneTipPanel = findViewOf(R.id.acneTipPanel)).setOnTouchListener(tipTouchListener);
        // An upward fling expands the tip when products exist and a downward one collapses it; a
        // tap toggles, and expands even without products.
        tipGestureDetector = new GestureDetector(acneTipPanel.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!tipExpanded && velocityY < 0.0F && !CollectionUtils.isEmpty(products)) {
                    expandTip();
                } else if (tipExpanded && velocityY > 0.0F) {
                    collapseTip();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tipExpanded) {
                    collapseTip();
                } else {
                    expandTip();
                }
                return true;
            }
        });
        tipShortDescription = acneTipPanel.findViewById(R.id.tipShortDescription);
        (tipDescription = acneTipPanel.findViewById(R.id.tipDescription)).addOnLayoutChangeListener(layoutChangeListener);
        (tipBackground = findViewOf(R.id.tipBackground)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseTip();
            }
        });
        (productTitle = findViewOf(R.id.productTitle)).setOnTouchListener(consumeTouchListener);
        (productPanel = findViewOf(R.id.productPanel)).setOnTouchListener(consumeTouchListener);
        productRecycler = findViewOf(R.id.productGridView);
        brandIcon = productPanel.findViewById(R.id.brandIcon);
        (backMenu = productPanel.findViewById(R.id.backMenu))
                .setOnClickListener(viewThrottler.throttleClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideTipPanel();
                    }
                }));
        (bottomLeftContainer = productPanel.findViewById(R.id.bottomLeftContainer))
                .findViewById(R.id.brandBorder)
                .setBackgroundResource(R.drawable.unit_skincare_acne_border);
        bottomLeftContainer.findViewById(R.id.brandIndicator).setVisibility(View.GONE);
    }

    /**
     * Synchronized with startCamera. Removes the fps listener and sends -1 to the debug fps text,
     * then stops the preview, detaches and releases; failures in stop or release are logged and
     * the reference is still cleared.
     */
    public synchronized void stopCamera() {
        if (camera == null) {
            return;
        }
        Log.debug("AcneCameraCtrl", "stopCamera");
        previewView.setRenderFrameRateListener(null);
        setFrameRate(-1.0F);
        try {
            camera.stopPreview();
        } catch (Exception e) {
            Log.errorThrowable("AcneCameraCtrl", "stopCamera", e);
        }
        cameraController.getLiveCtrl().detachCamera();
        try {
            camera.release();
        } catch (Exception e) {
            Log.errorThrowable("AcneCameraCtrl", "stopCamera", e);
        }
        camera = null;
    }

    /**
     * Looks up and wires the views; analysisHelper must already exist, since the focus overlay
     * built here takes it.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        uiFocusAreaView = findViewOf(R.id.focusAreaView);
        cameraFacingButton = findViewOf(R.id.cameraFacingButton);
        cameraBackButton = findViewOf(R.id.cameraBackButton);
        compareButton = findViewOf(R.id.compareButton);
        cameraOverlay = new FocusCtrl(analysisHelper, uiFocusAreaView);
        faceCenterWarningText = findViewOf(R.id.faceCenterWaringText);
        lightingPanel = new DetectStatusPanel(R.id.detectLightingPanel, R.id.detectLighting);
        facePanel = new DetectStatusPanel(R.id.detectFacePanel, R.id.detectFace);
        inCirclePanel = new DetectStatusPanel(R.id.detectFaceInCirclePanel, R.id.detectFaceInCircle);
        detailImage = findViewOf(R.id.detail_image);
        compareView = findViewOf(R.id.compareView);
        (swipeView = findViewOf(R.id.swipeView)).setOnTouchListener((view, event) -> onSwipeTouch(view, event));
        if (TestConfigHelper.getInstance().isDebugMode()) {
            findViewOf(R.id.debugInfoContainer).setVisibility(View.VISIBLE);
        }
        analyzingView = findViewOf(R.id.analyzingView);
        loadingView = findViewOf(R.id.loadingView);
        loadingCircleView = findViewOf(R.id.loadingCircle);
        backgroundPhoto = findViewOf(R.id.backgroundPhoto);
        (barrierView = findViewOf(R.id.barrier_view))
                .setOnBarrierTouchListener((view, event, touched) -> onBarrierTouch(view, event, touched));
        faceCenterRegion = findViewOf(R.id.faceCenterRegion);
        takePhotoAutoText = findViewOf(R.id.takePhotoAutoText);
        scorePanel = findViewOf(R.id.scorePanel);
        // The longest label is laid out once to measure a text size that fits; each score row then
        // takes that size so the rows match.
        setLongestGradeText(gradeTextSample = findViewOf(R.id.gradeTextSample));
        gradeTextSample.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                gradeTextSample.removeOnLayoutChangeListener(this);
                float clippedTextSize = gradeTextSample.getTextSize();
                for (AcneDaily.ScoreViewHolder holder : acneScoreViews) {
                    holder.setTextSize(clippedTextSize);
                }
            }
        });
        // Holder 0 gets the true flag, and its view also opens the grade dialog.
        for (int i = 0; i < acneScoreViews.length; i++) {
            acneScoreViews[i] = new AcneDaily.ScoreViewHolder(findViewOf(skinCareIconIds[i]), i == 0);
        }
        acneScoreViews[AcneDaily.Score.GEA.ordinal()].getView()
                .setOnClickListener(viewThrottler.throttleClick(gradeClickListener));
        bindTipViews();
        previousSwitch = findViewOf(R.id.switchPrevious);
        nextSwitch = findViewOf(R.id.switchNext);
        previousSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousCapture();
            }
        });
        nextSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextCapture();
            }
        });
        (saveToDiaryButton = findViewOf(R.id.saveTodiary)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A saved diary opens directly, passing false for afterOnFrameUpdated; otherwise
                // the save runs first.
                if (diarySaved) {
                    ActivityLauncher.startSkinCareDailyFromBackTarget(activity, false, SkinCareDaily.Score.ALL, facingBack, brandCenterTag, true);
                } else {
                    YMKAcneDiagnosticEvent.createBuilder("save_to_diary").send();
                    saveRecord(false);
                }
            }
        });
        turnLeftArrow = findViewOf(R.id.turnLeftArrow);
        turnRightArrow = findViewOf(R.id.turnRightArrow);
        turnLeftAnimation = findViewOf(R.id.turnLeftAnimation);
        turnRightAnimation = findViewOf(R.id.turnRightAnimation);
        countdownText = findViewOf(R.id.countdownTextView);
        takePhotoText = findViewOf(R.id.takePhotoText);
        compareDisclaimer = findViewOf(R.id.compareDisclaimerText);
    }

    public final void showNextCapture() {
        // The index moves forward and is clamped to the last shot when it runs past the end;
        // scores and images change only on a real move.
        if (++currentIndex < selectedCaptures.size()) {
            updateScores();
            showCurrentImages();
        } else {
            currentIndex = selectedCaptures.size() - 1;
        }
        updateArrowVisibility();
    }

    public final void setupListeners() {
        YMKAcneCamEvent.setCameraShowing(true);
        previewView.setKeepScreenOn(true);
        // This class receives the surface callbacks that gate the camera start.
        previewView.getHolder().addCallback(this);
        cameraFacingButton.setOnClickListener(viewThrottler.throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LiveMakeupCtrl.isClickAllowed(false, true)) {
                    setCameraUi(false);
                    cameraTaskRunner.requestFacingChange();
                    // After one or two shots the turn arrows are redrawn while facingBack still
                    // holds the facing being left, since the switch runs later on the camera
                    // executor. One shot on the front camera gives true != false, the right arrow.
                    if (hasOneCapture() || hasTwoCaptures()) {
                        setTurnArrows(hasOneCapture() != facingBack);
                    }
                    YMKAcneCamEvent.createBuilder("change_camera").send();
                }
            }
        }));
        cameraBackButton.setOnClickListener(viewThrottler.throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LiveMakeupCtrl.isClickAllowed(false, true)) {
                    handleBackPressed();
                }
            }
        }));
        // Readings are ignored with no camera, an unknown orientation, or while cameraAccessFlag
        // is set.
        orientationListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (camera != null && degrees != ORIENTATION_UNKNOWN && !cameraAccessFlag.get()) {
                    // Rounds to the nearest quarter turn: 80 degrees gives 125 / 90 = 1, and 350
                    // gives 395 % 360 = 35, then 0.
                    int newOrientation = (degrees + 45) % 360 / 90;
                    if (newOrientation == AcneCameraCtrl.this.orientation) {
                        return;
                    }
                    AcneCameraCtrl.this.orientation = newOrientation;
                    boolean landscape = AcneCameraCtrl.this.orientation == 1 || AcneCameraCtrl.this.orientation == 3;
                    // Warns once on entering landscape; returning to portrait clears
                    // landscapeWarned without a message and lets onSkinCareChecked run its checks
                    // again.
                    if (landscape != landscapeWarned.get()) {
                        landscapeWarned.set(landscape);
                        if (landscape) {
                            speak(ResourceUtils.getString(R.string.skin_care_landscape_warning));
                            faceCenterWarningText.setText(ResourceUtils.getString(R.string.skin_care_landscape_warning));
                        }
                    }
                }
            }
        };
    }

    /**
     * Moves back and is clamped at 0; scores and images change only on a real move.
     */
    public final void showPreviousCapture() {
        if (--currentIndex >= 0) {
            updateScores();
            showCurrentImages();
        } else {
            currentIndex = 0;
        }
        updateArrowVisibility();
    }

    /**
     * Plays sound 2 and runs captureFrames on the live controller's executor; the returned future
     * follows the capture's future.
     */
    public final ListenableFuture<Void> analyze() {
        analysisHelper.play(2);
        final SettableFuture<Void> future = SettableFuture.create();
        getLiveCamCtrl().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                future.setFuture(captureFrames());
            }
        });
        return future;
    }

    /**
     * Each touch on the swipe view goes to the fling detector and is consumed.
     */
    private boolean onSwipeTouch(View view, MotionEvent event) {
        swipeDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Consumes each touch on the barrier view.
     */
    public static boolean onBarrierTouch(View view, MotionEvent event, boolean touched) {
        return true;
    }

    public static void showCameraPermissionWarning() {
        ToastUtils.showRes(R.string.camera_permission_warning_message);
    }

    public final boolean hasTwoCaptures() {
        return captures.size() == 2;
    }

    public final boolean hasOneCapture() {
        return captures.size() == 1;
    }

    /**
     * Compares the saved region code with "US", ignoring case.
     */
    public final boolean isUsRegion() {
        return LocaleHelper.getSavedRegion().equalsIgnoreCase("US");
    }

    /**
     * Posted to the main thread and skipped once the activity is gone; widePreview is set when
     * width / height lies strictly between 1.6777778 and 1.8777778, that is 16:9 plus or minus
     * 0.1.
     */
    public final void checkPreviewAspect(@NonNull final PfCamera.CameraSize size) {
        uiHandler.post(HangupListeners.filterRunnable(HangupListeners.activityAlive(activity), new Runnable() {
            @Override
            public void run() {
                // Roughly 16:9
                Range<Float> range = Range.open(1.6777778F, 1.8777778F);
                // 1920x1080 gives 1.778, inside the range; 1280x960 gives 1.333, outside.
                float ratio = (float) size.width / size.height;
                widePreview = range.contains(ratio);
            }
        }));
    }

    /**
     * Flash requests are ignored.
     */
    @Override
    public void setFlashEnabled(boolean enabled) {}

    /**
     * Called with each check result and face angle; handling is posted to the main thread, which
     * updates the panels, decides whether the pose passes, shows and speaks a hint, and starts or
     * stops the countdown.
     */
    @Override
    public void onSkinCareChecked(final SkinCare.SkinCareCheckResult result, final float angle) {
        uiHandler.post(new Runnable() {
            public final void updateDetectPanels() {
                // Panels show only before the first shot and while no countdown runs; otherwise
                // they are hidden.
                if (!hasTwoCaptures() && !hasOneCapture() && !isDetectionPaused()) {
                    setDetectPanelsVisible(true);
                    boolean undetected = false;
                    int lightingLevel;
                    // Lighting 0 is undetected, 2 OK, 3 good, anything else not good; frontal 0 is
                    // undetected, 2 good, else not good; area 3 is good, else not good. Any
                    // undetected value zeroes all three panels.
                    switch (result.m_lighting_quality) {
                        case 0:
                            lightingLevel = 0;
                            undetected = true;
                            break;
                        case 2:
                            lightingLevel = 2;
                            break;
                        case 3:
                            lightingLevel = 3;
                            break;
                        default:
                            lightingLevel = 1;
                            break;
                    }
                    int frontalLevel;
                    switch (result.m_face_frontal_quality) {
                        case 0:
                            frontalLevel = 0;
                            undetected = true;
                            break;
                        case 2:
                            frontalLevel = 3;
                            break;
                        default:
                            frontalLevel = 1;
                            break;
                    }
                    int areaLevel = result.m_face_area_quality == 3 ? 3 : 1;
                    lightingPanel.setLevel(undetected ? 0 : lightingLevel);
                    facePanel.setLevel(undetected ? 0 : frontalLevel);
                    inCirclePanel.setLevel(undetected ? 0 : areaLevel);
                    return;
                }
                setDetectPanelsVisible(false);
            }

            @Override
            public void run() {
                // In landscape nothing is evaluated and the panels are zeroed.
                if (!landscapeWarned.get()) {
                    updateDetectPanels();
                    // Area quality 3 and a non-zero naked eye quality are required for every shot;
                    // frontal and lighting quality only block the first shot.
                    boolean passed = (result.m_face_frontal_quality != 0 || hasOneCapture() || hasTwoCaptures())
                            && result.m_face_area_quality == 3
                            && (result.m_lighting_quality != 0 || hasOneCapture() || hasTwoCaptures())
                            && result.m_naked_eye_quality != 0;
                    // Front shot needs a straight face; side shots need the head turned.
                    if (hasNoCaptures()) {
                        // The front shot needs the angle strictly between -10 and 10. With one
                        // shot, the front camera needs below -20 and the back camera above 20;
                        // with two shots it is the other way round.
                        passed = passed && angle < 10.0F && angle > -10.0F;
                    } else if (hasTwoCaptures()) {
                        passed = passed && (facingBack ? angle < -20.0F : angle > 20.0F);
                    } else if (hasOneCapture()) {
                        passed = passed && (facingBack ? angle > 20.0F : angle < -20.0F);
                    }
                    String warningText = "";
                    String spokenText;
                    if (hasNoCaptures()) {
                        String areaWarning;
                        if (!result.m_is_face_detected) {
                            areaWarning = getString(R.string.skin_care_keep_your_face_inside_the_circle);
                        } else {
                            int areaQuality = result.m_face_area_quality;
                            areaWarning = areaQuality == 1
                                    ? getString(R.string.skin_care_too_far_away)
                                    : areaQuality == 2
                                    ? getString(R.string.skin_care_keep_your_face_inside_the_circle)
                                    : "";
                        }
                        // First-shot warning priority: poor lighting, then a non-frontal face,
                        // then the area warning. It is shown but not spoken, since spokenText
                        // stays empty.
                        String frontalWarning = result.m_face_frontal_quality == 1
                                ? getString(R.string.skin_care_frontal_face_warning)
                                : areaWarning;
                        warningText = result.m_lighting_quality == 1
                                ? getString(R.string.skin_care_light_warning)
                                : frontalWarning;
                        spokenText = "";
                    } else if (hasTwoCaptures() || hasOneCapture()) {
                        // For the side shots a missing face and a distant face outrank the turn
                        // hint; a passing pose clears both texts.
                        if (!result.m_is_face_detected) {
                            warningText = getString(R.string.skin_care_keep_your_face_inside_the_circle);
                            spokenText = getString(R.string.acne_your_face_cannot_be_detected);
                        } else if (result.m_face_area_quality == 1) {
                            warningText = getString(R.string.skin_care_too_far_away);
                            spokenText = getString(R.string.acne_please_come_closer);
                        } else if (!passed) {
                            if (hasOneCapture()) {
                                warningText = getString(R.string.turn_left_and_hold_still);
                                spokenText = getString(R.string.turn_left_and_hold_still);
                            } else if (hasTwoCaptures()) {
                                warningText = getString(R.string.turn_right_and_hold_still);
                                spokenText = getString(R.string.turn_right_and_hold_still);
                            } else {
                                spokenText = "";
                            }
                        } else {
                            spokenText = "";
                        }
                    } else {
                        spokenText = "";
                    }
                    // A failing check during a countdown stops it; a later passing check starts a
                    // fresh one.
                    if (!passed && countdownTimer != null) {
                        countdownTimer.stop();
                        countdownTimer = null;
                    }
                    // A countdown starts from 3 only for a passing pose with no warning, no
                    // running countdown, the page resumed, the camera page shown and fewer than
                    // three shots.
                    if (TextUtils.isEmpty(warningText) && countdownTimer == null && !paused && !detailPageOpen
                            && captures.size() < 3 && passed) {
                        countdownTimer = new ShotAndCountdownTimer();
                        countdownTimer.start(3);
                    }
                    speak(spokenText);
                    faceCenterWarningText.setText(warningText);
                } else {
                    resetDetectPanels();
                }
            }

            public final String getString(@StringRes int resId) {
                return Globals.getAppContext().getString(resId);
            }
        });
    }

    /**
     * Runs on the view's draw queue: sets up the live filter each time and installs the output
     * group only when the view is not already using it.
     */
    public final void applyFilterOnPreview() {
        cameraController.queueOnView(new Runnable() {
            @Override
            public void run() {
                Log.debug("AcneCameraCtrl", "applyOnPreview");
                CLMakeupLiveFilter filter = cameraController.getLiveCtrl().getFilter();
                if (LiveDemoConfigHelper.getInstance().hasCustomStrength()) {
                    filter.setStrength(LiveDemoConfigHelper.getInstance().getCustomStrength());
                }
                cameraController.getLiveCtrl().initFilter();
                cameraController.getLiveCtrl().setIntensity(50);
                cameraController.getLiveCtrl().setCameraSettingFilter(usePreviewBenchmark);
                cameraController.getLiveCtrl().setCameraSettingFaceMetering(useGpuBenchmark);
                if (outputFilter != null && outputFilter == previewView.getFilter()) {
                    return;
                }
                outputFilter = new FilterGroup() {
                    @Override
                    public void onOutputSizeChanged(int width, int height) {
                        Log.debug("AcneCameraCtrl", "onOutputSizeChanged width " + width + " height " + height);
                        super.onOutputSizeChanged(width, height);
                        // Captures are allowed once the output has a positive width and height; a
                        // zero size marks the renderer not ready again.
                        cameraReady = width > 0 && height > 0;
                    }
                };
                outputFilter.addFilter(filter);
                previewView.setFilter(outputFilter);
            }
        });
    }

    /**
     * Alpha, not visibility, hides the preview, so the surface is kept.
     */
    public final void setPreviewAlpha(boolean visible) {
        previewView.setAlpha(visible ? 1.0F : 0.0F);
    }

    public final void setDetectionPaused(boolean paused) {
        detectionPaused = paused;
    }

    public final void setupRendererPreview() {
        uiHandler.post(new Runnable() {
            // Sets alpha to 1 and then 0; the preview stays transparent until the first-frame
            // subscription sets it back to 1.
            public final void resetPreviewAlpha() {
                setPreviewAlpha(true);
                setPreviewAlpha(false);
            }

            // The preview becomes visible with the first rendered frame.
            public final void subscribeFirstFrame() {
                // Only the first frame counts; an error also reveals the preview so it does not
                // stay hidden.
                subscription = frameSubject.take(1L).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object frame) {
                                setPreviewAlpha(true);
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        configureFocus();
                                    }
                                });
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                setPreviewAlpha(true);
                            }
                        });
            }

            @Override
            public void run() {
                // The filter and the first-frame subscription are in place before the preview
                // start is queued on the camera executor, so the first drawn frame is seen.
                try {
                    previewView.requestLayout();
                    bindCameraOverlay();
                    applyFilterOnPreview();
                    setCameraUi(true);
                    subscribeFirstFrame();
                    resetPreviewAlpha();
                    cameraTaskRunner.requestPreview();
                } catch (Exception e) {
                    Log.errorThrowable("AcneCameraCtrl", "setupCameraParameters", e);
                }
            }
        });
    }

    /**
     * Looks up views under rootView, typed by the caller's assignment.
     */
    public final <V extends View> V findViewOf(@IdRes int id) {
        return rootView.findViewById(id);
    }

    /**
     * Message 1 updates the debug fps text; stopCamera sends -1.
     */
    public final void setFrameRate(float fps) {
        uiHandler.obtainMessage(1, fps).sendToTarget();
    }

    /**
     * Target frame rate used when a real benchmark run picks the preview size.
     */
    public final float getBenchmarkFps() {
        return 15.0F;
    }

    @Override
    public boolean isDetectionPaused() {
        return detectionPaused;
    }

    /**
     * Lets setupPreviewSize settle for a close, not exact, preview size.
     */
    @Override
    public boolean prefersExactPreviewSize() {
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.debug("AcneCameraCtrl", "surfaceChanged");
    }

    @Override
    public MakeupCameraController getLiveCamCtrl() {
        return cameraController;
    }

    public final boolean hasNoCaptures() {
        return captures.isEmpty();
    }

    /**
     * Drives the countdown on the handler of the thread that creates it, the main thread in
     * onSkinCareChecked, and then the shot. start stops any earlier task, and onSkinCareChecked
     * keeps the live instance in countdownTimer.
     */
    public class ShotAndCountdownTimer {
        public int remainingSeconds;
        public CountdownTask countdownTask;
        public final Handler handler = new Handler();

        /**
         * Hides the face circle while counting; stop shows it again unless the result page is
         * open.
         */
        public void start(int seconds) {
            stop();
            remainingSeconds = seconds;
            (countdownTask = new CountdownTask()).begin();
            faceCenterRegion.setVisibility(View.GONE);
        }

        /**
         * Fails the running task's future with the timer's own CancellationException, removes its
         * pending tick and hides the countdown texts.
         */
        public void stop() {
            setDetectionPaused(false);
            CountdownTask task = countdownTask;
            if (task != null) {
                task.future.setException(new Exception());
                handler.removeCallbacks(countdownTask);
                countdownTask = null;
            }
            countdownText.setVisibility(View.GONE);
            takePhotoText.setVisibility(View.GONE);
            faceCenterRegion.setVisibility(detailPageOpen ? View.GONE : View.VISIBLE);
        }

        public final void showCountdown(CharSequence text, float textSize) {
            countdownText.setVisibility(View.VISIBLE);
            countdownText.setText(text);
            countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            takePhotoText.setVisibility(View.VISIBLE);
        }

        public ListenableFuture<Void> shoot() {
            // cameraAccessFlag freezes orientation handling until the next camera open. The
            // orientation listener is switched off until the next onResume. Both are restored
            // if the shot fails.
            cameraAccessFlag.set(true);
            orientationListener.disable();
            final SettableFuture<Void> future = SettableFuture.create();
            // takePhoto runs on the main thread; analyze hands the capture to the executor.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    future.setFuture(takePhoto());
                }
            });
            // Callbacks run through uiHandler, so the restore happens on the main thread and
            // leaves the listener off if the page was paused meanwhile.
            Futures.addCallback(future, new FutureCallback<Void>() {
                @Override
                public void onSuccess(Void result) {}

                @Override
                public void onFailure(Throwable t) {
                    cameraAccessFlag.set(false);
                    if (!paused) {
                        orientationListener.enable();
                    }
                }
            }, uiHandler::post);
            return future;
        }

        public class CountdownTask implements Runnable {
            public final SettableFuture<Void> future = SettableFuture.create();

            /**
             * Pauses detection, which hides the panels, and shows the first tick at once.
             */
            public void begin() {
                setDetectionPaused(true);
                run();
            }

            @Override
            public void run() {
                // Each tick shows the remaining count, plays sound 1 when sound is enabled and
                // schedules the next tick 666 ms later; from 3 the shot fires on the fourth run,
                // about 2 s after the start.
                if (remainingSeconds > 0 && isDetectionPaused()) {
                    showCountdown(String.valueOf(remainingSeconds), ResourceUtils.getDimension(remainingSeconds > 0
                            ? R.dimen.t126dp
                            : R.dimen.t47dp));
                    handler.postDelayed(this, 666L);
                    if (speechEnabled) {
                        analysisHelper.play(1);
                    }
                    remainingSeconds--;
                } else {
                    hideTurnArrows();
                    countdownText.setText(null);
                    takePhotoText.setVisibility(View.GONE);
                    // The task's future follows the shot's future; detection resumes right after
                    // the shot is requested.
                    future.setFuture(shoot());
                    resumeDetection();
                }
            }

            public void resumeDetection() {
                setDetectionPaused(false);
            }
        }

        /**
         * A CancellationException subtype that fails a stopped countdown's future; it logs a
         * warning when created.
         */
        public class Exception extends CancellationException {
            public Exception() {
                Log.warn("AcneCameraCtrl", "ShotAndCountdownTimer#Exception");
            }
        }
    }

    /**
     * Queues camera work on the shared camera executor and holds the controller weakly, so the
     * runner itself does not keep it alive; a cleared reference drops the request. requestPreview
     * reads the reference only when its task runs.
     */
    public static class CameraTaskRunner {
        public final Executor executor = MakeupCameraController.CAMERA_EXECUTOR;
        public final WeakReference<AcneCameraCtrl> ctrlRef;

        public CameraTaskRunner(AcneCameraCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        public void requestFacingChange() {
            final AcneCameraCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ctrl.changeCameraFacing();
                }
            });
        }

        public void requestStart() {
            final AcneCameraCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            // Buttons are locked on the caller's thread before the start is queued; they are
            // unlocked when a camera is already open or once the renderer preview is set up.
            ctrl.setCameraUi(false);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ctrl.startCamera();
                    clearFocusing();
                }

                public final void clearFocusing() {
                    ctrl.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LiveMakeupCtrl.setFocusing(false);
                        }
                    });
                }
            });
        }

        public void requestStop() {
            final AcneCameraCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ctrl.stopCamera();
                }
            });
        }

        /**
         * On a failed preview start the camera is detached, released and cleared, and the user is
         * told no camera is available.
         */
        public void requestPreview() {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    AcneCameraCtrl ctrl = ctrlRef.get();
                    if (ctrl != null && ctrl.camera != null) {
                        try {
                            ctrl.camera.startPreview();
                        } catch (Exception e) {
                            Log.errorThrowable("AcneCameraCtrl", "requestPreview", e);
                            ctrl.cameraController.getLiveCtrl().detachCamera();
                            try {
                                ctrl.camera.release();
                            } catch (Exception ignored) {}
                            ctrl.camera = null;
                            ctrl.uiHandler.post(() -> ToastUtils.showRes(R.string.launcherNoCameraAvailable));
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles the debug overlay messages: 1 fps, 2 preview size, 3 estimated fps, 4 bit rate, 5
     * CPU and 6 GPU benchmark. Outside debug mode each message is left unhandled and fpsFormat
     * stays null.
     */
    public class BenchmarkOverlayHandler implements Handler.Callback {
        /**
         * The views are looked up at construction, so rootView must already be set.
         */
        public final boolean enabled = TestConfigHelper.getInstance().isDebugMode();
        public final TextView fpsText = findViewOf(R.id.cameraFpsTextView);
        public final TextView previewSizeText = findViewOf(R.id.previewSizeTextView);
        public final TextView estimatedFpsText = findViewOf(R.id.estimatedFpsTextView);
        public final TextView videoBitRateText = findViewOf(R.id.videoBitRateTextView);
        public final TextView cpuBenchmarkText = findViewOf(R.id.cpuBenchmarkTextView);
        public final TextView gpuBenchmarkText = findViewOf(R.id.gpuBenchmarkTextView);
        public final DecimalFormat fpsFormat = enabled
                ? new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)) : null;

        @Override
        @SuppressLint("SetTextI18n")
        public boolean handleMessage(Message msg) {
            if (!enabled) {
                return false;
            }
            switch (msg.what) {
                case 1:
                    fpsText.setText("FPS : " + fpsFormat.format(msg.obj));
                    break;
                case 2:
                    previewSizeText.setText("Preview Size : " + msg.obj);
                    break;
                case 3:
                    estimatedFpsText.setText("Estimated FPS : " + fpsFormat.format(msg.obj));
                    break;
                case 4:
                    videoBitRateText.setText("Video Bit Rate : " + msg.obj);
                    break;
                case 5:
                    cpuBenchmarkText.setText("CPU Benchmark : " + msg.obj);
                    break;
                case 6:
                    gpuBenchmarkText.setText("GPU Benchmark : " + msg.obj);
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Attached to each effect apply; both outcomes are ignored.
     */
    @MainThread
    public final class EffectResultCallback extends DefaultFutureCallback<ApplyEffectCtrl.EffectFeature> {
        @Nullable
        public final Class<?> caller;

        public EffectResultCallback(Class<?> caller) {
            this.caller = caller;
        }

        @Override
        public void onSuccess(ApplyEffectCtrl.EffectFeature task) {}

        @Override
        public void onFailure(Throwable throwable) {}
    }

    /**
     * A status panel and its label; the panel's selected and activated states express the level.
     */
    public class DetectStatusPanel {
        public View view;
        public TextView label;

        public DetectStatusPanel(int panelId, int labelId) {
            view = findViewOf(panelId);
            label = findViewOf(labelId);
        }

        /**
         * 0 disables the panel and clears the label; 1 not good, 2 OK (activated), 3 good
         * (selected and activated). Any other value only re-enables the panel.
         */
        public void setLevel(int level) {
            View panel = view;
            if (panel != null && label != null) {
                panel.setEnabled(true);
                if (level == 0) {
                    view.setEnabled(false);
                    label.setText("");
                } else if (level == 1) {
                    view.setSelected(false);
                    view.setActivated(false);
                    label.setText(R.string.skin_care_detect_result_not_good);
                } else if (level == 2) {
                    view.setSelected(false);
                    view.setActivated(true);
                    label.setText(R.string.skin_care_detect_result_ok);
                } else if (level == 3) {
                    view.setSelected(true);
                    view.setActivated(true);
                    label.setText(R.string.skin_care_detect_result_good);
                }
            }
        }

        public void setVisibility(int visibility) {
            view.setVisibility(visibility);
            label.setVisibility(visibility);
        }
    }

    // ---- reached from the shot callbacks (PhotoCallback, ResultObserver) ----

    /**
     * Keeps an aligned shot: the picture, the picture with makeup and the faces become a capture.
     */
    public static ListenableFuture<Void> analyzeFrame(AcneCameraCtrl ctrl, FaceAlignmentInfo fai) {
        // The capture holds the source bitmap, the result bitmap and the face rects; addCapture
        // appends it on the main thread.
        return ctrl.addCapture(new AcneCapture(fai.getSourceBitmap(), fai.getResultBitmap(), fai.getFaceRects()));
    }

    /**
     * A capture started by captureFrames is still waiting for its image.
     */
    public static boolean isCapturePending(AcneCameraCtrl ctrl) {
        CaptureSubscription capture = ctrl.captureSubscription;
        return capture != null && !capture.cancelled;
    }

    /**
     * What takes the acne shot: its session (the live controller) hands the frames to the capture.
     */
    public static MakeupCameraController getImageCapture(AcneCameraCtrl ctrl) {
        return ctrl.cameraController;
    }

    public static CaptureSubscription getCaptureSubscription(AcneCameraCtrl ctrl) {
        return ctrl.captureSubscription;
    }

    /**
     * Stops the countdown and resets or hides the panels by shot count.
     */
    public static void resetTurnState(AcneCameraCtrl ctrl) {
        ctrl.resetShotState();
    }

    public static void showHint(AcneCameraCtrl ctrl, String text) {
        ctrl.speak(text);
    }

    /**
     * The text view that shows the check hints.
     */
    public static TextView getHintView(AcneCameraCtrl ctrl) {
        return ctrl.faceCenterWarningText;
    }

    public static boolean isFacingBack(AcneCameraCtrl ctrl) {
        return ctrl.facingBack;
    }

    public static void setTurnArrowsOf(AcneCameraCtrl ctrl, boolean reversed) {
        ctrl.setTurnArrows(reversed);
    }

    /**
     * The shots taken so far: one asks for the left turn, two for the right turn, three are
     * analysed.
     */
    public static List<AcneCapture> getProductList(AcneCameraCtrl ctrl) {
        // Returns the live list itself, not a copy.
        return ctrl.captures;
    }

    public static Activity getActivityOf(AcneCameraCtrl ctrl) {
        return ctrl.activity;
    }

    public static void stopAnimationOf(ImageView image) {
        stopAnimation(image);
    }

    public static ImageView getTurnLeftAnimation(AcneCameraCtrl ctrl) {
        return ctrl.turnLeftAnimation;
    }

    public static ImageView getTurnRightAnimation(AcneCameraCtrl ctrl) {
        return ctrl.turnRightAnimation;
    }

    /**
     * The analysing overlay over the front shot, while the three shots are detected.
     */
    public static void schedulePreview(AcneCameraCtrl ctrl) {
        ctrl.showAnalyzing();
    }

    /**
     * The result page's product list: the picked product opens and its show is logged.
     */
    public static void bindProductListener(AcneCameraCtrl ctrl) {
        ctrl.setupProductList(false);
    }

    public static Single<Boolean> getDetector(AcneCameraCtrl ctrl) {
        return ctrl.detectCaptures();
    }

    /**
     * The detection result is in: the loading view may go once the survey is answered.
     */
    public static void setResultReceived(AcneCameraCtrl ctrl, boolean received) {
        // hideLoadingViews reads this flag, and loadProducts needs it together with
        // surveyCompleted.
        ctrl.detailLoaded = received;
    }

    /**
     * A new result waits for a new survey answer.
     */
    public static void resetPending(AcneCameraCtrl ctrl) {
        ctrl.surveyCompleted = false;
    }

    /**
     * Times the analysis from the first shot; it restarts whenever the camera page shows again.
     */
    public static Stopwatch2 getBenchmark(AcneCameraCtrl ctrl) {
        return ctrl.stopwatch;
    }

    public static void setStartTime(AcneCameraCtrl ctrl, long time) {
        ctrl.lastShotTime = time;
    }

    public static java.util.Map<String, String> getDiagnosticsParams(AcneCameraCtrl ctrl) {
        // An event builder with an empty name is used only to read its parameter map carrying the
        // analysis time.
        return YMKAcneDiagnosticEvent.createBuilder("").setAcneAnalyzeTime(ctrl.lastShotTime).params;
    }

    public static void startDiagnostics(AcneCameraCtrl ctrl) {
        ctrl.showResult();
    }

    /**
     * With the result page up, the survey asks what the product query needs.
     */
    public static void beginAutoCapture(AcneCameraCtrl ctrl) {
        ctrl.showSurvey();
    }

    /**
     * No usable result: the loading views go and the warning leads back to the camera.
     */
    public static void finishDiagnostics(AcneCameraCtrl ctrl) {
        // Marking the survey done lets hideLoadingViews remove the analyzing view as well, once
        // the result flag is set.
        ctrl.surveyCompleted = true;
        ctrl.hideLoadingViews();
        ctrl.showAnalysisWarning();
    }

    public static void setCameraUiOf(AcneCameraCtrl ctrl, boolean enabled) {
        ctrl.setCameraUi(enabled);
    }

    /**
     * Told when back is pressed on the camera page.
     */
    public interface OnBackListener {
        void onBack();
    }
}
