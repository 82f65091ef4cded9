/*
 * Drives the live makeup camera screen: it opens the camera on a background executor once three
 * readiness flags are set, sizes the preview from stored benchmark data, and passes each preview
 * frame through a cropper into the live makeup renderer. It also hosts the category tabs and panel
 * fragments, and opens, animates and replaces panels as categories or tabs are picked. In mirror
 * mode, intents with look and product ids start an Rx chain that downloads the look and products,
 * applies them, then rebuilds the activity intent and re-enters the matching panel. Lifecycle
 * callbacks set and clear the readiness flags, and stop writes the quick-launch ids and product
 * fields to preferences.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.AnyThread;
import androidx.annotation.IdRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import analytics2.MakeupCamFpsEvent;
import app.appinfo.PfCommons;
import app.preferences.BrandCampaignPreferences;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.ResourceUtils;
import app.util.StringUtils2;
import app.util.ViewSet;
import app.sku.Result2;
import app.editflow.CloudBenchmark;
import app.editflow.Session;
import app.editflow.WindowController;
import app.share.CameraFeatureFlags;
import app.futures.ChainedFuture;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.ids.ActivityHost;
import com.pf.makeupcam.camera.FocusCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting.LiveSetting;
import app.makeup.background.SoundPlayer;
import app.beauty.settings.BeautyEffectBuilder;
import app.beauty.settings.LiveBaseFragment;
import orientation.OrientationHelper;
import permissions.PermissionRequest;
import rx.ErrorConsumers;
import app.tracing.TraceSections;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper;
import preload.ResourcePreloader;
import app.content.IntentExtras;
import tracking.SessionIds;
import app.content.ServerLogRouter;
import app.content.ToastUtils;
import w.ToastPadding;
import w.InterceptableRelativeLayout;
import w.dialogs.AlertDialog;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.GpuBenchmarkActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.BaseCameraPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraPatternPalettePanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.LookEffectPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.EffectsPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKMakeupStayTimeEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationLookHowToUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ExclusiveModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.EventUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.ColoringSection;

import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.torletro.clgpuimage.FilterGroup;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.CLMakeupLiveLeftRightFlipFilter;
import com.torletro.clgpuimage.GPUImageRenderer;
import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.Rotation;
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import network.NetworkTaskProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.sku.TaskOptions;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.collect.Range;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Runnables;
import com.renvivel.model.Model;
import com.pf.common.android.PackageUtils;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.PeltaRel;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.MakeupCameraController;
import com.pf.makeupcam.utility.CameraIdUtils;
import com.pf.makeupcam.utility.LiveMakeupBenchmark;
import com.pf.pfcamera.PfCamera;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.FunStickerTemplate;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.TemplateConsts;

import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.ObservableSource;
import io.reactivex.Single;

import ycl.socket.msg.HostMessage;

public class LiveCameraCtrl extends MakeupCamBaseCtrl {
    private static final String TAG = "LiveCameraCtrl";

    /**
     * Message codes that DebugInfoHandler switches on; each message carries its value in msg.obj,
     * and messages can be sent from any thread because the handler runs on the main looper.
     */
    private static final int RECV_FPS_MSG = 1;
    private static final int RECV_PREVIEW_SIZE_MSG = 2;
    private static final int RECV_BENCHMARK_MSG = 3;
    private static final int RECV_BIT_RATE_MSG = 4;
    private static final int RECV_CPU_BENCHMARK_MSG = 5;
    private static final int RECV_GPU_BENCHMARK_MSG = 6;
    private static final int RECV_FUN_STICKER_GUID = 8;

    /**
     * Set the first time the low-performance dialog is built and never cleared, so the dialog
     * appears at most once per process. It is volatile because the frame-rate listener reads it on
     * the render thread.
     */
    public static volatile boolean performanceHintShown;
    public static final UUID SESSION_ID = UUID.randomUUID();
    /**
     * Cleared by the first frame-rate sample that triggers the hint check, so the render thread
     * posts at most one showPerformanceHint call per process, even if later samples are also low.
     */
    public static boolean lowFpsCheckPending = true;
    /**
     * Shared slider position across instances; -1 means no override, and updateSliderFromBenchmark
     * then uses the seek bar's max minus its offset. setSliderPosition stores every position it
     * sets here.
     */
    public static int intensityOverride = -1;
    public static final YMKPrimitiveData.LookData EMPTY_LOOK = new YMKPrimitiveData.LookData("empty", "", "", 1.0F,
            new LocalizedString(), new LocalizedString(), YMKPrimitiveData.SourceType.DEFAULT, Boolean.FALSE);
    public String previousPatternGuid;
    public View panelContainer;
    public String skuGuid;
    public String skuPatternGuid;
    public String skuType;
    public String skuItemGuid;
    public String skuSubPalette;
    public String lookGuid;
    public String lookDownloadUrl;
    public String historySkuInfo;
    public BroadcastReceiver liveEventReceiver;
    public LiveCategoryCtrl.LiveCategory currentCategory;
    public PanelDisplayStatus panelStatus;
    /**
     * Set by setupPreviewSize when the chosen preview is 640x480 or the benchmark frame rate is
     * negative. The frame-rate listener shows the performance hint only while this is true.
     */
    public boolean lowResPreview;
    public LiveMakeupBenchmark.PreviewConfig benchmarkResult;
    public ShoppingCartWidget shoppingCart;
    public View shoppingCartContainer;
    public TextView shopCartCount;
    /**
     * True once the filter group reports an output size with both sides positive; set from the
     * renderer's callback in setupPreviewFilters.
     */
    public boolean hasOutputSize;
    public FocusCtrl focusCtrl;
    public SoundPlayer soundPlayer;
    /**
     * True when the preview's width-to-height ratio falls in the wide range that
     * updatePanelBackground checks; it selects the category bar's background colour and divider
     * alpha.
     */
    public boolean wideAspect;
    /**
     * Counts looks still being built and applied. applyLookAsync raises it before the work starts
     * and the future's cleanup lowers it, so it returns to zero once every pending look settles.
     */
    public int applyingEffectCount;
    public CameraZoomView zoomView;
    public View cameraArea;
    public FocusAreaView focusAreaView;
    public Display display;
    public Camera camera;
    public int cameraId;
    /**
     * Look ids kept for quick launch. They are loaded at the end of onCreate, grown by addLookGuid
     * without duplicates, and written back in onStop.
     */
    public List<String> savedLookGuids;
    /**
     * When set, the next onResume clears it and returns at once, skipping the camera restart and
     * every other resume step.
     */
    public boolean skipNextResume;
    /**
     * Product ids kept for quick launch, loaded in onCreate and grown without duplicates by
     * addSavedSkuGuids, then written back in onStop.
     */
    public List<String> savedSkuGuids;
    public boolean isMirrorMode;
    public TextView tryLookMessageView;
    public boolean fromPreviousPage;
    public TextView tryLookNameView;
    public boolean fromOneOnOneHistory;
    /**
     * Holds entryModeNone (0), entryModeLook (1) or entryModeSku (2). triggerMirrorMode sets 2
     * when the intent carries a product guid and 1 otherwise.
     */
    public int entryMode;
    public String previousSkuGuid;
    public LiveBaseFragment currentPanel;
    public String previousItemGuid;
    /**
     * The camera opens only when hostReady, surfaceReady and surfaceValid are all true. onResume
     * sets the first two; surfaceCreated sets surfaceValid only if those two are already set;
     * onPause and surfaceDestroyed clear them.
     */
    public final AtomicBoolean hostReady = new AtomicBoolean(false);
    public final AtomicBoolean surfaceReady = new AtomicBoolean(false);
    public final AtomicBoolean surfaceValid = new AtomicBoolean(false);
    public int pendingOrientation = -1;
    public int currentRotation = 0;
    /**
     * Read from preferences at construction. startCamera overwrites it from the facing of the
     * camera it opens, and that value is written back to preferences at the next start.
     */
    public boolean useBackCamera = PreferenceHelper.isUsingBackCamera();
    public boolean showDebugFilter = PreferenceHelper.isDebugFilterEnabled();
    public boolean quickLaunchEnabled = QuickLaunchPreferenceHelper.isQuickLaunchEnabled();
    /**
     * Volatile because startCamera reads it on the camera executor while setPreviewEnabled writes
     * it from the caller's thread. While false, startCamera returns at once and canStartCamera is
     * false.
     */
    public volatile boolean previewEnabled = true;
    /**
     * Holds the loading action that setupCameraViews creates; it is closed when the first frame is
     * shown or in onDestroy.
     */
    public final Session.SessionHolder loadingHolder = new Session.SessionHolder();
    /**
     * Holds the window that handles back presses while a mirror-mode download runs;
     * showBackHandler replaces it and the download chain closes it when the chain ends.
     */
    public final Session.SessionHolder backHandlerHolder = new Session.SessionHolder();
    public LiveCategoryCtrl.TabCategory currentTab = LiveCategoryCtrl.TabCategory.LOOKS;
    public UIMode uiMode = UIMode.FULL_SCREEN;
    /**
     * Averages the first five frame-rate samples after the camera starts and sends that average as
     * one analytics event.
     */
    public final FrameRateMonitor frameRateMonitor = new FrameRateMonitor(5);
    /**
     * Network context that groups this screen's downloads. triggerMirrorMode replaces it for each
     * new trigger, so each download chain uses a fresh context.
     */
    public NetworkTaskHelper.NetworkTaskContext taskGroup = NetworkTaskHelper.INSTANCE.createContext();
    public final String tag;
    public final int entryModeNone;
    public final int entryModeLook;
    public final int entryModeSku;
    /**
     * The running mirror-mode download chain. It is disposed before a new trigger replaces it and
     * in onDestroy.
     */
    public io.reactivex.disposables.Disposable lookTask;
    public final List<Result2<SkuMetadata>> skuMetadataList;
    public int previousEntryMode;
    /**
     * Set by triggerMirrorMode, so onResume starts the chain from the launch intent only if no
     * trigger has run yet.
     */
    public AtomicBoolean intentHandled;
    /**
     * The index of each key matches prefValues in saveSkuPrefs, so the two arrays must keep the
     * same order and length.
     */
    public final String[] prefKeys;
    /**
     * Installed on the category container in initPreviewView. Returning true consumes every touch
     * that reaches the container itself, so no touch passes through it.
     */
    public final View.OnTouchListener blockTouchListener;
    /**
     * Installed on the camera view by the first preview frame and removed in stopCamera. It
     * receives render frame rates, usually off the main thread.
     */
    public final GPUImageRenderer.RenderFrameRateListener frameRateListener;
    /**
     * drawSubject emits after a frame is drawn and layoutSubject after the camera view's next
     * layout; waitForFirstFrame combines them to decide when to reveal the preview.
     */
    public final PublishSubject<Object> drawSubject;
    public final PublishSubject<Object> layoutSubject;
    /**
     * Subscription that reveals the preview after the first frame; it is disposed in onPause so a
     * paused screen is not revealed.
     */
    public io.reactivex.disposables.Disposable readySubscription;
    public io.reactivex.disposables.Disposable fpsDebugSubscription = Disposables.disposed();
    public PreviewType previewType;
    /**
     * Runs once on the thread pool right after a camera opens and is then reset to a no-op, so
     * each task queued here runs with the next open camera.
     */
    public Runnable pendingTask;
    /**
     * Given to EventUnit in onStart. It shows the campaign only if the activity is alive, the
     * current panel is a LookEffectPanel and brand-campaign mode is on.
     */
    public final Runnable campaignTask;
    public final FragmentActivity activity;
    public final ActivityHost host;
    public View rootView;
    public final GPUImageCameraView cameraView;
    public final CameraCtrl.ExitListener exitListener;
    public int panelContainerId;
    public final Handler handler;
    public final OrientationHelper orientationHelper;
    public View categoryContainer;
    public final LiveCategoryCtrl categoryCtrl;
    public final CameraRunner cameraRunner;
    public final MakeupCameraController makeupCamCtrl;

    public LiveCameraCtrl(FragmentActivity activity, ActivityHost host, View rootView, GPUImageCameraView cameraView,
            CameraCtrl.ExitListener exitListener) {
        // The entryMode constants are fixed here: none 0, look 1, product 2.
        tag = "LiveCameraCtrl";
        entryModeNone = 0;
        entryModeLook = 1;
        entryModeSku = 2;
        lookTask = Disposables.disposed();
        skuMetadataList = new ArrayList<>();
        previousEntryMode = 0;
        intentHandled = new AtomicBoolean(false);
        prefKeys = new String[]{"PREF_SKU_GUID", "PREF_SKU_PATTERN_GUID", "PREF_SKU_TYPE", "PREF_SKU_ITEM_GUID",
                "PREF_HISTORY_SKU_INFO", "PREF_LOOK_GUID", "PREF_LOOK_DOWNLOAD_URL"};
        // Consumes the touch by returning true, so the event is not passed to views below the
        // category container.
        blockTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };
        frameRateListener = new GPUImageRenderer.RenderFrameRateListener() {
            // The debug overlay's FPS stream is fed only in debug or zoom-debug config; the
            // monitor and the low-FPS check below run in every build.
            public final boolean debugFps = TestConfigHelper.getInstance().isDebugMode()
                    || LiveDemoConfigHelper.getInstance().isZoomDebug();
            // Subject for debug FPS values. throttleLast emits the latest value each 500 ms, and
            // the subscription is also stored in fpsDebugSubscription so onDestroy can dispose it.
            public final PublishSubject<Float> fpsSubject = PublishSubject.create();
            // Throttled FPS output for the debug overlay.
            public final io.reactivex.disposables.Disposable debugSubscription = fpsDebugSubscription = fpsSubject.throttleLast(500L, TimeUnit.MILLISECONDS)
                    .subscribe(fps -> showDebugFps(fps), ErrorConsumers.LOG);

            @Override
            public void onFrameRate(float fps) {
                // Example: a sample of 8.5 with lowResPreview true, no hint shown yet and the
                // check still pending clears lowFpsCheckPending and posts one hint request. A
                // sample of 12 passes the monitor only.
                if (debugFps) {
                    fpsSubject.onNext(fps);
                }
                frameRateMonitor.addSample(fps);
                if (fps < 10.0F && lowResPreview && !performanceHintShown && lowFpsCheckPending) {
                    lowFpsCheckPending = false;
                    // Posted to the UI thread because showPerformanceHint builds a dialog and is
                    // marked MainThread, while this listener runs on the render thread.
                    Globals.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPerformanceHint(true);
                        }
                    });
                }
            }

            // Sends the throttled value to the debug handler, which shows it in the FPS text view.
            private void showDebugFps(Float fps) throws Exception {
                sendFrameRate(fps);
            }
        };
        drawSubject = PublishSubject.create();
        layoutSubject = PublishSubject.create();
        readySubscription = Disposables.disposed();
        previewType = PreviewType.PHOTO;
        pendingTask = Runnables.doNothing();
        campaignTask = new Runnable() {
            @Override
            public void run() {
                // The activity is checked first because the task can run after the activity has
                // been torn down.
                if (HangupListeners.of(LiveCameraCtrl.this.activity).isAlive() && currentPanel instanceof LookEffectPanel
                        && BrandCampaignPreferences.getInstance().isBrandCampaignMode()) {
                    ((LookEffectPanel) currentPanel).showCampaign();
                }
            }
        };
        // rootView must be assigned before the handler's DebugInfoHandler and the category
        // container look up views through findViewById.
        this.activity = activity;
        this.host = host;
        this.rootView = rootView;
        this.cameraView = cameraView;
        this.exitListener = exitListener;
        panelContainerId = R.id.cameraPanelContainer;
        // Messages sent from any thread are handled on the main thread, where DebugInfoHandler may
        // touch its text views.
        handler = new Handler(Looper.getMainLooper(), new DebugInfoHandler());
        orientationHelper = new OrientationHelper(activity, null);
        categoryContainer = findViewById(R.id.liveCameraCategoryContainer);
        // Needs the category container, which is found on the line above.
        categoryCtrl = new LiveCategoryCtrl(categoryContainer, this, activity, host);
        // CameraRunner holds this controller only weakly, and its tasks stop once the controller
        // has been collected.
        cameraRunner = new CameraRunner(this);
        // Subclass of the camera controller. Every panel-driven apply gets a PanelRefreshCallback,
        // and apply tasks call apply2 on the feature inside the callable, on whatever executor
        // runs the task.
        makeupCamCtrl = new MakeupCameraController(cameraView, new CLMakeupLiveFilter(),
                GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER, activity.getSupportFragmentManager()) {
            @Override
            public ListenableFuture<ApplyEffectCtrl.EffectFeature> applyEffectFor(@Nullable Class<?> panelClass,
                    @NonNull ApplyEffectCtrl.EffectFeature feature) {
                // The callback runs after the effect future completes and resyncs the palette
                // panel when a look was applied.
                return FutureCallbacks.addCallback(super.applyEffectFor(panelClass, feature),
                        new PanelRefreshCallback(panelClass));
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
        // The debug overlay of the live makeup control follows the test debug flag.
        makeupCamCtrl.getLiveMakeupCtrl().setShowDebugInfo(TestConfigHelper.getInstance().isDebugMode());
        // A face-detection orientation from test config wins; if it is -1, consultation mode
        // forces tracking mode 0; otherwise the control keeps its default.
        if (TestConfigHelper.getInstance().getFaceDetectionOrientation() != -1) {
            makeupCamCtrl.getLiveMakeupCtrl().setFaceTrackingMode(TestConfigHelper.getInstance().getFaceDetectionOrientation());
        } else if (ConsultationModeUnit.getInstance().isConsultationMode()) {
            makeupCamCtrl.getLiveMakeupCtrl().setFaceTrackingMode(0);
        }
        TestConfigHelper.CameraConfig gpuConfig = TestConfigHelper.getInstance().getCameraConfig();
        // A null config is passed when no test camera config exists.
        makeupCamCtrl.getLiveMakeupCtrl().setCameraConfig(gpuConfig != null ? gpuConfig.toLiveMakeupConfig() : null);
    }

    private io.reactivex.SingleSource loadLookSource() throws Exception {
        // Three outcomes: "empty" when neither a guid nor a URL was given, the guid itself when
        // the look is already stored, or the result of a download. Example: guid set, URL empty
        // and look not stored, so the look is fetched by that guid.
        if (TextUtils.isEmpty(lookGuid) && TextUtils.isEmpty(lookDownloadUrl)) {
            return Single.just("empty");
        }
        if (PanelDataCenter.containsLookWith(lookGuid, taskGroup)) {
            return Single.just(lookGuid);
        }
        // With a URL the download uses the URL and the guid; without one it fetches by the single
        // guid.
        return (TextUtils.isEmpty(lookDownloadUrl)
                ? DownloadMakeupHelper.TemplateDownloaderBuilder.fromGuids(Collections.singletonList(lookGuid))
                : DownloadMakeupHelper.TemplateDownloaderBuilder.fromUrl(lookDownloadUrl, lookGuid))
                .build().fetch(true);
    }

    private void enterInitialMode(BeautyMode beautyMode) {
        // Marks the activity intent as a live camera session before the category is resolved from
        // that same intent.
        activity.getIntent().putExtra("LiveCameraMode", true);
        // The panel is opened before its category is selected in the tab strip; both resolve the
        // same category from the beauty mode, the intent and its subType extra.
        openPanelFragment(LiveCategoryCtrl.LiveCategory.fromIntent(beautyMode, activity.getIntent(),
                IntentExtras.fromActivity(activity, "subType", "")), null);
        categoryCtrl.selectCategory(LiveCategoryCtrl.LiveCategory.fromIntent(beautyMode, activity.getIntent(),
                IntentExtras.fromActivity(activity, "subType", "")));
    }

    private void enterModeWithBundle(BeautyMode beautyMode, Bundle bundle) {
        // Runs as the previous panel's close listener, so touch interception is lifted before the
        // new mode is entered.
        unblockTouch();
        enterModeOnMain(beautyMode, IntentExtras.fromActivity(activity, "subType", ""), bundle);
    }

    private void enterModeFromIntent(BeautyMode beautyMode, Bundle extras, Bundle bundle) {
        unblockTouch();
        // Reads subType from the given extras rather than the activity intent; a null bundle gives
        // the empty default.
        enterModeOnMain(beautyMode, IntentExtras.fromBundle(extras, "subType", ""), bundle);
    }

    /**
     * Runs on the UI thread through postTryLookVisibility. Each view is null-checked because it
     * may be missing from the layout; resetName clears the look name so a hidden name cannot show
     * again later.
     */
    private void setTryLookVisibilityOnUi(int visibility, boolean resetName) {
        View messageView = this.tryLookMessageView;
        if (messageView != null) {
            messageView.setVisibility(visibility);
        }
        TextView nameView = this.tryLookNameView;
        if (nameView != null) {
            if (resetName) {
                nameView.setText("");
            }
            this.tryLookNameView.setVisibility(visibility);
        }
    }

    /**
     * Closes the back-handling window first, then forwards the press to the activity if it is
     * still alive. Returning false is what this listener gives back in every case.
     */
    private boolean onBackWindowPressed(WindowController window) {
        window.close();
        if (HangupListeners.of(activity).isAlive()) {
            activity.onBackPressed();
        }
        return false;
    }

    private io.reactivex.SingleSource loadSkuTemplate(String guid) throws Exception {
        // Stored looks are loaded lazily on subscription; "empty" maps straight to EMPTY_LOOK so
        // later steps can test its guid.
        return !"empty".equals(guid) ? Single.fromCallable(() -> PanelDataCenter.loadLook(guid, taskGroup)) : Single.just(EMPTY_LOOK);
    }

    private io.reactivex.SingleSource applySkuSelection(ArrayList skusToDownload, YMKPrimitiveData.LookData look) throws Exception {
        // A real look is recorded for quick launch and applied, with the name popup only in look
        // entry mode. Example: switching from product mode (previous 2) to a look (1) shows the
        // switch toast, then saves the current fields as the previous ones.
        if (!"empty".equals(look.getGuid())) {
            addLookGuid(look.getGuid());
            applyLookWithPopup(look, entryMode == 1);
            if (entryMode == 1) {
                if (previousEntryMode == 2) {
                    ToastUtils.showText(ResourceUtils.getString(R.string.camera_live_switch_product_to_look));
                }
                saveCurrentSku();
            }
        } else {
            // The empty look clears the current beauty state and hides the try-look text.
            BeautyEffectBuilder.resetCurrentState();
            setTryLookVisibility(View.GONE);
        }
        // With nothing to download, the chain still continues with skuMetadataList, so the history
        // step always runs.
        if (CollectionUtils.isEmpty(skusToDownload)) {
            return Single.just(skuMetadataList);
        }
        // Downloads run at high priority under taskGroup, and toList gathers every result into one
        // list for the history step.
        return SkuManager2.getInstance()
                .downloadSkuByGuids(skusToDownload,
                        new TaskOptions.Builder().setPriority(NetworkTaskManager.TaskPriority.HIGH).setTaskType(taskGroup).build())
                .toList();
    }

    private io.reactivex.SingleSource applyHistorySkus(HostMessage.Info skuHistoryInfo, List skuResults) throws Exception {
        // The downloaded ids are recorded for quick launch before their makeups are queued for
        // applying.
        addSavedSkuGuids(skuResults);
        applyHistoryMakeups(skuHistoryInfo, skuResults);
        return Single.just(skuResults);
    }

    private void onLookLoadError(Throwable throwable) throws Exception {
        // Every failure is logged and only a missing template shows a dialog. triggerPanel2 still
        // runs, so the panel reflects the product fields even when the look failed.
        ServerLogRouter.log("LiveCameraCtrl", "error:" + throwable.getMessage());
        if (throwable instanceof YMKNetworkAPI.TemplateNotFoundException) {
            new AlertDialog.Builder(activity).errorStyle()
                    .setMessage(R.string.common_error_item_does_not_exist)
                    .setPositiveButton(R.string.dialog_Ok, null).show();
        }
        triggerPanel2();
    }

    public static boolean isConsultationCameraOnly() {
        boolean consultationOnly = true;
        // True only when no camera info exists for id 1, info for id 0 exists and consultation
        // mode is on; any throwable from the lookups gives false.
        try {
            if (CameraIdUtils.findCameraInfo(1) == null && CameraIdUtils.findCameraInfo(0) != null
                    && ConsultationModeUnit.getInstance().isConsultationMode()) {
                return consultationOnly;
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    public static Collection<String> getRequiredPermissions() {
        // The camera and internet permissions that hasPermissions checks; canStartCamera and
        // loadBenchmarkConfig need both.
        Collection<String> permissions = new ArrayList<>();
        permissions.add("android.permission.CAMERA");
        permissions.add("android.permission.INTERNET");
        return permissions;
    }

    public final void addSavedSkuGuids(List<Result2<SkuMetadata>> skuResults) {
        // Keeps savedSkuGuids free of duplicates; it needs the list loaded by
        // loadQuickLaunchPrefs, which onCreate calls.
        if (!CollectionUtils.isEmpty(skuResults)) {
            for (int i = 0; i < skuResults.size(); i++) {
                if (!savedSkuGuids.contains(skuResults.get(i).getValue().getSkuGuid())) {
                    savedSkuGuids.add(skuResults.get(i).getValue().getSkuGuid());
                }
            }
        }
    }

    @Override
    @AnyThread
    public ListenableFuture<FunStickerTemplate> applyFunSticker(@NonNull FunStickerTemplate template) {
        // Shows the sticker guid on the debug overlay through the main-thread handler, which is
        // why this may be called from any thread.
        handler.obtainMessage(RECV_FUN_STICKER_GUID, template.getGuid()).sendToTarget();
        return makeupCamCtrl.getLiveMakeupCtrl().applyFunSticker(template);
    }

    public final void setSliderPosition(int position) {
        // The value is also stored as the shared override, so the next updateSliderFromBenchmark
        // restores it instead of the default.
        getMakeupCamCtrl().getLiveMakeupCtrl().getIntensitySeekBar().setProgress(position);
        setIntensityOverride(position);
    }

    public final void saveCurrentSku() {
        // Snapshot that showSwitchToast compares against when the next product arrives.
        previousEntryMode = entryMode;
        previousSkuGuid = skuGuid;
        previousItemGuid = skuItemGuid;
        previousPatternGuid = skuPatternGuid;
    }

    @Override
    public synchronized void stopCamera() {
        if (camera == null) {
            return;
        }
        postTryLookVisibility(View.GONE, true);
        frameRateMonitor.stop();
        Log.info("LiveCameraCtrl", "stopCamera");
        cameraView.setRenderFrameRateListener(null);
        // -1 tells the debug overlay the preview is stopped; the overlay then shows "FPS : -1.0".
        sendFrameRate(-1.0F);
        focusCtrl.setCamera(null);
        makeupCamCtrl.getLiveMakeupCtrl().prepareStop();
        // The live control is prepared before the preview stops. Failures in stopPreview and
        // release are only logged, so the camera field is still cleared and a later start can open
        // a new camera.
        try {
            camera.stopPreview();
        } catch (Exception e) {
            Log.errorThrowable("LiveCameraCtrl", "stopCamera", e);
        }
        getMakeupCamCtrl().getLiveMakeupCtrl().onCameraStopped();
        try {
            camera.release();
        } catch (Exception e) {
            Log.errorArgs("LiveCameraCtrl", "stopCamera", e);
        }
        camera = null;
        // Detached last, so the zoom view stops driving the camera that was just released.
        zoomView.setCamera(null);
    }

    public final void showTryLookName(String name) {
        // Assumes the name view exists; visibility is posted to the UI thread through
        // setTryLookVisibility.
        tryLookNameView.setText(name);
        setTryLookVisibility(View.VISIBLE);
    }

    public void setOrientation(int rotation) {
        // Only the zoom view gets degrees: rotation 1 maps to 90, 3 to 270, and any other value to
        // 0. The category control gets the raw rotation and the panel gets currentRotation.
        float degrees = rotation != 1 ? rotation != 3 ? 0.0F : 270.0F : 90.0F;
        LiveBaseFragment panel = currentPanel;
        if (panel != null) {
            panel.setRotation(currentRotation);
        }
        LiveCategoryCtrl ctrl = categoryCtrl;
        if (ctrl != null) {
            ctrl.setRotation(rotation);
        }
        View zoom = zoomView;
        if (zoom != null) {
            zoom.setRotation(degrees);
        }
    }

    public final void saveQuickLaunchPrefs() {
        // Writes both quick-launch id lists; onStop calls this together with saveSkuPrefs.
        QuickLaunchPreferenceHelper.setLookGuids(savedLookGuids);
        QuickLaunchPreferenceHelper.setSkuGuids(savedSkuGuids);
    }

    @Override
    public final void reduceApplyingEffectCount() {
        // Decrements first, so a count that goes negative is logged with a stack trace but not
        // corrected.
        if (--applyingEffectCount < 0) {
            Log.errorArgs("LiveCameraCtrl", "reduceApplyingEffectCount", new IllegalStateException("count < 0"));
        }
    }

    @Override
    public Single<List<LiveCategoryCtrl.LiveCategory>> getLiveCategories() {
        // Waits for the category control's init task to finish, then reads its categories, so
        // callers never see a half-built list.
        return categoryCtrl.getInitTask().andThen(Single.fromCallable(categoryCtrl::getCategories));
    }

    public final void resumeQuickLaunch() {
        // Rereads the quick-launch flag and loads benchmark data, which needs the camera
        // permissions.
        quickLaunchEnabled = QuickLaunchPreferenceHelper.isQuickLaunchEnabled();
        loadBenchmarkConfig();
    }

    public final void showTryLookNameAsync(String name) {
        // With a camera panel open, the name appears only after that panel closes, through its
        // close listener; if the activity is no longer alive nothing is shown.
        if (currentPanel instanceof BaseCameraPanel) {
            if (HangupListeners.of(activity).isAlive()) {
                ((BaseCameraPanel) currentPanel).setOnCloseListener(() -> showTryLookName(name));
                ((BaseCameraPanel) currentPanel).closePanel();
            }
        } else {
            showTryLookName(name);
        }
    }

    public final void showSwitchToast() {
        // The category comes from the product type held in skuType, with the intent and its
        // subType extra.
        LiveCategoryCtrl.LiveCategory category = LiveCategoryCtrl.LiveCategory.fromIntent(
                SkuTemplateUtils.toBeautyMode(skuType), activity.getIntent(),
                IntentExtras.fromActivity(activity, "subType", ""));
        int titleRes;
        // Hair uses the hair colour title instead of the category's own text.
        if (category == LiveCategoryCtrl.LiveCategory.HAIR) {
            titleRes = R.string.beautifier_hair_color;
        } else {
            titleRes = category.getTextId();
        }
        // Checked in order: coming from look mode, a changed product, a changed item, then a
        // changed pattern. Example: previous mode 2 with the same product and item but a new
        // pattern gives the pattern toast; unchanged fields show nothing.
        if (previousEntryMode == 1) {
            ToastUtils.showText(ResourceUtils.formatString(R.string.camera_live_switch_to_product,
                    ResourceUtils.getString(titleRes)));
        } else if (previousSkuGuid != null && !skuGuid.equals(previousSkuGuid)) {
            ToastUtils.showText(ResourceUtils.formatString(R.string.camera_live_switch_to_product,
                    ResourceUtils.getString(titleRes)));
        } else if (previousItemGuid != null && !skuItemGuid.equals(previousItemGuid)) {
            ToastUtils.showText(ResourceUtils.formatString(R.string.camera_live_switch_to_product,
                    ResourceUtils.getString(titleRes)));
        } else if (previousPatternGuid != null && !skuPatternGuid.equals(previousPatternGuid)) {
            ToastUtils.showText(ResourceUtils.getString(R.string.camera_live_switch_pattern));
        }
    }

    public final void handleNewIntentMode(Intent intent) {
        // Called by triggerPanel2 with the intent it built. The beauty mode is taken from the
        // skuType field, which that intent also carries as "SkuType".
        Bundle extras = intent.getExtras();
        BeautyMode beautyMode = BeautyMode.UNDEFINED;
        boolean keepCurrentSetting;
        if (extras != null) {
            beautyMode = BeautyMode.valueOfDeepLinkType(skuType);
            // KEEP_CURRENT_SETTING leaves the current panel untouched; only the container
            // visibility below changes.
            keepCurrentSetting = extras.getBoolean("KEEP_CURRENT_SETTING", false);
        } else {
            keepCurrentSetting = false;
        }
        // The panel container is hidden when no product guid is set.
        panelContainer.setVisibility(TextUtils.isEmpty(skuGuid) ? View.GONE : View.VISIBLE);
        if (!keepCurrentSetting) {
            Bundle bundle = new Bundle();
            // Marks the entry as coming from a new intent for the panel that receives this bundle.
            bundle.putBoolean("BUNDLE_KEY_CALL_ON_NEW_INTENT", true);
            LiveBaseFragment panel = currentPanel;
            // A camera panel with another beauty mode is closed first and the new mode entered
            // from its close listener. The same mode only resyncs a palette panel's selection.
            // Without a camera panel the mode is entered at once.
            if (panel instanceof BaseCameraPanel) {
                if (panel.getBeautyMode() != beautyMode) {
                    BeautyMode mode = beautyMode;
                    ((BaseCameraPanel) currentPanel).setOnCloseListener(() -> enterModeFromIntent(mode, extras, bundle));
                    ((BaseCameraPanel) currentPanel).closePanel();
                } else {
                    LiveBaseFragment refreshable = currentPanel;
                    if (refreshable instanceof CameraPatternPalettePanel) {
                        ((CameraPatternPalettePanel) refreshable).syncPaletteSelection();
                    }
                }
            } else {
                Log.debug("LiveCameraCtrl", "enterPanel() " + skuGuid);
                enterModeOnMain(beautyMode, IntentExtras.fromBundle(extras, "subType", ""), bundle);
            }
        }
    }

    public final void applyLookAsync(YMKPrimitiveData.LookData look) {
        // Raised before any work starts; the cleanup below lowers it once the chain settles,
        // whether it succeeded or failed.
        increaseApplyingEffectCount();
        // Each look builds its effect with a fresh network context, and transform queues the built
        // feature on the camera controller's apply path.
        ChainedFuture.wrap(LookEffectPanel.buildLookEffect(getMakeupCamCtrl().getApplyEffectCtrl(), look,
                NetworkTaskHelper.INSTANCE.createContext(), getMakeupCamCtrl().getApplyExecutor()))
                .transform(feature -> addEffectTask(feature))
                .addCallback(new DefaultFutureCallback<ListenableFuture<ApplyEffectCtrl.EffectFeature>>() {
                    @Override
                    public void cleanup() {
                        LiveCameraCtrl.this.reduceApplyingEffectCount();
                    }

                    @Override
                    public void onSuccess(ListenableFuture<ApplyEffectCtrl.EffectFeature> future) {}

                    @Override
                    public void onFailure(Throwable throwable) {}
                }.asFutureCallback());
    }

    public final void registerLiveEventReceiver() {
        // Both look-change and product-change broadcasts go to triggerMirrorMode, which returns at
        // once outside mirror mode.
        liveEventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LiveCameraCtrl.this.triggerMirrorMode(intent);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("live_event_message_change_sku");
        intentFilter.addAction("live_event_message_change_look");
        // From API 33 a context-registered receiver must declare its export state;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. onDestroy unregisters it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(liveEventReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(liveEventReceiver, intentFilter);
        }
    }

    public final void applyLookWithPopup(YMKPrimitiveData.LookData look, boolean needPopLookInfo) {
        Log.debug("LiveCameraCtrl", "needPopLookInfo = " + needPopLookInfo);
        // With the popup the name shows after any open camera panel closes; otherwise the try-look
        // text is hidden. The look is applied in both cases.
        if (needPopLookInfo) {
            showTryLookNameAsync(look.getName());
        } else {
            setTryLookVisibility(View.GONE);
        }
        applyLookAsync(look);
    }

    public final void replacePanel(LiveBaseFragment panel) {
        // Only a live activity and a different panel proceed. currentPanel is updated at once,
        // although the fragment transaction may wait until the activity is resumed.
        if (HangupListeners.of(activity).isAlive() && currentPanel != panel) {
            currentPanel = panel;
            YMKTryoutEvent.setUserSelection(false, false);
            Runnable replaceTask = new Runnable() {
                @Override
                public void run() {
                    // The preview type reaches the panel before the fragment is committed.
                    updatePreviewType();
                    Globals.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again when the posted task runs, since the activity may be
                            // gone or the panel already added by then.
                            if (HangupListeners.of(LiveCameraCtrl.this.activity).isAlive() && !panel.isAdded()) {
                                FragmentTransaction transaction = LiveCameraCtrl.this.activity
                                        .getSupportFragmentManager().beginTransaction();
                                transaction.replace(panelContainerId, panel);
                                // No animations or transition; applyPanelStatus animates the panel
                                // itself once the commit has run.
                                transaction.setCustomAnimations(0, 0, 0, 0);
                                transaction.setTransition(0);
                                // the status was applied before the panel had a view: apply it to the view now
                                transaction.runOnCommit(() -> applyPanelStatus(panelStatus));
                                // Allows state loss because the commit can run around lifecycle
                                // changes.
                                transaction.commitAllowingStateLoss();
                            }
                        }
                    });
                }
            };
            runOnResumed(replaceTask);
        }
    }

    public void applyDefaultLook() {
        // Loads the default look synchronously with blockingGet, on the calling thread.
        YMKPrimitiveData.LookData look = (YMKPrimitiveData.LookData) Single.fromCallable(() -> PanelDataCenter.loadLook("default_original_looks", taskGroup))
                .blockingGet();
        FutureCallbacks.addCallback(LookEffectPanel.buildLookEffect(getMakeupCamCtrl().getApplyEffectCtrl(), look,
                taskGroup, getMakeupCamCtrl().getApplyExecutor()),
                new DefaultFutureCallback<ApplyEffectCtrl.EffectFeature>() {
                    @Override
                    public void onSuccess(ApplyEffectCtrl.EffectFeature result) {
                        // A clear-effect feature is applied together with the default look in one
                        // collection, so the default replaces the current makeup instead of
                        // stacking on it; getEffect reports the look as the collection's effect.
                        ApplyEffectCtrl.EffectFeature reset = EffectsPanel.createClearEffectTask(
                                LiveCameraCtrl.this.getMakeupCamCtrl().getLiveMakeupCtrl().getFilter());
                        makeupCamCtrl.applyEffect(new ApplyEffectCtrl.AnyValidFeatureCollection(
                                Arrays.asList(new ApplyEffectCtrl.EffectFeature[]{reset, result})) {
                            @Override
                            @Nullable
                            public YMKPrimitiveData.LookData getEffect() {
                                return result.getEffect();
                            }
                        });
                    }

                    // A failed build is ignored and leaves the current effects in place.
                    @Override
                    public void onFailure(Throwable throwable) {}
                });
    }

    public final void setInterceptTouch(boolean intercepted) {
        // Only InterceptableRelativeLayout views among the root and category containers change;
        // other views are skipped.
        java.util.function.Consumer<View> visitor = new java.util.function.Consumer<View>() {
            @Override
            public void accept(View view) {
                if (view instanceof InterceptableRelativeLayout) {
                    ((InterceptableRelativeLayout) view).setIntercepted(intercepted);
                }
            }
        };
        ViewSet.ofViews(rootView, categoryContainer).forEach(visitor);
    }

    public final void applyHistoryMakeups(HostMessage.Info skuHistoryInfo, List<Result2<SkuMetadata>> skuResults) {
        // Does nothing without history info or without any download results.
        if (skuHistoryInfo != null && !CollectionUtils.isEmpty(skuResults)) {
            Runnable runnable = new Runnable() {
                public final ApplyEffectCtrl.EffectFeature buildEffect(BeautyMode beautyMode, String paletteGuid,
                        String patternGuid, String peltaRelSection, YMKPrimitiveData.PaletteData palette,
                        List<YMKPrimitiveData.ColorData> colors, ApplyEffectCtrl.ConfigurationBuilder builder) {
                    // Eyebrow, eye shadow and lip colour draw from the pattern and palette ids and the
                    // colours the builder already holds. Hair dye needs its colouring as payload.
                    if (beautyMode == BeautyMode.HAIR_DYE) {
                        // Colours come from the palette guid and the given colours, and the count
                        // is the number of colours. Example: pattern "top" maps to the ombre
                        // pattern with section "top", so setGradient gets false; "bottom" gets
                        // true.
                        boolean ombre = "peltarel_pattern_one_color_ombre".equals(patternGuid);
                        PeltaRel.PeltaRelBuilder peltaRel = new PeltaRel.PeltaRelBuilder()
                                .setColors(PeltaRel.createColors(Collections.singletonList(paletteGuid), colors))
                                .setCount(colors.size());
                        if (ombre) {
                            // The ombre covers the top or the bottom of the hair: the gradient runs
                            // the other way for the top.
                            peltaRel.setPattern(YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE)
                                    .setGradient(!TextUtils.equals(peltaRelSection, "top"));
                        }
                        builder.setPayloadForAll(peltaRel.build());
                    }
                    return builder.build();
                }

                public final String getPaletteGuid(BeautyMode beautyMode, HostMessage.Makeup makeup) {
                    // An explicit palette guid wins; otherwise types that use the pattern as
                    // palette take the pattern guid, and the rest take the product item guid.
                    if (!StringUtils2.isEmpty(makeup.paletteGuid)) {
                        return makeup.paletteGuid;
                    }
                    return SkuTemplateUtils.usesPatternAsPalette(beautyMode) ? makeup.patternGuid : makeup.skuItemGuid;
                }

                public final String getPatternGuid(BeautyMode beautyMode, HostMessage.Makeup makeup) {
                    // For hair dye the stored value is a section name: "top" or "bottom" gives the
                    // ombre pattern and any other value the full one-colour pattern. Other modes
                    // keep the stored pattern.
                    String patternGuid = makeup.patternGuid;
                    return beautyMode == BeautyMode.HAIR_DYE
                            ? !TextUtils.equals(patternGuid, "top") && !TextUtils.equals(patternGuid, "bottom")
                            ? "peltarel_pattern_one_color_full" : "peltarel_pattern_one_color_ombre" : patternGuid;
                }

                @Override
                public void run() {
                    ArrayList<HostMessage.Makeup> makeups = skuHistoryInfo.makeups;
                    if (makeups != null) {
                        for (HostMessage.Makeup makeup : makeups) {
                            SkuTemplateUtils.toBeautyMode(makeup.type);
                            String type = makeup.type;
                            // Entries of the current product's type are skipped, since that
                            // product is applied through its own panel, as are entries whose
                            // product did not download. A null type is not skipped.
                            if (type != null && (type.equals(skuType)
                                    || !isSkuDownloaded(makeup, skuResults))) {
                                continue;
                            }
                            BeautyMode beautyMode = SkuTemplateUtils.toBeautyMode(makeup.type);
                            String patternGuid = getPatternGuid(beautyMode, makeup);
                            String paletteGuid = getPaletteGuid(beautyMode, makeup);
                            // Hair dye keeps the raw stored value as the ombre section; the
                            // pattern guid above has already been replaced.
                            String peltaRelSection = beautyMode == BeautyMode.HAIR_DYE ? makeup.patternGuid : "";
                            YMKPrimitiveData.PaletteData palette = PanelDataCenter.getPalette(paletteGuid, Boolean.FALSE,
                                    taskGroup);
                            // Skin toner needs only a palette; other modes need both a pattern and
                            // a palette, else the entry is skipped.
                            if (isSkuIncomplete(beautyMode, patternGuid, paletteGuid)) {
                                continue;
                            }
                            List colors = PanelDataCenter.getEffectsForGroup(palette);
                            int defaultIntensity = (int) LiveSettings.defaultIntensity(beautyMode);
                            // With both ids the colours get the resolved intensity; otherwise they
                            // all get the mode's default.
                            if (!TextUtils.isEmpty(patternGuid) && !TextUtils.isEmpty(paletteGuid)) {
                                TemplateConsts.PrimitiveDefaults.fillValues(colors,
                                        Collections.singletonList(resolveIntensity(patternGuid, paletteGuid, defaultIntensity)),
                                        defaultIntensity);
                            } else {
                                TemplateConsts.PrimitiveDefaults.fillValues(colors, Collections.emptyList(), defaultIntensity);
                            }
                            if (!colors.isEmpty()) {
                                Log.debug("LiveCameraCtrl",
                                        "applyUsedSkus->  beautyMode:" + beautyMode + " ,skuGuid:" + makeup.skuGuid
                                        + " ,patternGuid:" + patternGuid + " ,paletteGuid:" + paletteGuid
                                        + " ,intensity:" + ((YMKPrimitiveData.ColorData) colors.get(0)).getIntensity());
                            }
                            ApplyEffectCtrl.ConfigurationBuilder builder = getMakeupCamCtrl().getApplyEffectCtrl().newConfiguration(beautyMode)
                                    .setPatternIdForAll(patternGuid).setPaletteIdForAll(paletteGuid).setColorsForAll(colors);
                            // The colours are stored in LiveSettings before the effect is applied,
                            // so the settings and the preview agree.
                            LiveSettings.getInstance().setEffectsForMode(beautyMode, builder.getSetting(0).colors);
                            ApplyEffectCtrl.EffectFeature feature = buildEffect(beautyMode, paletteGuid, patternGuid,
                                    peltaRelSection, palette, colors, builder);
                            FutureCallbacks.addCallback(getMakeupCamCtrl().applyEffect(feature),
                                    new FutureCallback<ApplyEffectCtrl.EffectFeature>() {
                                        @Override
                                        public void onSuccess(ApplyEffectCtrl.EffectFeature result) {
                                            Log.debug("LiveCameraCtrl", "[applyConfiguration] - onSuccess result: " + result);
                                        }

                                        @Override
                                        public void onFailure(Throwable throwable) {
                                            Log.warnArgs("LiveCameraCtrl", "[applyConfiguration] - onFailure: ", throwable);
                                        }
                                    });
                        }
                    }
                }
            };
            // The whole loop runs on the apply executor, away from the main thread, because it
            // reads template data and palettes.
            getMakeupCamCtrl().getApplyExecutor().execute(runnable);
        }
    }

    public final void saveSkuPrefs() {
        // Pairs prefKeys[i] with prefValues[i]. Example: index 5 writes lookGuid under
        // "PREF_LOOK_GUID". Null fields are passed on as they are.
        int length = prefKeys.length;
        String[] prefValues = new String[7];
        prefValues[0] = skuGuid;
        prefValues[1] = skuPatternGuid;
        prefValues[2] = skuType;
        prefValues[3] = skuItemGuid;
        prefValues[4] = historySkuInfo;
        prefValues[5] = lookGuid;
        prefValues[6] = lookDownloadUrl;
        for (int i = 0; i < length; i++) {
            QuickLaunchPreferenceHelper.putStringValue(prefKeys[i], prefValues[i]);
        }
    }

    public final boolean isSkuDownloaded(HostMessage.Makeup makeup, List<Result2<SkuMetadata>> skuResults) {
        // The first entry with a matching product guid decides; a guid not in the list counts as
        // not downloaded.
        for (int i = 0; i < skuResults.size(); i++) {
            if (skuResults.get(i).getValue().getSkuGuid().equals(makeup.skuGuid)) {
                return skuResults.get(i).hasValue();
            }
        }
        return false;
    }

    public final void setCameraViewAlpha(boolean visible) {
        // Alpha 0 hides the preview without changing its visibility, so the surface is kept.
        if (visible) {
            cameraView.setAlpha(1.0F);
        } else {
            cameraView.setAlpha(0.0F);
        }
    }

    public final void setupCameraViews() {
        // Switches the renderer to fit-XY scaling, replacing the centre-inside type the controller
        // was built with.
        cameraView.getGPUImage().setScaleType(GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER);
        // These controls are hidden in this live mode; only the back button below is shown.
        ViewSet.ofView(rootView, categoryContainer,
                R.id.cameraMediaButtons,
                R.id.cameraTopBarContainer,
                R.id.resetEffectButton,
                R.id.cameraBottomBarContainer,
                R.id.unitSeekBar,
                R.id.consultation_watermark).hide();
        View backButton = findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(view -> onBackClick(view));
        // The loading action is created only when the camera can start; waitForFirstFrame or
        // onDestroy closes it.
        if (canStartCamera()) {
            loadingHolder.set(host.createAction(0L, 0));
        }
    }

    public final void blockTouchIfNeeded() {
        // Effects and looks never block touches; other categories do unless a consultation brand
        // id is set.
        if (shouldBlockTouch(currentCategory)) {
            setInterceptTouch(true);
        }
    }

    public final void postTryLookVisibility(int visibility, boolean resetName) {
        Activity hostActivity = activity;
        if (hostActivity != null) {
            // runOnUiThread runs at once when already on the UI thread and posts otherwise, so
            // this is safe from the camera executor.
            hostActivity.runOnUiThread(() -> setTryLookVisibilityOnUi(visibility, resetName));
        }
    }

    public final void applyPanelStatus(PanelDisplayStatus status) {
        PanelDisplayStatus none = PanelDisplayStatus.NONE;
        // NONE only records the status and neither shows nor hides anything.
        if (status == none) {
            panelStatus = none;
            return;
        }
        // An unchanged status only reapplies visibility, with no animation; demo mode keeps an
        // open panel hidden. openPanelFragment sets panelStatus before calling here, so it takes
        // this path.
        if (panelStatus == status) {
            switch (status) {
                case OPEN:
                    if (!LiveDemoConfigHelper.getInstance().isDemoMode()) {
                        setPanelVisible(true);
                    }
                    break;
                default:
                    setPanelVisible(false);
                    break;
            }
            return;
        }
        Animator animator;
        // A new OPEN status shows the panel first and fades it in; a new CLOSE status records the
        // status, fades the panel out and hides it when the animation ends.
        switch (status) {
            case OPEN:
                {
                    AnimatorListenerAdapter openListener = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Each listener removes itself once its animation ends and asks the
                            // container for a new layout.
                            animation.removeListener(this);
                            panelContainer.requestLayout();
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {}
                    };
                    setPanelVisible(true);
                    panelStatus = PanelDisplayStatus.OPEN;
                    animator = AnimatorInflater.loadAnimator(activity, R.animator.panel_slide_fade_in_top);
                    animator.addListener(openListener);
                    break;
                }
            default:
                {
                    AnimatorListenerAdapter closeListener = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animation.removeListener(this);
                            panelContainer.requestLayout();
                            setPanelVisible(false);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {}
                    };
                    panelStatus = PanelDisplayStatus.CLOSE;
                    animator = AnimatorInflater.loadAnimator(activity, R.animator.panel_slide_fade_out_bottom);
                    animator.addListener(closeListener);
                    break;
                }
        }
        // Without a committed panel view no animation starts, though the new status is still
        // recorded.
        View panelView = getCurrentPanelView();
        if (panelView != null) {
            animator.setTarget(panelView);
            animator.start();
        }
    }

    public final void applyAllBeautyModes() {
        // One feature per effect mode, built from that mode's default setting, all applied as one
        // collection.
        Collection<ApplyEffectCtrl.EffectFeature> features = new LinkedList<>();
        for (BeautyMode beautyMode : ApplyEffectCtrl.effectModes) {
            features.add(buildApplyEffect(beautyMode, CameraCtrl.getDefaultSetting(beautyMode)));
        }
        applyEffectsCollection(features);
    }

    public final void enterModeWithCategory(BeautyMode beautyMode, String subType, @Nullable Bundle bundle) {
        LiveCategoryCtrl.LiveCategory category = LiveCategoryCtrl.LiveCategory.fromIntent(beautyMode,
                activity.getIntent(), subType);
        // The tab strip is updated before the panel loads. currentTab changes only for categories
        // in the MAKEUP tab.
        categoryCtrl.selectCategory(category);
        openPanelFragment(category, bundle);
        LiveCategoryCtrl.TabCategory tab = category.getTabCategory();
        LiveCategoryCtrl.TabCategory makeupTab = LiveCategoryCtrl.TabCategory.MAKEUP;
        if (tab == makeupTab) {
            currentTab = makeupTab;
        }
    }

    public final void updateSliderFromBenchmark() {
        // Needs an open camera. Example: with no override, a max of 100 and an offset of 20, the
        // slider goes to 80.
        if (camera == null) {
            return;
        }
        LiveMakeupCtrl.IntensitySeekBar seekBar = getMakeupCamCtrl().getLiveMakeupCtrl().getIntensitySeekBar();
        int override = LiveCameraCtrl.intensityOverride;
        setSliderPosition(override < 0 ? seekBar.getMax() - seekBar.getOffset() : override);
    }

    public final void setupPreviewFilters() {
        CLMakeupLiveFilter liveFilter = getMakeupCamCtrl().getLiveMakeupCtrl().getFilter();
        // The group records whether the renderer has a non-empty output size each time that size
        // changes.
        FilterGroup filterGroup = new FilterGroup() {
            @Override
            public void onOutputSizeChanged(int width, int height) {
                Log.debug("LiveCameraCtrl", "onOutputSizeChanged width " + width + " height " + height);
                super.onOutputSizeChanged(width, height);
                LiveCameraCtrl.this.hasOutputSize = width > 0 && height > 0;
            }
        };
        filterGroup.addFilter(liveFilter);
        // Test mirror value 2 adds a portrait left-right flip and 3 a landscape flip; 0 falls back
        // to a landscape flip only for a consultation-only camera. Any other value adds no flip.
        int flipMode = TestConfigHelper.getInstance().getCameraMirror();
        if (flipMode != 0) {
            if (flipMode != 2) {
                if (flipMode == 3) {
                    CLMakeupLiveLeftRightFlipFilter flipFilter = new CLMakeupLiveLeftRightFlipFilter();
                    flipFilter.setFlipMode(CLMakeupLiveLeftRightFlipFilter.FLIP_MODE.FOR_LANDSCAPE_ORIENTATION);
                    filterGroup.addFilter(flipFilter);
                }
            } else {
                CLMakeupLiveLeftRightFlipFilter flipFilter = new CLMakeupLiveLeftRightFlipFilter();
                flipFilter.setFlipMode(CLMakeupLiveLeftRightFlipFilter.FLIP_MODE.FOR_PORTRAIT_ORIENTATION);
                filterGroup.addFilter(flipFilter);
            }
        } else if (isConsultationCameraOnly()) {
            CLMakeupLiveLeftRightFlipFilter flipFilter = new CLMakeupLiveLeftRightFlipFilter();
            flipFilter.setFlipMode(CLMakeupLiveLeftRightFlipFilter.FLIP_MODE.FOR_LANDSCAPE_ORIENTATION);
            filterGroup.addFilter(flipFilter);
        }
        cameraView.setFilter(filterGroup);
    }

    public final void updatePreviewType() {
        LiveBaseFragment panel = currentPanel;
        // Only looks panels receive the preview type, as a photo or not-photo flag.
        if (!(panel instanceof LookEffectPanel)) {
            return;
        }
        ((LookEffectPanel) panel).setPhotoMode(previewType.isPhoto());
    }

    public final Single<String> loadLookFromIntent(Intent intent) {
        // The fields are set before the deferred source runs, since loadLookSource reads them when
        // it is subscribed, on the io scheduler.
        lookGuid = intent.getStringExtra("extra_look_guid");
        lookDownloadUrl = intent.getStringExtra("extra_download_url");
        Log.debug("LiveCameraCtrl", "getDownloadLookTask(), lookGuid:" + lookGuid + " ,lookDownloadUrl:" + lookDownloadUrl);
        return Single.defer(() -> loadLookSource()).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public final void updateDisplayOrientation() {
        // Needs an open camera and the display captured in onCreate; the orientation comes from
        // the display rotation and the opened camera id.
        int displayOrientation = CameraIdUtils.getDisplayOrientation(display.getRotation(), cameraId);
        camera.setDisplayOrientation(displayOrientation);
    }

    /**
     * The main intensity is the first template intensity, else the palette's first colour, else
     * the given default.
     */
    public int resolveIntensity(String patternGuid, String paletteGuid, int defaultIntensity) {
        // The first template intensity wins, then the palette's first colour; -1 marks "not found"
        // at each step. Example: no template ids and a first colour of 60 gives 60; neither gives
        // the default.
        List<Integer> intensities = PanelDataCenter.getIntegerIds(patternGuid, paletteGuid);
        int intensity;
        if (!intensities.isEmpty()) {
            intensity = intensities.get(0).intValue();
        } else {
            intensity = -1;
        }
        YMKPrimitiveData.PaletteData palette = PanelDataCenter.getPalette(paletteGuid, Boolean.FALSE, taskGroup);
        if (intensity == -1) {
            List<YMKPrimitiveData.ColorData> colors = PanelDataCenter.getEffectsForGroup(palette);
            if (!CollectionUtils.isEmpty(colors)) {
                intensity = colors.get(0).getIntensity();
            } else {
                intensity = -1;
            }
        }
        return intensity == -1 ? defaultIntensity : intensity;
    }

    public final Camera.Size setupPreviewSize() {
        // Must run with an open camera; startCamera calls it before anything reads
        // benchmarkResult.
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        float fps = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getFps();
        ToastPadding fitSize = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getResolution();
        Log.debug("LiveCameraCtrl", "setupPreviewSize(): benchmark from = " + QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getBenchmarkDataSource());
        // A benchmark-sourced setup picks by frame rate and pixel area, scaled by 15 for photo or
        // 20 for video. Other sources pick the supported size closest to the saved resolution.
        // Example: 1280x720 gives an area of 921600.
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getBenchmarkDataSource().equals("from_benchmark")) {
            benchmarkResult = LiveMakeupBenchmark.selectFrameRateFromSizes(supportedPreviewSizes, fps,
                    fitSize.getWidth() * fitSize.getHeight(), getPreviewScale());
        } else {
            benchmarkResult = LiveMakeupBenchmark.selectClosestPreviewFromSizes(supportedPreviewSizes, fitSize.getWidth(),
                    fitSize.getHeight(), isFullScreenPreview());
        }
        int testPreviewWidth = TestConfigHelper.getInstance().getCameraPreviewWidth();
        int testPreviewHeight = TestConfigHelper.getInstance().getCameraPreviewHeight();
        // Test preview sizes apply only with the front-facing flag, and they overwrite the chosen
        // size in place.
        if (!useBackCamera && testPreviewWidth > 0 && testPreviewHeight > 0) {
            Log.debug("LiveCameraCtrl",
                    "Use testing preview size. width=" + testPreviewWidth + ", height=" + testPreviewHeight);
            PfCamera.CameraSize size = benchmarkResult.size;
            size.width = testPreviewWidth;
            size.height = testPreviewHeight;
        }
        Log.debug("LiveCameraCtrl", "setupPreviewSize(): result width = " + benchmarkResult.size.getWidth()
                + ", benchmarkResult.size.height = " + benchmarkResult.size.getHeight());
        Camera.Size chosenSize = camera.new Size(benchmarkResult.size.width, benchmarkResult.size.height);
        // The renderer's frame size and the camera's preview size get the same dimensions; the
        // preview frames are later cropped as NV21 data by PreviewFrameProcessor.
        makeupCamCtrl.getLiveMakeupCtrl().getFilter().setFrameSize(chosenSize.width, chosenSize.height);
        parameters.setPreviewSize(chosenSize.width, chosenSize.height);
        parameters.setPreviewFormat(17);
        sendBenchmarkMessages(benchmarkResult);
        // The picture size is set only when a supported picture size matches the preview exactly.
        for (Camera.Size pictureSize : parameters.getSupportedPictureSizes()) {
            if (pictureSize.width == chosenSize.width && pictureSize.height == chosenSize.height) {
                parameters.setPictureSize(chosenSize.width, chosenSize.height);
            }
        }
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        // Auto focus is preferred; continuous-picture is used only when auto is unsupported; with
        // neither the default stays.
        if (supportedFocusModes.contains("auto")) {
            parameters.setFocusMode("auto");
        } else if (supportedFocusModes.contains("continuous-picture")) {
            parameters.setFocusMode("continuous-picture");
        }
        camera.setParameters(parameters);
        getMakeupCamCtrl().getLiveMakeupCtrl().setPreviewSize(chosenSize);
        LiveMakeupBenchmark.PreviewConfig result = benchmarkResult;
        PfCamera.CameraSize resultSize = result.size;
        // Example: a 640x480 preview is low resolution whatever its frame rate; 1280x720 is low
        // only if the benchmark frame rate is negative.
        lowResPreview = resultSize.width == 640 && resultSize.height == 480 || result.frameRate < 0.0F;
        return chosenSize;
    }

    public final void showBackHandler() {
        // Any earlier back window is closed first, so only one handles the back button at a time.
        if (backHandlerHolder.hasSession()) {
            backHandlerHolder.close();
        }
        WindowController window = (WindowController) host.createEmptyAction();
        backHandlerHolder.set(window);
        window.setViews(Collections.singletonList(activity.findViewById(R.id.cameraBackButton)));
        window.setEnabled(true);
        // Back presses while the download runs close the window and then go to the activity.
        window.setOnBackPressedListener(() -> onBackWindowPressed(window));
    }

    @Override
    public void loadBenchmarkConfig() {
        // Without both permissions no benchmark data is loaded.
        if (!hasPermissions()) {
            return;
        }
        // A stored benchmark only refreshes the low-end device flag.
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark()) {
            CameraFeatureFlags.updateLowEndDevice();
            return;
        }
        CloudBenchmark.Result benchmark = CloudBenchmark.fetch();
        // A null cloud result stores nothing, so the fetch is tried again the next time this runs.
        if (benchmark != null) {
            QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.setBenchmarkDataSource("from_cloud_" + benchmark.version);
            CloudBenchmark.CameraBenchmark cameraBenchmark = benchmark.camera;
            ToastPadding fitSize = new ToastPadding(cameraBenchmark.res_width, cameraBenchmark.res_height);
            // Example: a cloud resolution of 1280x720 gives an area of 921600; front and back
            // scores are estimated from that area and the cloud FPS.
            float area = fitSize.getWidth() * fitSize.getHeight();
            LiveMakeupBenchmark.PreviewConfig front = CameraIdUtils.estimate(1, cameraBenchmark.fps, area);
            LiveMakeupBenchmark.PreviewConfig back = CameraIdUtils.estimate(0, cameraBenchmark.fps, area);
            CameraCtrl.onBenchmarkResult(new GpuBenchmarkActivity.BenchmarkResult.Builder().fitSize(fitSize)
                    .cpuFps(cameraBenchmark.cpu_fps).gpuFps(cameraBenchmark.fps)
                    .frontCamera(CameraIdUtils.toScore(front)).backCamera(CameraIdUtils.toScore(back)).build());
            QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.saveResolution(fitSize);
            QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.setHadRunGpuBenchmark(true);
        }
    }

    public final ApplyEffectCtrl.EffectFeature buildApplyEffect(BeautyMode beautyMode, LiveSetting setting) {
        // Every field of the configuration comes from the mode's live settings payload.
        LiveSettings live = setting.getPayload();
        return getMakeupCamCtrl().getApplyEffectCtrl().newConfiguration(beautyMode)
                .setPatternIdForAll(live.getPrimaryColor(beautyMode)).setPaletteIdForAll(live.getSecondaryColor(beautyMode))
                .setColorsForAll(live.getEffects(beautyMode)).setPayloadForAll(live.getPayload(beautyMode)).build();
    }

    @MainThread
    public final void showPerformanceHint(boolean isGpuScoreLow) {
        // Shown once: the static flag, a live activity, a low-end device or a low GPU score, and
        // no stored opt-out are all required. Example: a device that is not low end with a low
        // score of true still shows the dialog.
        if (!performanceHintShown && HangupListeners.of(activity).isAlive()) {
            if (!CameraFeatureFlags.isLowEndDevice() && !isGpuScoreLow) {
                return;
            }
            if (PreferenceHelper.getBoolean("HAS_SHOWN_LIVE_MAKEUP_PERFORMANCE_HINT", false)) {
                return;
            }
            performanceHintShown = true;
            new AlertDialog.Builder(activity).warningStyle()
                    .setMessage(R.string.camera_live_makeup_warning_message)
                    .setCheckBoxText(R.string.Message_Dialog_Do_not_ask_me_agian)
                    .setPositiveButton(R.string.dialog_Ok, new AlertDialog.CheckBoxOnClickListener() {
                        @Override
                        public void onCheck(DialogInterface dialog, int which, boolean isChecked) {
                            // The opt-out is stored only when the box is ticked; otherwise the
                            // dialog can show again in a later process.
                            if (isChecked) {
                                PreferenceHelper.setBoolean("HAS_SHOWN_LIVE_MAKEUP_PERFORMANCE_HINT", true);
                            }
                        }
                    }).show();
        }
    }

    @Override
    public boolean canNavigateBack() {
        // A panel that exits on back ends the screen through the exit listener, and the back
        // result is still computed below.
        if (currentPanel.isExitOnBack()) {
            trackBackAndFinish();
        }
        LiveBaseFragment panel = currentPanel;
        // Panels other than camera panels always report the back press as handled.
        return !(panel instanceof BaseCameraPanel) || ((BaseCameraPanel) panel).onBackPressed();
    }

    /**
     * The beauty mode of the open panel; UNDEFINED while none is open.
     */
    public BeautyMode getBeautyMode() {
        // Reads the panel recorded by replacePanel, which may not have been committed yet.
        return currentPanel != null ? currentPanel.getBeautyMode() : BeautyMode.UNDEFINED;
    }

    public final View getCurrentPanelView() {
        // Reads the fragment committed in the container, not currentPanel, so while a replace is
        // pending this returns the old panel's view.
        LiveBaseFragment fragment = (LiveBaseFragment) activity.getSupportFragmentManager().findFragmentById(panelContainerId);
        return fragment != null ? fragment.getContentView() : null;
    }

    public final void resetCategory() {
        // Clears the category first, so the MAKEUP tab below is entered from no category.
        currentCategory = LiveCategoryCtrl.LiveCategory.NONE;
        selectTab(LiveCategoryCtrl.TabCategory.MAKEUP);
    }

    public final void trackBackAndFinish() {
        // The stay-time event is sent before the exit listener runs; with no listener only the
        // event is sent.
        new YMKMakeupStayTimeEvent(YMKMakeupStayTimeEvent.Button.BACK).send();
        CameraCtrl.ExitListener listener = exitListener;
        if (listener != null) {
            listener.onExit();
        }
    }

    @Override
    public void onCreate() {
        Log.info("LiveCameraCtrl", "Create");
        // The display is captured first; orientation and frame cropping read it later.
        display = activity.getWindowManager().getDefaultDisplay();
        StatusManager.getInstance().setSessionId(SessionIds.newId());
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            ResourcePreloader.preload();
        }
        // Created before initViews, since FocusCtrl is built there with this sound player.
        soundPlayer = new SoundPlayer(activity);
        Intent intent = activity.getIntent();
        fromPreviousPage = CameraCtrl.isFromPreviousPage(intent);
        isMirrorMode = CameraCtrl.isMirrorMode(intent);
        fromOneOnOneHistory = intent != null && intent.getBooleanExtra("FROM_ONE_ON_ONE_HISTORY", false);
        if (fromOneOnOneHistory) {
            // the history's look is its panel's to apply (onResume), under the key the looks panel reads
            // (as CameraController.startCamera gives the look a live camera starts with)
            intent.putExtra("Guid", intent.getStringExtra("extra_look_guid"));
        }
        // initViews finds the shopping cart views that initPreviewView uses, and it creates
        // focusCtrl, which is attached below.
        initViews();
        initPreviewView();
        resumeQuickLaunch();
        CameraIdUtils.init(activity);
        Log.debug("LiveCameraCtrl", "setIntentFromCamera to false");
        StatusManager.getInstance().setIntentFromCamera(false);
        StatusManager.getInstance().setFromLiveCam(false);
        StatusManager.getInstance().setSelectedGuids(Collections.emptyList());
        BeautyEffectBuilder.resetCurrentState();
        // The filter group is set before the default effects are applied to the live filter.
        setupPreviewFilters();
        applyAllBeautyModes();
        getMakeupCamCtrl().getLiveMakeupCtrl().setFocusCtrl(focusCtrl);
        getMakeupCamCtrl().getLiveMakeupCtrl().setButtonsVisible(false, false, false, false);
        setupCameraViews();
        if (canStartCamera()) {
            registerLiveEventReceiver();
        }
        // The quick-launch lists are loaded last; the look and product steps that add to them run
        // later, from onResume.
        loadQuickLaunchPrefs();
        panelContainer.setVisibility(View.GONE);
    }

    public final void openPanelFragment(LiveCategoryCtrl.LiveCategory category, @Nullable Bundle bundle) {
        // Picking the open category again only hands the bundle to the current panel.
        if (category.getTabCategory() == currentTab && category == currentCategory) {
            // currentPanel is still null while the tab strip's first pick of this category loads
            if (currentPanel != null) {
                currentPanel.setPendingBundle(bundle);
            }
            return;
        }
        currentCategory = category;
        // The panel loads asynchronously and the host owns the subscription; load errors are only
        // logged.
        host.addDisposable(categoryCtrl.loadPanel(category, false).subscribe(new io.reactivex.functions.Consumer<LiveBaseFragment>() {
            @Override
            public void accept(LiveBaseFragment panel) throws Exception {
                panel.setPendingBundle(bundle);
                if (panel instanceof BaseCameraPanel) {
                    ((BaseCameraPanel) panel).setOnCloseListener(new Runnable() {
                        @Override
                        public void run() {
                            unblockTouch();
                            resetCategory();
                        }
                    });
                }
                blockTouchIfNeeded();
                replacePanel(panel);
                panelStatus = PanelDisplayStatus.OPEN;
                applyPanelStatus(panelStatus);
                // Eye shadow redraws the container after 550 ms, once the opening animation has
                // had time to run.
                if (currentCategory == LiveCategoryCtrl.LiveCategory.EYE_SHADOW) {
                    Globals.postOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (panelContainer != null) {
                                panelContainer.invalidate();
                            }
                        }
                    }, 550L);
                }
            }
        }, ErrorConsumers.LOG));
    }

    public final void setPanelVisible(boolean visible) {
        View panelView = getCurrentPanelView();
        if (panelView != null) {
            // INVISIBLE keeps the layout space, unlike GONE. Nothing changes until a panel view
            // exists.
            panelView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            panelContainer.setVisibility(!visible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        Log.info("LiveCameraCtrl", "Destroy");
        // Live control and sound resources are released first, then the receiver is unregistered
        // at most once, and all network tasks and the Rx subscriptions are cancelled.
        EventUnit.clear(activity.getIntent());
        getMakeupCamCtrl().getLiveMakeupCtrl().onDestroy();
        soundPlayer.release();
        loadingHolder.close();
        BroadcastReceiver receiver = liveEventReceiver;
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            liveEventReceiver = null;
        }
        NetworkTaskProvider.getInstance().cancelAllTask();
        lookTask.dispose();
        fpsDebugSubscription.dispose();
    }

    /**
     * The live preview runs: the camera is open and its surface and host are ready.
     */
    public final boolean isLivePreviewReady() {
        // Unlike startCamera's check, this also requires the camera to be open.
        return previewEnabled && camera != null && surfaceValid.get() && hostReady.get() && surfaceReady.get();
    }

    public final synchronized void startCamera() {
        // Runs on the CameraRunner executor. A second call while a camera is open does nothing.
        if (!previewEnabled) {
            return;
        }
        boolean previewReady = surfaceValid.get() && hostReady.get() && surfaceReady.get();
        if (camera == null && previewReady) {
            // The try-look text shows only in mirror mode with a look entry.
            setTryLookVisibility(isMirrorMode && entryMode == 1 ? View.VISIBLE : View.GONE);
            Log.info("LiveCameraCtrl", "startCamera");
            try {
                PreferenceHelper.setUsingBackCamera(useBackCamera);
                int id = cameraId = CameraIdUtils.getCameraId(1);
                try {
                    // The facing is read only after the open succeeds; useBackCamera is then set
                    // from it.
                    camera = Camera.open(id);
                } catch (Exception e) {
                    // Any partly opened camera is released. Two installed packages and the device
                    // maker only choose the log message; every path shows the permission toast
                    // through the handler and exits the screen.
                    Camera failedCamera = camera;
                    if (failedCamera != null) {
                        try {
                            failedCamera.release();
                        } catch (Exception ignored) {}
                    }
                    camera = null;
                    if (!PackageUtils.isInstalled(Globals.getContext(), "com.huawei.pmplus")
                            && !PackageUtils.isInstalled(Globals.getContext(), "com.lbe.security.miui")) {
                        String manufacturer = Build.MANUFACTURER;
                        if (!"Xiaomi".equalsIgnoreCase(manufacturer) && !"HUAWEI".equalsIgnoreCase(manufacturer)) {
                            Log.debug("LiveCameraCtrl", "Open Camera failed: Permission denied.");
                        } else {
                            Log.debug("LiveCameraCtrl",
                                    "Open Camera failed: com.huawei.pmplus or com.lbe.security.miui package is installed.");
                        }
                    } else {
                        Log.debug("LiveCameraCtrl",
                                "Open Camera failed: com.huawei.pmplus or com.lbe.security.miui package is installed.");
                    }
                    handler.post(() -> ToastUtils.showMessage(R.string.camera_permission_warning_message));
                    trackBackAndFinish();
                    return;
                }
                // Facing 0 is the back camera in Android's camera info.
                useBackCamera = CameraIdUtils.getFacing(cameraId) == 0;
                Log.debug("LiveCameraCtrl", "isCameraFacingBack=" + String.valueOf(useBackCamera));
                // The preview size is chosen before the camera is read again, because
                // benchmarkResult below comes from it.
                updatePanelBackground(setupPreviewSize());
                Camera.Parameters parameters = camera.getParameters();
                updateDisplayOrientation();
                // Demo focus mode prefers continuous-picture, with a moving-focus callback for the
                // back camera, and falls back to auto.
                if (LiveDemoConfigHelper.getInstance().isFocusModeEnabled()) {
                    if (CameraIdUtils.supportsContinuousPicture(parameters)) {
                        parameters.setFocusMode("continuous-picture");
                        if (useBackCamera) {
                            camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {
                                @Override
                                public void onAutoFocusMoving(boolean start, Camera movingCamera) {
                                    Log.info("onAutoFocusMoving", String.valueOf(start));
                                    if (start) {
                                        LiveMakeupCtrl.setAutoFocusMoving(true);
                                    } else {
                                        LiveMakeupCtrl.setAutoFocusMoving(false);
                                    }
                                }
                            });
                        }
                    } else if (CameraIdUtils.supportsAutoFocus(parameters)) {
                        parameters.setFocusMode("auto");
                    }
                }
                camera.setParameters(parameters);
                PfCamera.CameraSize size = benchmarkResult.size;
                int previewWidth = size.width;
                int previewHeight = size.height;
                // The frame processor is built with the chosen preview size, which its aspect
                // check and crop depend on.
                camera.setPreviewCallback(new PreviewFrameProcessor(previewWidth, previewHeight));
                getMakeupCamCtrl().getLiveMakeupCtrl().setCamera(camera, cameraId);
                // Posted to the main thread: layout, focus, zoom and the first-frame wait run
                // there, and the preview starts afterwards.
                setupCameraParameters(previewWidth, previewHeight);
                frameRateMonitor.fpsEvent.previewSize(previewWidth, previewHeight).setFacing(useBackCamera);
                // Enabled only after the event has the preview size and facing it will report.
                frameRateMonitor.enabled = true;
                // Any queued task runs with the open camera and is replaced so it cannot run
                // twice.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(pendingTask);
                pendingTask = Runnables.doNothing();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateSliderFromBenchmark();
                    }
                });
            } catch (Exception e) {
                // Any failure after the open releases the camera and exits on the UI thread with a
                // toast that no camera is available.
                Log.errorArgs("LiveCameraCtrl", "startCamera", e);
                Camera failedCamera = camera;
                if (failedCamera != null) {
                    failedCamera.release();
                    camera = null;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.builder().longDuration()
                                .text(PfCommons.getAppContext().getResources().getText(R.string.launcherNoCameraAvailable))
                                .show();
                        trackBackAndFinish();
                    }
                });
            }
            return;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.info("LiveCameraCtrl", "surfaceCreated");
        // A surface created while paused is ignored; onResume later toggles visibility to recreate
        // it.
        if (hostReady.get() && surfaceReady.get()) {
            surfaceValid.set(true);
            cameraRunner.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.info("LiveCameraCtrl", "surfaceDestroyed");
        // Cleared first, so a start already queued on the executor finds the surface invalid and
        // leaves the camera closed.
        surfaceValid.set(false);
        cameraRunner.stop();
        setCameraViewAlpha(false);
    }

    /**
     * MAKEUP uses the prebuilt makeup panel directly and leaves currentCategory unchanged, hiding
     * the shutter while its menu shows; the other tabs show it again. EFFECTS, LOOKS, HAIR and
     * RETOUCH go through openPanelFragment. currentTab is set for every value, including
     * unhandled ones.
     */
    public final void selectTabCategory(LiveCategoryCtrl.TabCategory category, @Nullable Bundle bundle) {
        switch (category) {
            case EFFECTS:
                new YMKLiveCamEvent(YMKLiveCamEvent.Operation.EFFECT, getLiveCamMode(), getTabCategory()).send();
                openPanelFragment(LiveCategoryCtrl.LiveCategory.EFFECTS, bundle);
                break;
            case LOOKS:
                new YMKLiveCamEvent(YMKLiveCamEvent.Operation.LOOKS, getLiveCamMode(), getTabCategory()).send();
                openPanelFragment(LiveCategoryCtrl.LiveCategory.LOOKS, bundle);
                break;
            case HAIR:
                new YMKLiveCamEvent(YMKLiveCamEvent.Operation.HAIR, getLiveCamMode(), getTabCategory()).send();
                openPanelFragment(LiveCategoryCtrl.LiveCategory.HAIR, bundle);
                break;
            case RETOUCH:
                new YMKLiveCamEvent(YMKLiveCamEvent.Operation.RETOUCH, getLiveCamMode(), getTabCategory()).send();
                openPanelFragment(LiveCategoryCtrl.LiveCategory.RETOUCH, bundle);
                break;
            case MAKEUP:
                // A NONE tab is only logged; the MAKEUP panel still opens.
                if (LiveCategoryCtrl.TabCategory.NONE == getTabCategory()) {
                    Log.warnThrowable("LiveCameraCtrl", "getTabCategory() is NONE", new IllegalStateException());
                }
                new YMKLiveCamEvent(YMKLiveCamEvent.Operation.MAKEUP, getLiveCamMode(), getTabCategory()).send();
                replacePanel(categoryCtrl.getCameraPanelInstance());
                // The status is set before the call, so applyPanelStatus takes the
                // unchanged-status path and shows the panel without animation.
                applyPanelStatus(panelStatus = PanelDisplayStatus.OPEN);
                setCaptureButtonsVisible(false);
                setMediaButtonsVisible(false);
                break;
            default:
                break;
        }
        if (category != LiveCategoryCtrl.TabCategory.MAKEUP) {
            setCaptureButtonsVisible(true);
            setMediaButtonsVisible(true);
        }
        currentTab = category;
    }

    public final void initViews() {
        cameraArea = findViewById(R.id.CameraArea);
        focusAreaView = (FocusAreaView) findViewById(R.id.focusAreaView);
        zoomView = (CameraZoomView) findViewById(R.id.cameraZoomView);
        shoppingCartContainer = findViewById(R.id.shoppingCartContainer);
        shopCartCount = (TextView) findViewById(R.id.shopCartCount);
        // Taps in the category strip go to openPanelFragment and tab taps to selectTabCategory.
        categoryCtrl.setListener(new LiveCategoryCtrl.CategoryListener() {
            @Override
            public void onCategorySelected(LiveCategoryCtrl.LiveCategory category, String subType, @Nullable Bundle bundle) {
                openPanelFragment(category, bundle);
            }

            @Override
            public void onTabSelected(LiveCategoryCtrl.TabCategory category, @Nullable Bundle bundle) {
                selectTabCategory(category, bundle);
            }
        });
        panelContainer = findViewById(R.id.cameraPanelContainer);
        // FocusCtrl needs the sound player from onCreate and the focus area view found above.
        focusCtrl = new FocusCtrl(soundPlayer, focusAreaView);
        BaseBundle extras = activity.getIntent().getExtras();
        BeautyMode undefined = BeautyMode.UNDEFINED;
        // The initial beauty mode comes from the "SkuType" extra; with no extras it stays
        // UNDEFINED.
        BeautyMode beautyMode = extras != null ? BeautyMode.valueOfDeepLinkType(extras.getString("SkuType", "")) : undefined;
        EventHelper.setSourceId("");
        ConsultationLookHowToUnit.setCurrentLook("");
        BeautyMode initialMode = beautyMode;
        // The initial panel opens once the category control has finished initialising.
        categoryCtrl.doOnInitialized(() -> enterInitialMode(initialMode));
        if (TestConfigHelper.getInstance().isDebugMode()) {
            findViewById(R.id.debugInfoContainer).setVisibility(View.VISIBLE);
        }
    }

    public void triggerMirrorMode(Intent intent) {
        // Outside mirror mode the intent is ignored, so neither the broadcasts nor the launch
        // intent change anything.
        if (!isMirrorMode) {
            return;
        }
        // A new network context and the disposal of the old chain keep a previous download from
        // applying results after this trigger.
        taskGroup = NetworkTaskHelper.INSTANCE.createContext();
        intentHandled.set(true);
        lookTask.dispose();
        skuGuid = intent.getStringExtra("extra_sku_guid");
        skuPatternGuid = intent.getStringExtra("extra_sku_pattern_guid");
        skuType = intent.getStringExtra("extra_sku_type");
        skuItemGuid = intent.getStringExtra("extra_sku_item_guid");
        // A product guid sets product mode (2); otherwise the trigger is treated as a look (1).
        entryMode = !TextUtils.isEmpty(skuGuid) ? 2 : 1;
        skuSubPalette = intent.getStringExtra("extra_sku_sub_palette");
        ArrayList downloadSkuList = new ArrayList<>();
        String historyExtra = intent.getStringExtra("extra_history_sku_list");
        historySkuInfo = historyExtra;
        HostMessage.Info skuHistoryInfo;
        // History JSON is parsed only when the extra is present; every history makeup's product is
        // queued for download.
        if (historyExtra != null) {
            skuHistoryInfo = Model.parseFromJSON(HostMessage.Info.class, historyExtra);
        } else {
            skuHistoryInfo = null;
        }
        if (skuHistoryInfo != null) {
            ArrayList<HostMessage.Makeup> makeups = skuHistoryInfo.makeups;
            if (makeups != null) {
                for (HostMessage.Makeup makeup : makeups) {
                    downloadSkuList.add(makeup.skuGuid);
                }
            }
        }
        String currentSkuGuid = skuGuid;
        // The current product is added unless the history already lists it. Example: history A and
        // B with current B gives [A, B]; current C gives [A, B, C].
        if (currentSkuGuid != null && !downloadSkuList.contains(currentSkuGuid)) {
            downloadSkuList.add(skuGuid);
        }
        ServerLogRouter.log("LiveCameraCtrl", "triggerMirrorMode mCurrentSkuGuid=" + skuGuid);
        ServerLogRouter.log("LiveCameraCtrl", "triggerMirrorMode mSkuHistoryInfo=" + historySkuInfo);
        ServerLogRouter.log("LiveCameraCtrl", "triggerMirrorMode downloadSkuList=" + downloadSkuList);
        ServerLogRouter.log("LiveCameraCtrl", "triggerMirrorMode begin download look and sku.");
        HostMessage.Info finalSkuHistoryInfo = skuHistoryInfo;
        // The look loads on io while the back handler shows; the template loads on io; the look
        // and product downloads are applied on the main thread, then the history makeups. Success
        // and failure both end in triggerPanel2.
        lookTask = loadLookFromIntent(intent)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showBackHandler())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(backHandlerHolder::close)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(guid -> loadSkuTemplate(guid))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(look -> applySkuSelection(downloadSkuList, (YMKPrimitiveData.LookData) look))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(results -> applyHistorySkus(finalSkuHistoryInfo, (List) results))
                .subscribe(results -> onSkusApplied((List) results), throwable -> onLookLoadError((Throwable) throwable));
    }

    private void onSkusApplied(List results) throws Exception {
        // Runs after the history step and rebuilds the panel from the product fields.
        triggerPanel2();
    }

    @Override
    public void onNewIntent() {
        // The beauty mode comes from the "SkuType" extra of the current intent.
        BaseBundle extras = activity.getIntent().getExtras();
        BeautyMode beautyMode = BeautyMode.UNDEFINED;
        if (extras != null) {
            String type = extras.getString("SkuType", "");
            extras.getString("SkuGuid", "");
            beautyMode = BeautyMode.valueOfDeepLinkType(type);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("BUNDLE_KEY_CALL_ON_NEW_INTENT", true);
        panelContainer.setVisibility(View.VISIBLE);
        LiveBaseFragment panel = currentPanel;
        // The same mode only resets the open page; a camera panel with another mode closes first
        // and the new mode is entered from its close listener.
        if (panel != null && panel.getBeautyMode() == beautyMode) {
            currentPanel.onPageReset();
        } else {
            LiveBaseFragment cameraPanel = currentPanel;
            if (cameraPanel instanceof BaseCameraPanel) {
                BeautyMode mode = beautyMode;
                ((BaseCameraPanel) cameraPanel).setOnCloseListener(() -> enterModeWithBundle(mode, bundle));
                ((BaseCameraPanel) currentPanel).closePanel();
            } else {
                enterModeOnMain(beautyMode, IntentExtras.fromActivity(activity, "subType", ""), bundle);
            }
        }
    }

    public final void initPreviewView() {
        cameraView.setKeepScreenOn(true);
        // Registers this controller for the camera view's surface callbacks, which drive
        // surfaceValid.
        cameraView.getHolder().addCallback(this);
        tryLookMessageView = (TextView) findViewById(R.id.tryLookMessage);
        tryLookNameView = (TextView) findViewById(R.id.tryLookName);
        // Touches on the category container itself are consumed from now on.
        categoryContainer.setOnTouchListener(blockTouchListener);
        activity.getWindowManager().getDefaultDisplay().getRotation();
        View cartContainer = shoppingCartContainer;
        // The cart widget is built only when both the container and its count view exist.
        if (cartContainer != null && shopCartCount != null) {
            shoppingCart = new ShoppingCartWidget.Builder(activity, cartContainer).countView(shopCartCount)
                    .sourceType(ShoppingCartWidget.SourceType.SHOPCART_CAM).build();
        }
    }

    public final void triggerPanel2() {
        ServerLogRouter.log("LiveCameraCtrl",
                "triggerPanel() skuType:" + skuType + ", skuGuid:" + skuGuid + ", skuItemGuid:" + skuItemGuid
                + "skuPatternGuid:" + skuPatternGuid + ", SkuSubPalette:" + skuSubPalette);
        Intent intent = activity.getIntent();
        // Guid and live identifiers are copied from the current intent before it is replaced.
        String guid = intent.getStringExtra("Guid");
        String liveId = intent.getStringExtra("LIVE_ID");
        String liveType = intent.getStringExtra("LIVE_TYPE");
        boolean withoutBottomContainer = intent.getBooleanExtra("WITHOUT_BOTTOM_CONTAINER_ENTER", false);
        // The new intent carries the product fields under the keys the panels read, and replaces
        // the activity intent before handleNewIntentMode reads it.
        Intent panelIntent = new Intent();
        panelIntent.putExtra("LiveCameraMode", true)
                .putExtra(ResourceUtils.getString(R.string.BACK_TARGET_FINISH), true)
                .putExtra("version", String.valueOf(TemplateConsts.parseVersion("62.0"))).putExtra("Guid", guid)
                .putExtra("LIVE_ID", liveId).putExtra("LIVE_TYPE", liveType).putExtra("SkuGuid", skuGuid)
                .putExtra("SkuType", skuType).putExtra("SkuItemGuid", skuItemGuid).putExtra("PatternGuid", skuPatternGuid)
                .putExtra("subPalette", skuSubPalette).putExtra("WITHOUT_BOTTOM_CONTAINER_ENTER", withoutBottomContainer);
        // The pattern is also sent as a sub-item id unless that type uses its pattern as the
        // palette.
        if (!SkuTemplateUtils.usesPatternAsPalette(SkuTemplateUtils.toBeautyMode(skuType))) {
            panelIntent.putExtra("SkuSubitemGuid", skuPatternGuid);
        }
        activity.setIntent(panelIntent);
        handleNewIntentMode(panelIntent);
        int mode = entryMode;
        // A switch toast is shown only in product mode and needs an earlier mode. The current
        // fields are then saved as the previous ones.
        if (mode == 2 || mode == 1) {
            // Example: a second product after a first (previous mode 2) can toast; the first
            // product after no prior mode (0) does not. In either mode the fields are saved as the
            // previous ones.
            if (mode == 2 && previousEntryMode != 0) {
                showSwitchToast();
            }
            saveCurrentSku();
        }
    }

    @Override
    public void onPause() {
        Log.info("LiveCameraCtrl", "Pause");
        // The runner stops the camera on its executor before all three flags are cleared; the
        // preview is hidden and rendering paused.
        orientationHelper.setEnabled(false);
        cameraRunner.stop();
        hostReady.set(false);
        surfaceReady.set(false);
        surfaceValid.set(false);
        zoomView.setCamera(null);
        setCameraViewAlpha(false);
        getMakeupCamCtrl().getLiveMakeupCtrl().pauseRendering();
        getMakeupCamCtrl().getLiveMakeupCtrl().onPause();
        readySubscription.dispose();
    }

    public final void loadQuickLaunchPrefs() {
        // Replaces any list already held, so this must run before ids are added.
        savedLookGuids = QuickLaunchPreferenceHelper.getLookGuids();
        savedSkuGuids = QuickLaunchPreferenceHelper.getSkuGuids();
    }

    public final void setupPreviewLayout(int width, int height) {
        // The crop works on the short and long sides of the preview. Example: a 1280x720 preview
        // in a 1080-wide container gives short 720, long 1280 and a destination height of
        // 1280*1080/720 = 1920.
        View container = (ViewGroup) cameraArea.getParent();
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();
        int shortSide;
        int longSide = width;
        if (width > height) {
            shortSide = height;
        } else {
            shortSide = width;
            longSide = height;
        }
        int destHeight = longSide * containerWidth / shortSide;
        // A floating window crops against the full destination height; otherwise the bottom edge
        // is the top of the category container.
        Rect rect = MakeupCamBaseCtrl.computeCropRect(shortSide, longSide, containerWidth, containerHeight,
                uiMode == UIMode.FLOATING_WINDOW ? destHeight : categoryContainer.getTop(), destHeight);
        // In mirror mode, or when coming from a previous page, PreviewFrameProcessor cuts the frames
        // to the screen's shape, so there the preview keeps the whole screen.
        setPanelRect(cameraArea, isMirrorMode || fromPreviousPage ? new Rect() : rect);
        // One-shot listener: the next layout of the camera view emits on layoutSubject, which
        // waitForFirstFrame waits for.
        cameraView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                view.removeOnLayoutChangeListener(this);
                layoutSubject.onNext(this);
            }
        });
        cameraView.requestLayout();
    }

    @Override
    public void onResume() {
        Log.info("LiveCameraCtrl", "Resume");
        // One skipped resume leaves the flags, the camera and the mirror-mode trigger untouched.
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }
        LiveMakeupCtrl.setAutoFocusMoving(false);
        hostReady.set(true);
        surfaceReady.set(true);
        getMakeupCamCtrl().getLiveMakeupCtrl().onResume();
        // A valid surface restarts the camera now; otherwise the preview is hidden until the
        // surface returns.
        if (surfaceValid.get()) {
            cameraRunner.start();
        } else {
            setCameraViewAlpha(false);
            // Toggle visibility to force the surface to be recreated.
            cameraView.setVisibility(View.INVISIBLE);
            cameraView.setVisibility(View.VISIBLE);
        }
        if (quickLaunchEnabled) {
            orientationHelper.setEnabled(true);
        }
        // The rotation from consultation mode is stored in currentRotation before it is passed on.
        setOrientation(currentRotation = ConsultationModeUnit.getInstance().getRotation());
        // A history entry shows the panel container and never starts the mirror-mode chain; other
        // entries start it at most once.
        if (fromOneOnOneHistory) {
            panelContainer.setVisibility(View.VISIBLE);
        } else if (!intentHandled.get() && canStartCamera()) {
            triggerMirrorMode(activity.getIntent());
        }
        setTryLookVisibility(!isMirrorMode || entryMode != 1 ? View.GONE : View.VISIBLE);
    }

    public void updatePreviewBinding() {
        // Binds focus to the camera opened by startCamera; called on the main thread once the
        // preview layout is set.
        focusCtrl.setCamera(camera);
        focusCtrl.setBackCamera(useBackCamera);
    }

    @Override
    public void onStart() {
        Log.info("LiveCameraCtrl", "Start");
        // The campaign task is given to EventUnit with the activity intent each time the screen
        // starts.
        EventUnit.handle(activity.getIntent(), campaignTask);
    }

    public final void sendBenchmarkMessages(LiveMakeupBenchmark.PreviewConfig result) {
        // Example: a 1280x720 result shows "Preview Size : 1280x720"; the CPU and GPU values come
        // from the stored benchmark, not from this result.
        handler.obtainMessage(RECV_PREVIEW_SIZE_MSG, result.size.width + "x" + result.size.height).sendToTarget();
        handler.obtainMessage(RECV_BENCHMARK_MSG, Float.valueOf(result.frameRate)).sendToTarget();
        handler.obtainMessage(RECV_BIT_RATE_MSG, Integer.valueOf(result.bitRate)).sendToTarget();
        handler.obtainMessage(RECV_CPU_BENCHMARK_MSG, Float.valueOf(QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getCpuFps()))
                .sendToTarget();
        handler.obtainMessage(RECV_GPU_BENCHMARK_MSG, Float.valueOf(QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getGpuFps()))
                .sendToTarget();
    }

    @Override
    public void onStop() {
        Log.info("LiveCameraCtrl", "Stop");
        // Both quick-launch lists and the product fields are written each time the screen stops.
        saveQuickLaunchPrefs();
        saveSkuPrefs();
    }

    public final boolean isSkuIncomplete(BeautyMode beautyMode, String patternGuid, String paletteGuid) {
        // Skin toner needs only a palette; every other mode needs both a pattern and a palette.
        if (beautyMode == BeautyMode.SKIN_TONER) {
            return TextUtils.isEmpty(paletteGuid);
        }
        return TextUtils.isEmpty(patternGuid) || TextUtils.isEmpty(paletteGuid);
    }

    public final void addLookGuid(String guid) {
        if (!savedLookGuids.contains(guid)) {
            savedLookGuids.add(guid);
        }
    }

    /**
     * Runs the task now while the activity is resumed, else once it is next resumed.
     */
    private void runOnResumed(Runnable task) {
        final androidx.lifecycle.Lifecycle lifecycle = activity.getLifecycle();
        if (lifecycle.getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) {
            task.run();
            return;
        }
        // The observer removes itself before running the task, so the task runs once, on the first
        // resume.
        lifecycle.addObserver(new androidx.lifecycle.DefaultLifecycleObserver() {
            @Override
            public void onResume(@NonNull androidx.lifecycle.LifecycleOwner owner) {
                lifecycle.removeObserver(this);
                task.run();
            }
        });
    }

    private ListenableFuture<ApplyEffectCtrl.EffectFeature> addEffectTask(ApplyEffectCtrl.EffectFeature feature) {
        return getMakeupCamCtrl().applyEffect(feature);
    }

    private void onBackClick(View view) {
        trackBackAndFinish();
    }

    public static void setIntensityOverride(int value) {
        // Static, so the override is shared with every instance and outlives this screen.
        LiveCameraCtrl.intensityOverride = value;
    }

    private void enterModeAsync(BeautyMode beautyMode, String subType, Bundle bundle) {
        enterModeWithCategory(beautyMode, subType, bundle);
    }

    public static boolean shouldBlockTouch(LiveCategoryCtrl.LiveCategory category) {
        // With a consultation brand id set, touches are never blocked.
        return !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && category != LiveCategoryCtrl.LiveCategory.EFFECTS
                && category != LiveCategoryCtrl.LiveCategory.LOOKS;
    }

    @Override
    public void restartCamera() {
        cameraRunner.start();
    }

    @Override
    public final void onCaptureSaved(@NonNull Uri uri) {}

    @Override
    public void onFlashChanged(boolean enabled) {}

    public final void updatePanelBackground(@NonNull Camera.Size size) {
        // Posted to the main thread through a filter bound to the activity's hang-up listeners.
        handler.post(HangupListeners.filterRunnable(HangupListeners.of(activity), new Runnable() {
            @Override
            public void run() {
                // Aspect ratios around 16:9 are treated as wide previews.
                Range range = Range.open(1.6777778F, 1.8777778F);
                // Example: 1280x720 gives 1.7778, inside the open range, so the preview is wide;
                // 640x480 gives 1.3333 and is not.
                float ratio = (float) size.width / size.height;
                wideAspect = range.contains(ratio);
                // isFullScreenPreview returns false here, so wide previews get the
                // half-transparent colour and others the solid panel colour.
                int fullColor = ResourceUtils.getColor(LiveCameraCtrl.this.isFullScreenPreview()
                        ? R.color.camera_panel_background_full_transparent
                        : R.color.camera_panel_background_half_transparent);
                int panelColor = ResourceUtils.getColor(R.color.camera_panel_background);
                LiveCameraCtrl.this.findViewById(R.id.liveCameraCategoryContainer)
                        .setBackgroundColor(!wideAspect ? panelColor : fullColor);
                LiveCameraCtrl.this.findViewById(R.id.liveCameraCategoryTopDivider)
                        .setAlpha(wideAspect ? 0.8F : 1.0F);
            }
        }));
    }

    @Override
    public void onMessage(String message) {}

    @Override
    public ShoppingCartWidget getShoppingCartWidget() {
        return shoppingCart;
    }

    @Override
    public YMKLiveCamEvent.Mode getLiveCamMode() {
        return YMKLiveCamEvent.Mode.CAMERA;
    }

    @Override
    public void setCaptureButtonsVisible(boolean visible) {}

    @Override
    public void setMediaButtonsVisible(boolean visible) {}

    @Override
    public void onShareUri(@NonNull Uri uri) {}

    public final void applyOnPreview() {
        // Runs on the preview path. Demo mode sets the filter config first, then the skin
        // smoothing, reshape and debug filter preferences are applied.
        makeupCamCtrl.runOnPreview(new Runnable() {
            @Override
            public void run() {
                Log.debug("LiveCameraCtrl", "applyOnPreview");
                CLMakeupLiveFilter filter = LiveCameraCtrl.this.getMakeupCamCtrl().getLiveMakeupCtrl().getFilter();
                if (LiveDemoConfigHelper.getInstance().isDemoMode()) {
                    filter.setDemoConfig(LiveDemoConfigHelper.getInstance().getFilterConfig());
                }
                LiveCameraCtrl.this.getMakeupCamCtrl().getLiveMakeupCtrl().applyOnPreview();
                LiveCameraCtrl.this.getMakeupCamCtrl().getLiveMakeupCtrl().setBeautyLevel(PreferenceHelper.getCameraSkinSmoothValue());
                LiveCameraCtrl.this.getMakeupCamCtrl().getLiveMakeupCtrl()
                        .setReshapeEnabled(PreferenceHelper.isReshapeEnabled());
                LiveCameraCtrl.this.getMakeupCamCtrl().getLiveMakeupCtrl().setShowDebugFilter(showDebugFilter);
            }
        });
    }

    public final void applyEffectsCollection(Collection<ApplyEffectCtrl.EffectFeature> features) {
        // All features go in one collection.
        getMakeupCamCtrl().applyEffect(new ApplyEffectCtrl.AnyValidFeatureCollection(features));
    }

    public void setPanelRect(View view, Rect rect) {
        // The rect is applied as padding; an empty rect removes all padding.
        view.setPadding(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
    }

    public final void setTryLookVisibility(int visibility) {
        postTryLookVisibility(visibility, false);
    }

    public final void unblockTouch() {
        setInterceptTouch(false);
    }

    public void setShoppingCart(ShoppingCartWidget widget) {
        shoppingCart = widget;
    }

    public final void enterModeOnMain(BeautyMode beautyMode, String subType, @Nullable Bundle bundle) {
        // Deferred until the category control has initialised, so categories exist when the mode
        // is entered.
        categoryCtrl.doOnInitialized(() -> enterModeAsync(beautyMode, subType, bundle));
    }

    public final void setupCameraParameters(int previewWidth, int previewHeight) {
        // Runs on the main thread after the camera opens.
        handler.post(new Runnable() {
            public final void refreshCameraView() {
                // Alpha goes to 1 then straight back to 0, so the view stays hidden until the
                // first frame is ready.
                setCameraViewAlpha(true);
                setCameraViewAlpha(false);
            }

            // Shows the preview once a frame is drawn after layout, or after a timeout.
            public final void waitForFirstFrame() {
                // Needs at least one draw plus a layout or the timeout; take(1) reveals the
                // preview once, and the camera panel is told the camera is ready unless exclusive
                // mode is on.
                readySubscription = io.reactivex.Observable.combineLatest(drawSubject, layoutOrTimeout(), new io.reactivex.functions.BiFunction<Object, Object, Object>() {
                    @Override
                    public Object apply(Object first, Object second) throws Exception {
                        return first;
                    }
                }).take(1L).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        setCameraViewAlpha(true);
                        loadingHolder.close();
                        if (!ExclusiveModeUnit.isEnabled() && currentPanel instanceof BaseCameraPanel) {
                            ((BaseCameraPanel) currentPanel).onCameraReady();
                        }
                    }
                }).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
            }

            @Override
            public void run() {
                try {
                    // Layout, focus binding and zoom come first; the preview starts on the
                    // runner's executor only after the first-frame wait is subscribed, so no draw
                    // is missed.
                    setupPreviewLayout(previewWidth, previewHeight);
                    LiveCameraCtrl.this.updatePreviewBinding();
                    zoomView.setCamera(camera);
                    if (LiveDemoConfigHelper.getInstance().isDemoMode()) {
                        zoomView.setZoomLevel(LiveDemoConfigHelper.getInstance().getZoomLevel());
                    }
                    applyOnPreview();
                    waitForFirstFrame();
                    refreshCameraView();
                    cameraRunner.startPreview();
                } catch (Exception e) {
                    Log.errorArgs("LiveCameraCtrl", "setupCameraParameters", e);
                }
            }

            public final ObservableSource<Object> layoutOrTimeout() {
                // Whichever comes first wins: the next layout or the 5-second timer, so the
                // preview is revealed even if no layout arrives.
                return io.reactivex.Observable.ambArray(io.reactivex.Observable.timer(5L, TimeUnit.SECONDS), layoutSubject);
            }
        });
    }

    @Override
    public void selectCategory(LiveCategoryCtrl.LiveCategory category) {
        openPanelFragment(category, null);
    }

    @Override
    public LiveCategoryCtrl.LiveCategory getCurrentCategory() {
        return currentCategory;
    }

    public <V extends View> V findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    public final float getPreviewScale() {
        // Benchmark selection uses 20 for video and random-makeup previews and 15 for photo.
        return previewType.isVideo() ? 20.0F : 15.0F;
    }

    @Override
    public boolean hasPermissions() {
        return PermissionRequest.hasPermissions(activity, getRequiredPermissions());
    }

    @Override
    public void onSkuChanged(SkuUnit skuUnit, int position) {}

    @Override
    public boolean isFloatingWindow() {
        return false;
    }

    public final void sendFrameRate(float fps) {
        // Posts to the main-thread handler; the overlay shows it only in debug mode.
        handler.obtainMessage(RECV_FPS_MSG, Float.valueOf(fps)).sendToTarget();
    }

    @Override
    public void showHint(CharSequence hint) {}

    @Override
    public boolean isFullScreenPreview() {
        return false;
    }

    public final void selectTab(LiveCategoryCtrl.TabCategory category) {
        selectTabCategory(category, null);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.info("LiveCameraCtrl", "surfaceChanged");
    }

    @Override
    public final void increaseApplyingEffectCount() {
        applyingEffectCount++;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public void refreshPreview() {
        cameraRunner.start();
    }

    @Override
    public void onTimerChanged(int seconds) {}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up, volume down and camera are always consumed. Back is consumed only while
        // LiveMakeupCtrl reports busy, because && binds tighter than ||.
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_BACK && LiveMakeupCtrl.isBusy();
    }

    @Override
    public boolean isVideoMode() {
        return previewType.isVideo();
    }

    public boolean isWideAspect() {
        return wideAspect;
    }

    @Override
    public LiveCategoryCtrl.TabCategory getTabCategory() {
        return currentTab;
    }

    @Override
    public boolean isCapturing() {
        return false;
    }

    public boolean canStartCamera() {
        // Both the preview switch and the camera and internet permissions are required.
        return previewEnabled && hasPermissions();
    }

    @Override
    public MakeupCameraController getMakeupCamCtrl() {
        return makeupCamCtrl;
    }

    @Override
    public void onCountdownChanged(int seconds) {}

    /**
     * Collects the first five samples after the monitor is enabled, sends their average once and
     * then ignores all later samples. Example: 30, 28, 32, 29 and 31 sum to 150 and send 30.
     */
    public static final class FrameRateMonitor {
        public int count;
        public int skipCount;
        public boolean enabled;
        public boolean reported;
        public volatile int stopCount;
        public final Object lock = new Object();
        public final MakeupCamFpsEvent.Builder fpsEvent = new MakeupCamFpsEvent.Builder();
        public final int sampleSize;
        public final float[] samples;

        public FrameRateMonitor(int sampleSize) {
            this.sampleSize = sampleSize;
            samples = new float[sampleSize];
        }

        public void addSample(float fps) {
            // The unsynchronised check skips the lock once sampling is over; the same state is
            // checked again under the lock because the render thread and stop can race.
            if (!reported && enabled && count != sampleSize) {
                synchronized (lock) {
                    if (!reported && enabled) {
                        int current = count;
                        int size = sampleSize;
                        if (current != size) {
                            int skip = skipCount;
                            // Each pending skip drops one sample before collecting starts.
                            if (skip > 0) {
                                skip--;
                                skipCount = skip;
                                return;
                            }
                            samples[current] = fps;
                            current++;
                            count = current;
                            if (current == size) {
                                report();
                            }
                            return;
                        }
                    }
                    return;
                }
            }
        }

        public final void report() {
            // Averages over the whole array, so it must be called only once every slot is filled.
            float sum = 0.0F;
            for (float sample : samples) {
                sum += sample;
            }
            fpsEvent.fps(sum / samples.length).send();
            reported = true;
        }

        public void stop() {
            // After a report, stopping changes nothing; before one it disables sampling and counts
            // the stop under the lock.
            if (reported) {
                return;
            }
            synchronized (lock) {
                if (reported) {
                    return;
                }
                enabled = false;
                stopCount++;
                return;
            }
        }
    }

    public enum UIMode {
        FULL_SCREEN,
        FLOATING_WINDOW
    }

    public enum PreviewType {
        PHOTO(R.string.camera_hint_photo_mode),
        VIDEO(R.string.camera_hint_video_mode),
        RANDOM_MAKEUP(R.string.camera_hint_video_mode);

        @StringRes
        public final int hintResId;

        PreviewType(int hintResId) {
            this.hintResId = hintResId;
        }

        public boolean isPhoto() {
            return this == PHOTO;
        }

        public boolean isVideo() {
            // Random makeup counts as video, so it gets the video preview scale.
            return this == VIDEO || this == RANDOM_MAKEUP;
        }
    }

    public static final class CameraRunner {
        /**
         * Start, stop and preview tasks all run on the camera controller's shared apply executor,
         * in the order they were queued on it.
         */
        public final Executor executor = MakeupCameraController.APPLY_EXECUTOR;
        public final AtomicBoolean guard = new AtomicBoolean();
        public final Reference<LiveCameraCtrl> ctrlRef;

        public CameraRunner(LiveCameraCtrl ctrl) {
            ctrlRef = new WeakReference<>(ctrl);
        }

        private void startPreviewInternal() {
            // A failed preview start releases the camera and clears it. Facing 1 is passed for the
            // front camera and 0 for the back.
            LiveCameraCtrl ctrl = ctrlRef.get();
            if (ctrl != null && ctrl.camera != null) {
                try {
                    ctrl.camera.startPreview();
                } catch (Exception e) {
                    try {
                        ctrl.camera.release();
                    } catch (Exception ignored) {}
                    ctrl.camera = null;
                }
                ctrl.makeupCamCtrl.getLiveMakeupCtrl().setCameraFacing(!ctrl.useBackCamera ? 1 : 0);
            }
        }

        public void start() {
            LiveCameraCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            // While the guard is set no new start is queued.
            if (guard.get()) {
                return;
            }
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Opens the camera on the executor, then posts to the main thread to reset the
                    // moving-focus flag.
                    ctrl.startCamera();
                    postResumeRendering();
                }

                private void resumeRendering() {
                    LiveMakeupCtrl.setAutoFocusMoving(false);
                }

                private void postResumeRendering() {
                    ctrl.handler.post(() -> resumeRendering());
                }
            });
        }

        public void stop() {
            LiveCameraCtrl ctrl = ctrlRef.get();
            if (ctrl == null) {
                return;
            }
            // Queued on the same executor as start, so a stop follows any start queued before it.
            executor.execute(() -> ctrl.stopCamera());
        }

        public void startPreview() {
            executor.execute(() -> startPreviewInternal());
        }
    }

    public class DebugInfoHandler implements Handler.Callback {
        public final boolean enabled;
        public final TextView fpsView;
        public final TextView previewSizeView;
        public final TextView estimatedFpsView;
        public final TextView bitRateView;
        public final TextView cpuBenchmarkView;
        public final TextView gpuBenchmarkView;
        public final TextView funStickerView;
        public final DecimalFormat format;

        public DebugInfoHandler() {
            // Views are always looked up but used only in debug mode; the number format exists
            // only then, so a disabled handler returns false before touching it.
            boolean debug = enabled = TestConfigHelper.getInstance().isDebugMode();
            fpsView = (TextView) LiveCameraCtrl.this.findViewById(R.id.cameraFpsTextView);
            previewSizeView = (TextView) LiveCameraCtrl.this.findViewById(R.id.previewSizeTextView);
            estimatedFpsView = (TextView) LiveCameraCtrl.this.findViewById(R.id.estimatedFpsTextView);
            bitRateView = (TextView) LiveCameraCtrl.this.findViewById(R.id.videoBitRateTextView);
            cpuBenchmarkView = (TextView) LiveCameraCtrl.this.findViewById(R.id.cpuBenchmarkTextView);
            gpuBenchmarkView = (TextView) LiveCameraCtrl.this.findViewById(R.id.gpuBenchmarkTextView);
            funStickerView = (TextView) LiveCameraCtrl.this.findViewById(R.id.funStickerGuidTextView);
            format = debug ? new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)) : null;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public boolean handleMessage(Message msg) {
            if (!enabled) {
                return false;
            }
            switch (msg.what) {
                case RECV_FPS_MSG:
                    // Example: a value of 29.97 shows "FPS : 30.0" and -1 shows "FPS : -1.0".
                    fpsView.setText("FPS : " + format.format(msg.obj));
                    break;
                case RECV_PREVIEW_SIZE_MSG:
                    previewSizeView.setText("Preview Size : " + msg.obj);
                    break;
                case RECV_BENCHMARK_MSG:
                    estimatedFpsView.setText("Estimated FPS : " + format.format(msg.obj));
                    break;
                case RECV_BIT_RATE_MSG:
                    bitRateView.setText("Video Bit Rate : " + msg.obj);
                    break;
                case RECV_CPU_BENCHMARK_MSG:
                    cpuBenchmarkView.setText("CPU Benchmark : " + msg.obj);
                    break;
                case RECV_GPU_BENCHMARK_MSG:
                    gpuBenchmarkView.setText("GPU Benchmark : " + msg.obj);
                    break;
                case RECV_FUN_STICKER_GUID:
                    funStickerView.setText("Fun Sticker GUID : " + msg.obj);
                    break;
                default:
                    // Unknown codes are left unhandled for the handler's default processing.
                    return false;
            }
            return true;
        }
    }

    public final class PreviewFrameProcessor implements Camera.PreviewCallback {
        /**
         * Set after a frame matches the target aspect, so only the first mismatched frame
         * afterwards posts a relayout.
         */
        public boolean needsRelayout;
        public boolean firstFrame = true;
        public final String tracer = "cropNV21";
        public final float screenAspect;
        /**
         * Posted to the renderer for each frame after the first, so drawSubject emits after the
         * draw.
         */
        public final Runnable onDraw;
        public final int previewWidth;
        public final int previewHeight;
        public final float previewAspect;
        public final float targetAspect;
        public final Range<Float> aspectRange;
        public int frameWidth;
        public int frameHeight;

        public PreviewFrameProcessor(int previewWidth, int previewHeight) {
            float screen = screenAspect = getScreenAspect();
            onDraw = new Runnable() {
                @Override
                public void run() {
                    drawSubject.onNext(this);
                }
            };
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            previewAspect = (float) previewWidth / previewHeight;
            // Mirror mode or a previous page targets the screen's height-to-width ratio; otherwise
            // the preview's width-to-height ratio. The tolerance is ±0.1.
            targetAspect = !LiveCameraCtrl.this.isMirrorMode && !LiveCameraCtrl.this.fromPreviousPage ? previewAspect : screen;
            aspectRange = Range.open(targetAspect - 0.1F, targetAspect + 0.1F);
            frameWidth = previewWidth;
            frameHeight = previewHeight;
        }

        public final LiveMakeupCtrl.FrameData cropFrame(byte[] data, int width, int height, int destWidth, int destHeight) {
            // Starts as the uncropped frame, which is returned if the camera info cannot be read.
            LiveMakeupCtrl.FrameData frame = new LiveMakeupCtrl.FrameData();
            frame.data = data;
            frame.width = width;
            frame.height = height;
            frame.firstFrame = firstFrame;
            Camera.CameraInfo info;
            try {
                info = CameraIdUtils.getCameraInfo(cameraId);
            } catch (Exception e) {
                Log.errorArgs("LiveCameraCtrl", "onApplyOnPreview", e);
                return frame;
            }
            int displayDegrees = toDegrees(display.getRotation());
            // The front camera's degrees are mirrored. Example: front orientation 270 with display
            // rotation 0 gives (360 − 270) % 360 = 90; back orientation 90 with rotation 1 (90
            // degrees) gives 0.
            Rotation rotation = toRotation(!useBackCamera ? (360 - (info.orientation + displayDegrees) % 360) % 360
                    : (info.orientation - displayDegrees + 360) % 360);
            // Unless the frame is turned a quarter, the destination sides are swapped so both
            // ratios are compared the same way.
            if (rotation != Rotation.ROTATION_270 && rotation != Rotation.ROTATION_90) {
                int swap = destHeight;
                destHeight = destWidth;
                destWidth = swap;
            }
            float frameRatio = (float) height / width;
            float destRatio = (float) destWidth / destHeight;
            // Equal ratios skip the crop; otherwise cropNV21 crops the data in place and the frame
            // takes the rect's size.
            if (frameRatio != destRatio) {
                TraceSections.Section section = TraceSections.begin("LiveCameraCtrl", tracer);
                Rect rect = MakeupCamBaseCtrl.computeCropRect(width, height, frameRatio, destRatio);
                CameraIdUtils.cropNV21(data, width, height, rect);
                section.close();
                frame.data = data;
                frame.width = rect.width();
                frame.height = rect.height();
            }
            return frame;
        }

        public final float getScreenAspect() {
            Point point = new Point();
            display.getSize(point);
            // Height over width of the display, as targetAspect uses it.
            return (float) point.y / point.x;
        }

        @NonNull
        public final Rotation toRotation(int degrees) {
            // Only 90, 180 and 270 map to turned rotations; any other value is NORMAL.
            return degrees != 90 ? degrees != 180 ? degrees != 270 ? Rotation.NORMAL : Rotation.ROTATION_270
                    : Rotation.ROTATION_180 : Rotation.ROTATION_90;
        }

        @NonNull
        public final LiveMakeupCtrl.FrameData processFrame(byte[] data, Camera previewCamera, int outputWidth,
                int outputHeight) {
            LiveMakeupCtrl.FrameData frame = cropFrame(data, previewWidth, previewHeight, outputWidth, outputHeight);
            int width = frame.width;
            // The renderer and filter learn the frame size only when it changes, such as when
            // cropping starts or stops.
            if (width != frameWidth || frame.height != frameHeight) {
                frameWidth = width;
                frameHeight = frame.height;
                if (previewCamera != null) {
                    makeupCamCtrl.getLiveMakeupCtrl().setPreviewSize(previewCamera.new Size(frameWidth, frameHeight));
                }
                makeupCamCtrl.getLiveMakeupCtrl().getFilter().setFrameSize(frameWidth, frameHeight);
            }
            return frame;
        }

        public final void requestRelayout() {
            if (needsRelayout) {
                needsRelayout = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setupPreviewLayout(previewWidth, previewHeight);
                    }
                });
            }
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera previewCamera) {
            // Null frames are skipped before the first-frame flag is touched.
            if (data == null) {
                return;
            }
            try {
                if (firstFrame) {
                    // Listening for frame rates starts with the first delivered frame.
                    cameraView.setRenderFrameRateListener(frameRateListener);
                }
                int outputWidth = cameraView.getGPUImage().getRenderer().getFrameWidth();
                int outputHeight = cameraView.getGPUImage().getRenderer().getFrameHeight();
                // Example: output 1080x1920 gives 1.7778; with a 1280x720 preview the target is
                // 1.7778, so it matches, while output 1080x1080 gives 1.0 and requests a relayout.
                if (!aspectRange.contains((float) outputHeight / outputWidth)) {
                    requestRelayout();
                    return;
                }
                needsRelayout = true;
                LiveMakeupCtrl.FrameData frame = processFrame(data, previewCamera, outputWidth, outputHeight);
                // The first frame does not emit a draw signal; later frames do, after the renderer
                // draws.
                if (!firstFrame) {
                    LiveCameraCtrl.this.getMakeupCamCtrl().getCameraView().getGPUImage().runOnDraw(onDraw);
                }
                LiveCameraCtrl.this.getMakeupCamCtrl().getLiveMakeupCtrl().onPreviewFrame(frame);
            } finally {
                // Cleared in finally, so even a frame dropped for a relayout ends first-frame
                // handling.
                firstFrame = false;
            }
        }

        public final int toDegrees(int rotation) {
            // Maps display rotation 1 to 90, 2 to 180 and 3 to 270; any other value gives 0.
            return rotation != 1 ? rotation != 2 ? rotation != 3 ? 0 : 270 : 180 : 90;
        }
    }

    public enum PanelDisplayStatus {
        OPEN,
        CLOSE,
        NONE
    }

    @MainThread
    public final class PanelRefreshCallback extends DefaultFutureCallback<ApplyEffectCtrl.EffectFeature> {
        @Nullable
        public final Class<?> panelClass;

        public PanelRefreshCallback(Class<?> panelClass) {
            this.panelClass = panelClass;
        }

        public final void refreshMakeupPanel() {
            // Only looks applied through LookEffectPanel resync, and only when the current panel
            // is a palette panel.
            if (panelClass == LookEffectPanel.class) {
                LiveBaseFragment panel = currentPanel;
                if (panel instanceof CameraPatternPalettePanel) {
                    ((CameraPatternPalettePanel) panel).syncPaletteSelection();
                }
            }
        }

        @Override
        public void cleanup() {}

        @Override
        public void onSuccess(ApplyEffectCtrl.EffectFeature feature) {
            refreshMakeupPanel();
        }

        @Override
        public void onFailure(Throwable throwable) {}
    }
}
