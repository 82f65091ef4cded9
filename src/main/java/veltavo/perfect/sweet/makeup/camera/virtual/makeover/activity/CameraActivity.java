/*
 * Hosts the makeup camera screen. onCreate reads intent flags to pick a layout and one of several
 * camera controllers, and the activity then forwards lifecycle, key, new-intent and
 * activity-result events to that controller; onDestroy nulls it, so any later callback falls back
 * to the base class. Before the camera starts, a consent dialog or a brand consultation flow may
 * run, and each of them ends in a permission request that starts or defers the camera. A first-run
 * GPU benchmark is launched from onResume, and its result either continues into the camera or
 * leaves the screen. Leaving can wait on an interstitial ad: runAfterAd stores the exit action,
 * finish is held back while adShowing is true, and the ad's close callback clears that flag and
 * runs the stored action.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics2.BenchmarkResultEvent;
import app.share.BasicCameraCtrl;
import app.share.FullCameraCtrl;
import app.share.ResetCameraCtrl;
import intents.ActivityLauncher;
import app.ids.BaseDialogFragment;
import app.ids.SenderIntentHelper;
import consent.BipaConsentManager;
import app.content.DeviceTierHelper;
import app.content.MakeupImageLoader;
import app.content.SkuDownloader;
import app.editflow.OneOnOneAdBanner;
import app.editflow.Session;
import app.ui.GdprManager;
import app.dynamiclink.ImageRequestQueue;
import app.response.SettingsResponse;
import app.vellezo.VellezoAiEntryView;
import app.resources.AppInitializer;
import tracing.VideoSourceMode;
import app.util.HangupListeners;
import app.util.StringUtils2;
import io.reactivex.Single;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Meri_AddWali_Class_Loading;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.ShopCameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.MakeupCamBaseCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.VellezoAIHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.ConsultationBipaAnnounceDialogFragment;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKClickFeatureRoomPromotionButtonEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKHairCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneConsultationEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.ConsultationBipaDataModel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.WinkyLuxHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.debug.MemoryDumper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.CameraRedirectPageUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ExclusiveModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.EventUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudSettingUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DeviceInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PermissionHint;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdConfig;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AppOpenAdUtil;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.MakeupItemTreeManager;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.RedirectUtils;

import com.torletro.beautycircle.utility.BipaDialogCallback;
import com.torletro.beautycircle.utility.BipaDialogBridge;
import com.torletro.beautycircle.utility.GdprCallbacks;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.ymk.model.BeautyMode;
import com.lanroRel.PFADBase;

import w.dialogs.AlertDialog;

@UiThread
public class CameraActivity extends ExceptionHandlerActivity {

    Meri_AddWali_Class_Loading apnaAd;

    private static final String TAG = "CameraActivity";

    public GPUImageCameraView cameraView;
    /**
     * Set by restartCamera when the camera cannot be started directly, such as when no controller
     * exists yet or the GPU benchmark has not run; onCreate reads it after building the
     * controller.
     */
    public boolean cameraPendingStart = false;
    /**
     * Created once in onCreate and nulled in onDestroy. Lifecycle and key overrides check it for
     * null and fall back to the base class.
     */
    public MakeupCamBaseCtrl cameraCtrl;

    /**
     * Connected in onStart and disconnected in onStop, with appIndexAction started and ended in
     * the same pairs.
     */
    public ImageRequestQueue appIndexClient;
    public ImageRequestQueue.ImageRequest appIndexAction;

    /**
     * Floating banner for one-to-one consultation. updateConsultationState hides it or hands it to
     * the availability check.
     */
    public OneOnOneAdBanner cameraPanel;

    /**
     * Taken from the SKIP_CLEAR_SESSION_AND_BUFFER extra in onCreate. When true, neither onCreate
     * nor onResume releases the existing sessions.
     */
    public boolean skipClearSession;
    /**
     * Holds the consultation panel's last visibility, so the first onResume, before any update,
     * passes false to updateRaltaVio.
     */
    public int lookCount = View.GONE;
    /**
     * Visibility request saved by updateRaltaVio while the controller is paused; refreshRaltaVio
     * applies it once and then resets it to false.
     */
    public boolean pendingModeUpdate;

    public AdController adController;
    /**
     * Set from outside through setAdPending and cleared by every runAfterAd call, so one pending
     * flag allows at most one ad attempt.
     */
    public boolean adPending;
    /**
     * True from the moment runAfterAd decides to show the ad until onAdClosed. While it is true,
     * finish returns early unless consent is showing.
     */
    public boolean adShowing;
    /**
     * Exit action that runs once after the interstitial closes. onNewIntent drops it so an action
     * tied to an older intent does not run.
     */
    public Runnable pendingAdAction;

    public VellezoAiEntryView consultationPanel;
    /**
     * Set when the one-to-one link is opened; from then on updateConsultationState keeps the
     * banner hidden for the life of this activity.
     */
    public boolean oneToOneStarted;

    public PermissionHint permissionHint = new PermissionHint();

    /**
     * Handed to each camera controller in onCreate and called directly when the benchmark returns
     * without RESULT_OK.
     */
    public final CameraCtrl.CameraBackListener cameraBackListener = new CameraCtrl.CameraBackListener() {
        @Override
        public void onBack() {
            // Thanks to short-circuit evaluation, runAfterAd is not called while the consent
            // dialog should show, so adPending survives and no ad blocks the exit.
            if (!consultationPermission.shouldShow() && runAfterAd(() -> finishAndStartNext())) {
                // wait for ad to close
                return;
            }
            finishAndStartNext();
        }

        // Picks where back leads, first match wins: an event intent just finishes, then
        // BACK_TARGET_FINISH, then an explicit back target class, then ActivityLauncher, then brand
        // mode, then the sender or the launcher.
        public final void finishAndStartNext() {
            // Undoes the camera-stopping helper installed in onCreate before this screen is left.
            releaseTerminationHelper();
            Intent intent = getIntent();
            if (intent != null) {
                if (EventUnit.isEventIntent(intent)) {
                    finish();
                    return;
                } else if (intent.getBooleanExtra(getResources().getString(R.string.BACK_TARGET_FINISH), false)) {
                    if (!isTaskRoot()) {
                        finish();
                        return;
                    }
                }
                // Only a class other than this activity is launched, which keeps back from
                // reopening the camera. Without such a class, ActivityLauncher may still take
                // over, and when it returns true this method is done.
                Class backTarget = (Class) intent.getSerializableExtra(getResources().getString(R.string.BACK_TARGET_CLASS));
                if (backTarget != null && backTarget != CameraActivity.class) {
                    Intent backIntent = new Intent(getApplicationContext(), backTarget);
                    startActivity(backIntent);
                    finish();
                    return;
                } else if (ActivityLauncher.finishAndStartBackTarget(CameraActivity.this)) {
                    return;
                }
            }

            // When a brand is set and its setting is activated, the screen simply finishes and
            // starts nothing else.
            if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
                if (ConsultationModeUnit.getCurrentBrandSetting().isActivated()) {
                    finish();
                    return;
                }
            }

            if (SenderIntentHelper.hasSenderIntent(CameraActivity.this)) {
                startActivity(SenderIntentHelper.createReturnIntent(CameraActivity.this));
            } else if (DownloadUseUtils.getDownloadIntent(CameraActivity.this) == null) {
                Intent launcherIntent = new Intent(getApplicationContext(), LauncherActivity.class);
                // No rate-us prompt is asked for while an interstitial is on screen.
                launcherIntent.putExtra("DISPLAY_RATE_US", !adShowing && PreferenceHelper.shouldShowRateUsPrompt());
                startActivity(launcherIntent);
            }
            finish();
        }
    };

    public BipaConsentManager consultationPermission = new BipaConsentManager();

    /**
     * Request code for GpuBenchmarkActivity, matched in onActivityResult.
     */
    private final static int REQUEST_CODE_ACTIVITY_CAMERA_GPU_BENCHMARK = 999;

    /**
     * Sends the stored GPU and CPU benchmark fps once: after sending, the result is marked as
     * sent, so later calls skip it until the preference says otherwise.
     */
    public static void clearQuickLaunchPrefs() {
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark()
                && QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.shouldSendBenchmarkResultEvent()) {
            BenchmarkResultEvent.newBuilder()
                    .setGpuFps(QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getGpuFps())
                    .setCpuFps(QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getCpuFps())
                    .send();
            QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.markBenchmarkResultSent();
        }
    }

    @Override
    public void handleBackPress() {
        if (isPaused()) {
            return;
        }
        MakeupCamBaseCtrl camCtrl = this.cameraCtrl;
        if (camCtrl == null) {
            super.handleBackPress();
        } else if (camCtrl.canNavigateBack()) {
            super.handleBackPress();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.verbose(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        super.onActivityResult(requestCode, resultCode, data);
        // A benchmark that did not end with RESULT_OK leaves the camera through the back listener.
        // On success, the test config and benchmark config are applied before a plain CameraCtrl
        // is started and its UI refreshed.
        if (requestCode == REQUEST_CODE_ACTIVITY_CAMERA_GPU_BENCHMARK) {
            if (resultCode != RESULT_OK) {
                cameraBackListener.onBack();
            } else {
                if (DeviceTierHelper.isBothTestConfig()) {
                    cameraCtrl.getLiveCamCtrl().getMakeupCtrl().applyTestConfig(true, true);
                }
                cameraCtrl.loadBenchmarkConfig();
                if (cameraCtrl instanceof CameraCtrl && PackageUtils.isYmkPlatform()) {
                    ((CameraCtrl) cameraCtrl).startCamera();
                    ((CameraCtrl) cameraCtrl).refreshUi();
                }
            }
        }
        // For this request code with RESULT_OK, finishing is scheduled with a delay of 2000, and
        // finishIfNeeded rechecks that the activity is still alive.
        if (requestCode == 48166 && resultCode == RESULT_OK) {
            Globals.postDelayed(this::finishIfNeeded, 2000L);
        }
    }

    private void finishIfNeeded() {
        if (HangupListeners.activityAlive(this).get()) {
            // Shows a pending interstitial first; finish then runs from the ad's close callback
            // instead of here.
            if (runAfterAd(this::finish)) {
                // wait for ad to close
                return;
            }
            this.finish();
        }
    }

    /**
     * Does nothing when network ads are not allowed. The controller is created lazily and reused,
     * and the listener turns app-open ads off while the interstitial shows and back on when it
     * closes.
     */
    public final void initInterstitialAd() {
        if (!AdController.isNetworkAdAllowed()) {
            return;
        }
        if (adController == null) {
            adController = new AdController();
        }
        Log.debug(TAG, "init interstitial ad");
        adController.initInterstitialAdUtils(this, adController::loadInterstitialIfReady, AdConfig.createLiveCamInterstitialParams());
        adController.setInterstitialListener(new PFADBase.AdListener() {
            @Override
            public void onAdClosed() {
                AppOpenAdUtil.INSTANCE.setAdDisabled(false);
                // adShowing is cleared before the stored action runs, because that action is often
                // finish, which returns early while adShowing is true.
                adShowing = false;
                if (pendingAdAction != null) {
                    pendingAdAction.run();
                    pendingAdAction = null;
                }
            }

            @Override
            public void onAdShown() {
                AppOpenAdUtil.INSTANCE.setAdDisabled(true);
            }
        });
    }

    /**
     * Arms runAfterAd for its next call only.
     */
    public void setAdPending(boolean adPending) {
        this.adPending = adPending;
    }

    /**
     * Shows the interstitial ad if one is pending and loaded; the action runs once it is closed.
     */
    public final boolean runAfterAd(@NonNull Runnable action) {
        try {
            if (adPending) {
                // The ad counts as shown only when live-cam interstitials are enabled and a loaded
                // interstitial is showable; only then is the show count raised. If no ad is
                // pending, adShowing keeps its current value, is returned as is, and the action is
                // not stored.
                adShowing = AdController.isLiveCamInterstitialEnabled() && adController != null && adController.interstitialAdUtil != null && adController.interstitialAdUtil.isInterstitialShowable();
                if (adShowing) AdController.incrementCameraInterstitialShowCount();
                pendingAdAction = action;
            }
            return adShowing;
        } finally {
            adPending = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Beautifier, app state, category tree, template cache and test-server mode are set up
        // before super.onCreate. The category-tree load ignores both its result and its errors.
        BeautifierManager.initialize();
        AppInitializer.init();
        addDisposable(MakeupImageLoader.loadCategoryTree(MakeupItemTreeManager.DisplayMakeupType.All)
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer()));
        TemplateUtils.refreshTemplateCache();
        DeviceInfo.setTestMode(TestConfigHelper.getInstance().isUseTestServer());

        // Passes null in place of savedInstanceState, so the base class restores no saved state
        // and the camera screen is always rebuilt from the intent.
        super.onCreate(null);
        Log.debug(TAG, "Create");

        this.skipClearSession = getIntent() != null && getIntent().getBooleanExtra("SKIP_CLEAR_SESSION_AND_BUFFER", false);

        boolean isLivePreviewMode = CameraCtrl.isLivePreviewMode(getIntent());
        boolean isTryLook = CameraCtrl.isTryLookMode(getIntent());
        boolean isLiveCam = CameraCtrl.isLiveCam(getIntent());
        boolean isShopCamera = CameraCtrl.isShopCamera(getIntent());
        boolean isHairCamera = CameraCtrl.isHairCamera(getIntent());
        boolean isVellezoAiTryProductCamera = CameraCtrl.isVellezoAiTryProduct(getIntent());

        // Layout choice goes by first match. Hair camera is used only without a brand id;
        // otherwise it falls to the later checks. Winky, console, category and default layouts all
        // share the plain CameraCtrl chosen below.
        CameraCtrl.initIntentFlags(getIntent());
        if (isLiveCam) {
            setContentView(R.layout.activity_live_camera);
        } else if (isLivePreviewMode) {
            setContentView(R.layout.activity_live_preview_camera);
        } else if (isTryLook) {
            setContentView(R.layout.activity_ai_ba_try_look_camera);
        } else if (isShopCamera) {
            setContentView(R.layout.activity_shop_camera);
        } else if (isHairCamera && !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            PreferenceHelper.setEverEnterHairCam(true);
            setContentView(R.layout.activity_hair_camera);
        } else if (isVellezoAiTryProductCamera) {
            setContentView(R.layout.activity_vellezo_ai_try_product_camera);
        } else if (WinkyLuxHelper.getWinkyEnabled()) {
            setContentView(R.layout.activity_camera_winkylux);
        } else if (SkuDownloader.ConsoleSkuDownloader.isConsoleEnabled()) {
            setContentView(R.layout.activity_camera_color_picker);
        } else if (shouldUseCategoryLayout()) {
            setContentView(R.layout.activity_camera_look_category);
        } else {
            setContentView(R.layout.activity_camera);
        }

        // Runs before the controller exists, so a permission callback that arrives at once finds
        // cameraCtrl null and only sets cameraPendingStart.
        initConsultation();

        GdprManager.show(this, GdprCallbacks.create(this, () -> {}));

        // Live preview and skip-clear launches keep earlier sessions and buffers; every other
        // launch starts from a released state, with the image path set to the camera view.
        if (!skipClearSession && !isLivePreviewMode) {
            (ViewEngine.getInstance()).releaseBuffers(-7L);
            StatusManager.getDefault().releaseAllSessions();
            StatusManager.getDefault().setImagePath("cameraView");
        }

        // Stops the camera if the process is torn down before normal exit; finishAndStartNext
        // removes it.
        installTerminationHelper(new Runnable() {
            @Override
            public void run() {
                if (cameraCtrl != null) {
                    cameraCtrl.stopCamera();
                }
            }
        });

        cameraView = (GPUImageCameraView) findViewById(R.id.cameraGLSurfaceView);
        // Controller choice uses the same flag order as the layouts, but hair, winky, console and
        // category launches all get a plain CameraCtrl. The live cam controller is the only one
        // built without purchaseHelper.
        if (isLiveCam) {
            cameraCtrl = new LiveCameraCtrl(this, this, getWindow().getDecorView(), cameraView, cameraBackListener);
        } else if (isLivePreviewMode) {
            cameraCtrl = new ResetCameraCtrl(this, this, purchaseHelper, getWindow().getDecorView(), cameraView, cameraBackListener);
        } else if (isTryLook) {
            cameraCtrl = new FullCameraCtrl(this, this, purchaseHelper, getWindow().getDecorView(), cameraView, cameraBackListener);
        } else if (isShopCamera) {
            cameraCtrl = new ShopCameraCtrl(this, this, purchaseHelper, getWindow().getDecorView(), cameraView, cameraBackListener);
        } else if (isVellezoAiTryProductCamera) {
            cameraCtrl = new BasicCameraCtrl(this, this, purchaseHelper, getWindow().getDecorView(), cameraView, cameraBackListener);
        } else {
            cameraCtrl = new CameraCtrl(this, this, purchaseHelper, getWindow().getDecorView(), cameraView, cameraBackListener);
        }
        cameraCtrl.onCreate();
        if (DeviceTierHelper.isBothTestConfig()) {
            cameraCtrl.getLiveCamCtrl().getMakeupCtrl().applyTestConfig(true, true);
        }
        // The controller receives the surface holder callbacks, which onDestroy removes before
        // dropping the controller.
        cameraView.getHolder().addCallback(cameraCtrl);

        // start the camera that was deferred before the controller existed
        if (cameraPendingStart && cameraCtrl instanceof CameraCtrl && QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark() && PackageUtils.isYmkPlatform()) {
            ((CameraCtrl) cameraCtrl).startCamera();
        }

        appIndexClient = ImageRequestQueue.getInstance();
        // Builds the app-indexing request that deep-links to the live look camera, with the title
        // from resources and a fixed description.
        appIndexAction = appIndexClient.createRequest(
                Uri.parse("android-app://" + getApplicationContext().getPackageName() + "/ymk/" + getResources().getString(R.string.host_makeupcam) + "/?Type=Look_Live&SourceType=appindexing&SourceId=makeupcam"),
                // title
                getResources().getString(R.string.appindex_title_makeupcam),
                // desc
                "Perfect Sweet Makeup - Makeover Studio"
        );

        ConsultationModeUnit.setPreviewText(findViewById(R.id.consultation_mode_preview_text));
        // Brands that lock portrait force the screen into portrait orientation.
        if (ConsultationModeUnit.getCurrentBrandSetting().isPortraitLocked()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        EventHelper.resetToOriginal(false);
        YMKLiveCamEvent.setChangeFeatureEnabled(false);
        YMKApplyBaseEvent.setSource(YMKApplyBaseEvent.Source.LIVE_CAM);
        // Source priority is shade finder first, then AI recommend mode, then barcode mode, and
        // live cam when none of them applies.
        YMKApplyBaseEvent.setSource(ConsultationModeUnit.isShadeFinder() ? YMKApplyBaseEvent.Source.SHADE_FINDER_CAM :
                ConsultationModeUnit.getInstance().isAiRecommendMode() ? YMKApplyBaseEvent.Source.AI_TRANSFER :
                        ExclusiveModeUnit.isBarcodeMode() ? YMKApplyBaseEvent.Source.BARCODE_SCAN :
                                YMKApplyBaseEvent.Source.LIVE_CAM);
        YMKClickFeatureRoomPromotionButtonEvent.setPage(YMKClickFeatureRoomPromotionButtonEvent.Page.LIVE_CAM);
        // The cam type is set only when the intent does not override it, it is not locked, and
        // shade finder is off; hair camera launches log HAIRCAM, all others MAKEUP.
        if (!CameraCtrl.hasCamTypeOverride(getIntent()) && !CameraCtrl.isCamTypeLocked() && !ConsultationModeUnit.isShadeFinder()) {
            EventHelper.setCamType(isHairCamera ? EventHelper.CamType.HAIRCAM : EventHelper.CamType.MAKEUP);
        }

        clearQuickLaunchPrefs();

        // Expanding the banner only logs an event; collapsing it opens the one-to-one link.
        cameraPanel = new OneOnOneAdBanner.Builder(this, R.dimen.t258dp, R.id.cameraPanelContainer)
                .setExpandListener(this::onOneToOneIconClicked)
                .setCollapseListener(this::startOneToOneLink)
                .build();

        consultationPanel = new VellezoAiEntryView.Builder(this, R.dimen.t206dp, R.dimen.t9dp, R.id.cameraPanelContainer)
                .setAction(this::showSkuPanel)
                .build();

        CloudSettingUtils.INSTANCE.fetchCloudSettings();
        AdController.maybeShowLauncherAd();

        // Interstitials are prepared only for the standard, try-look and hair cameras, not for
        // live preview, shop, live cam or the try-product camera.
        if (AdController.isLiveCamInterstitialEnabled() && !isLivePreviewMode && !isShopCamera && !isLiveCam && !isVellezoAiTryProductCamera) {
            initInterstitialAd();
        }
    }

    /**
     * True only when no brand id is set and no video consultation meeting is in progress.
     */
    public static boolean shouldUseCategoryLayout() {
        return !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()
                && !VideoConsultationUtility.isInMeeting();
    }

    /**
     * Logs the icon tap together with the controller's current mode and second tab category.
     */
    private void onOneToOneIconClicked() {
        new YMKLiveCamEvent(YMKLiveCamEvent.Operation.ONE_TO_ONE_ICON,
                cameraCtrl.getMode(), cameraCtrl.getTabCategory2()
        ).logSync();
    }

    private void startOneToOneLink() {
        // Set first, so the banner stays hidden when the activity resumes after the redirect.
        oneToOneStarted = true;
        new YMKLiveCamEvent(YMKLiveCamEvent.Operation.ONE_TO_ONE_LINK,
                cameraCtrl.getMode(), cameraCtrl.getTabCategory2()
        ).logSync();

        Uri uri = VideoConsultationUtility.buildOneToOneUri(YMKOneToOneConsultationEvent.Source.LIVE_CAM);
        RedirectUtils.start(this, new RedirectUtils.RedirectRequest.RedirectRequestBuilder(uri, RedirectUtils.RedirectPage.TILE).build());
    }

    private void showSkuPanel() {
        SettingsResponse.CmsEntry entry = consultationPanel.getFeatureSetting();
        // Compares by reference against the empty entry, so only a real entry launches the panel.
        if (VellezoAIHelper.EMPTY_ENTRY != entry) {
            VellezoAiEntryView.launch(this, entry);
        }
    }

    @Override
    public void onDestroy() {
        // Without a controller, onCreate did not get far enough to set up anything that needs
        // undoing here.
        if (cameraCtrl == null) {
            super.onDestroy();
            return;
        }

        Log.debug(TAG, "Destroy");
        cameraView.getHolder().removeCallback(cameraCtrl);
        cameraCtrl.onDestroy();
        // Nulled so key and lifecycle callbacks that arrive after destroy take the base-class
        // path.
        cameraCtrl = null;

        if (adController != null) {
            adController.destroyAdUtils(this);
        }

        // Brand mode forced BIPA on; that flag and the Winky state are reset so the next camera
        // launch starts clean.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            ConsultationBipaDataModel.setForceBipa(false);
        }
        WinkyLuxHelper.setWinkyEnabled(false);
        WinkyLuxHelper.resetGiftAnimation();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (cameraCtrl == null) {
            return super.onKeyDown(keyCode, event);
        }

        // The controller gets the key first; the base class handles it only when the controller
        // does not consume it.
        return cameraCtrl.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (cameraCtrl == null) {
            return super.onKeyUp(keyCode, event);
        }

        return cameraCtrl.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(final Intent intent) {
        Log.debug(TAG, "NewIntent");
        super.onNewIntent(intent);
        // A new intent replaces the context that any deferred exit action belonged to.
        if (pendingAdAction != null) {
            pendingAdAction = null;
        }
        // The camera permissions are requested again, and both the granted and the denied outcomes
        // go on to handle the new intent.
        permissionHint.requestPrimaryPermissions(
                this,
                PermissionHint.Type.CAMERA_FAILURE_TO_LAUNCHER,
                CameraCtrl.getRequiredPermissions(),
                CameraCtrl.getOptionalPermissions(),
                () -> onNewIntentGranted(intent),
                () -> onNewIntentDenied(intent)
        );
    }

    private void onNewIntentGranted(Intent intent) {
        handleNewIntent(intent);
    }

    private void onNewIntentDenied(Intent intent) {
        handleNewIntent(intent);
    }

    public final void handleNewIntent(Intent intent) {
        // Callers can set IGNORE_ON_NEW_INTENT to bring this activity forward without changing its
        // state.
        if (intent.getBooleanExtra("IGNORE_ON_NEW_INTENT", false)) {
            return;
        }
        if (cameraCtrl == null) {
            return;
        }

        // Stored before the controller reacts, so later getIntent calls, including the checks in
        // onResume, see the new intent.
        setIntent(intent);
        cameraCtrl.onNewIntent();
    }

    @Override
    public void onPause() {
        if (cameraCtrl == null) {
            super.onPause();
            return;
        }
        Log.debug(TAG, "Pause");
        cameraCtrl.onPause();
        cameraCtrl.onActivityPause();
        Globals.getInstance().setCurrentView("cameraView");
        // Hides the consultation banner while the screen is not visible.
        updateConsultationState(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        if (cameraCtrl == null) {
            super.onResume();
            return;
        }
        super.onResume();
        logCameraSource();

        Log.debug(TAG, "Resume");
        // The current view is cleared on resume and set back to the camera view in onPause.
        Globals.getInstance().setCurrentView(null);
        // While recording, resume stops here: controller resume, session release and panel updates
        // are all skipped.
        if (cameraCtrl.isRecording()) {
            return;
        }
        cameraCtrl.onActivityResume();
        // When the benchmark has never run it is launched instead, and the controller resume is
        // left to onActivityResult.
        if (!launchGpuBenchmark()) {
            cameraCtrl.onResume();
        }
        StatusManager.getDefault().setImagePath("cameraView");

        // Sessions are released unless the share-page dialog is showing, the intent is an event
        // intent, skip-clear was requested, or the camera is in live preview.
        if (!CameraRedirectPageUnit.isSharePageDialogShowing(this) && !EventUnit.isEventIntent(getIntent()) && !this.skipClearSession && !CameraCtrl.isLivePreviewMode(getIntent())) {
            StatusManager.getDefault().releaseAllSessions();
        }
        ConsultationModeUnit.onCameraResumed(this);
        updateConsultationState(true);
        // Restores the consultation panel from the visibility stored by updateRaltaVio.
        updateRaltaVio(lookCount == View.VISIBLE);
    }

    @Override
    public void onStart() {
        if (cameraCtrl == null) {
            super.onStart();
            return;
        }
        super.onStart();
        Log.debug(TAG, "Start");

        cameraCtrl.onStart();

        // App indexing starts here and ends in onStop.
        if (appIndexClient != null) {
            appIndexClient.connect();
            appIndexClient.start(appIndexAction);
        }
    }

    @Override
    public void onStop() {
        if (cameraCtrl == null) {
            super.onStop();
            return;
        }
        Log.debug(TAG, "Stop");

        cameraCtrl.onStop();

        if (appIndexClient != null) {
            appIndexClient.end(appIndexAction);
            appIndexClient.disconnect();
        }

        super.onStop();
    }

    public final void initConsultation() {
        // With the memory dumper or video source mode on, consultation is skipped and the
        // permission request runs at once.
        boolean consultationEnabled = !MemoryDumper.instance.isEnabled() && !VideoSourceMode.INSTANCE.isEnabled();
        if (!consultationEnabled) {
            showCameraHint();
        } else if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            Session busyIndicator = openSession();
            addDisposable(Single.fromCallable(ConsultationBipaDataModel::getSelectedState)
                    .flatMapCompletable(CameraActivity::loadBipaConsultation)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .andThen(ConsultationBipaDataModel.getPagePaths())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doFinally(busyIndicator::close)
                    .doOnError(this::onConsultationError)
                    .subscribe(pair -> onBipaUrlsLoaded(pair), CameraActivity::logConsultationError));
        } else {
            consultationPermission.showConsentIfNeeded(
                    this,
                    new BipaDialogBridge(this, new BipaDialogCallback() {
                            // Lets cancel trigger back only once, even when the dialog reports it
                            // more than once.
                            public boolean handled;
                            @Override
                            public void onCancel() {
                                if (!handled) {
                                    CameraActivity.this.handleBackPress();
                                    handled = true;
                                }
                            }
                            @Override
                            public void onAgree() {
                                showCameraHint();
                            }
                            @Override
                            public void onSkipped() {
                                showCameraHint();
                            }
                        }));
        }
    }

    /**
     * Prepares the BIPA dialog data for the country code from the init response, the given URL and
     * the stored brand id.
     */
    public static io.reactivex.CompletableSource loadBipaConsultation(String initUrl) throws Exception {
        return ConsultationBipaDataModel.triggerPrepareBipaDialogData(
                QuickLaunchPreferenceHelper.getInitResponseCountryCode(),
                initUrl,
                QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId());
    }

    private void onBipaUrlsLoaded(Pair pair) throws Exception {
        String url = (String) pair.first;
        String privacyUrlPath = (String) pair.second;
        // Both values must be non-empty. For example, a page URL with an empty privacy path shows
        // no announcement and goes straight to the permission request.
        boolean isDataReady = !StringUtils2.isNullOrEmpty(url) && !StringUtils2.isNullOrEmpty(privacyUrlPath);
        if (isDataReady) {
            showBipaAnnouncement(url, privacyUrlPath);
        } else {
            showCameraHint();
        }
    }

    public final void showBipaAnnouncement(final String url, final String privacyUrlPath) {
        // Dismissing the announcement leads to the camera permission request; the other action
        // asks before resetting.
        ConsultationBipaAnnounceDialogFragment fragment = new ConsultationBipaAnnounceDialogFragment(this::showCameraHint, () -> confirmBipaReset(url, privacyUrlPath));
        Bundle args = new Bundle();
        // The argument keys are read by the dialog fragment, so they must match what it expects.
        args.putString("WebViewFragment_PARAM_WEB_URL", url);
        args.putString("bipa_privacy_page_path", privacyUrlPath);
        fragment.setArguments(args);
        showDialogFragment(fragment, "BipaAnnounceFragment");
    }

    public final void showDialogFragment(BaseDialogFragment fragment, String tagName) {
        // Skips the dialog when the activity is gone or its fragment manager is destroyed.
        if (!HangupListeners.activityAlive(this).get()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isDestroyed()) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prevFragment = fm.findFragmentByTag(tagName);
        // An older dialog with the same tag is removed in the same transaction, so only one copy
        // is visible.
        if (prevFragment != null) {
            // remove the previous dialog with the same tag
            ft.remove(prevFragment);
        }

        // Create and show the dialog
        if (!fm.isStateSaved()) {
            // After state is saved the transaction is never committed, which also leaves the older
            // dialog in place; showing then would throw on commit.
            ft.addToBackStack(null);
            fragment.show(ft, tagName);
        }
    }

    private void confirmBipaReset(final String url, final String privacyUrlPath) {
        // With an activated brand the user is warned first, and continuing shows the announcement
        // again. Without one, the app resets straight to the launcher.
        if (ConsultationModeUnit.getCurrentBrandSetting().isActivated()) {
            new AlertDialog.Builder(this)
                    .setMessageRes(R.string.bipa_ghost_hit_wall_message)
                    .setPositiveButtonRes(R.string.confirm_reset_look_continue, (dialog, which) -> {
                        showBipaAnnouncement(url, privacyUrlPath);
                        dialog.dismiss();
                    }).create()
                    .show();
            return;
        }
        resetAndExit();
    }

    /**
     * Makes the permission request go ahead even when the BIPA data failed to load.
     */
    private void onConsultationError(Throwable e) throws Exception {
        showCameraHint();
    }

    public static void logConsultationError(Throwable e) throws Exception {
        Log.errorThrowable(TAG, "Consultation bipa error!", e);
    }

    public final void resetAndExit() {
        // Starts the launcher before finishing; finish is still ignored while an interstitial is
        // showing.
        ActivityLauncher.startLauncher(this);
        finish();
    }

    public final void showCameraHint() {
        // Both the granted and the denied outcomes restart the camera, so the controller decides
        // what to show when permissions are missing.
        permissionHint.requestPrimaryPermissions(
                this,
                PermissionHint.Type.CAMERA_FAILURE_TO_LAUNCHER,
                CameraCtrl.getRequiredPermissions(),
                CameraCtrl.getOptionalPermissions(),
                this::restartCamera,
                this::restartCamera
        );
    }

    public void setConsultationPanelMode(BeautyMode mode, SettingsResponse.CmsEntry entry) {
        VellezoAiEntryView panel = this.consultationPanel;
        if (panel == null) {
            return;
        }
        panel.configure(mode, entry);
    }

    public void applyCameraFlags(boolean hasMlHairEnabled, boolean hasMlSkinEnabled) {
        // Has effect only in live preview mode with a ResetCameraCtrl; otherwise the flags are
        // ignored.
        if (CameraCtrl.isLivePreviewMode(getIntent())) {
            MakeupCamBaseCtrl _cameraCtrl = this.cameraCtrl;
            if (!(_cameraCtrl instanceof ResetCameraCtrl)) {
                return;
            }
            ((ResetCameraCtrl) _cameraCtrl).applyCameraFlags(hasMlHairEnabled, hasMlSkinEnabled);
        }
    }

    public final void logCameraSource() {
        Intent intent = this.getIntent();
        // Restores the logging source from the intent, using the hair cam source when the intent
        // comes from the hair camera.
        if (!CameraCtrl.isHairCamSource(intent)) {
            YMKLiveCamEvent.Source.restoreFromIntent(intent);
        } else {
            YMKHairCamEvent.Source.restoreFromIntent(intent);
        }
    }

    private void restartCamera() {
        // A plain CameraCtrl starts directly only after the benchmark has run on the YMK platform.
        // Otherwise the start is recorded in cameraPendingStart, which onCreate honours once a
        // controller exists.
        if (cameraCtrl instanceof CameraCtrl && QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark() && PackageUtils.isYmkPlatform()) {
            ((CameraCtrl) cameraCtrl).startCamera();
        } else {
            cameraPendingStart = true;
        }

        MakeupCamBaseCtrl _cameraCtrl = this.cameraCtrl;
        // Every existing controller type is restarted, whether or not the direct start above ran.
        if (_cameraCtrl != null) {
            _cameraCtrl.restartCamera();
        }
    }

    public final boolean launchGpuBenchmark() {
        // Returns false once the benchmark has run, so onResume goes on to resume the controller;
        // true means the benchmark activity was launched instead.
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark()) {
            return false;
        }

        // The trigger source is passed as the ordinal of the CAMERA source, so the receiving side
        // must map it back by ordinal.
        startActivityForResult(new Intent(this.getApplicationContext(), GpuBenchmarkActivity.class)
                .putExtra("TRIGGER_SOURCE", GpuBenchmarkActivity.Source.CAMERA.ordinal()), REQUEST_CODE_ACTIVITY_CAMERA_GPU_BENCHMARK);
        return true;
    }

    @Override
    public void finish() {
        // Ignored while an interstitial shows, unless the consent dialog should show; the ad's
        // close callback runs the stored finish later.
        if (adShowing && !consultationPermission.shouldShow()) {
            return;
        }
        super.finish();
        // Turns off the exit transition animation.
        overridePendingTransition(0, 0);
    }

    public void updateConsultationState(boolean showPanel) {
        if (cameraPanel == null) {
            return;
        }
        // The banner is hidden when pausing, in brand mode, in exclusive mode, after the
        // one-to-one link was opened, or with Winky on. Otherwise the availability check decides
        // whether it appears.
        if (!showPanel
                || QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()
                || ExclusiveModeUnit.isActive()
                || oneToOneStarted
                || WinkyLuxHelper.getWinkyEnabled()
                ) {
            cameraPanel.hide();
        } else {
            VideoConsultationUtility.checkConsultationAvailability(cameraPanel);
        }
    }

    public void updateRaltaVio(boolean show) {
        if (consultationPanel == null) {
            return;
        }

        boolean paused = false;
        BeautyMode mode = BeautyMode.UNDEFINED;
        // Only a plain CameraCtrl supplies pause state and beauty mode; other controllers count as
        // not paused with UNDEFINED mode.
        if (cameraCtrl instanceof CameraCtrl) {
            paused = cameraCtrl.isPaused();
            mode = ((CameraCtrl) cameraCtrl).getBeautyMode();
        }
        // While paused the request is stored for refreshRaltaVio and the panel is hidden.
        if (paused) {
            // keep latest state in case of changes after resume
            pendingModeUpdate = show;
        }
        // For example, show=true with no brand id, exclusive mode off, the panel active for the
        // current mode and the controller running makes the panel VISIBLE, so lookCount becomes
        // VISIBLE and the next onResume calls this with true.
        if (show && !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()
                && !ExclusiveModeUnit.isActive()
                && consultationPanel.isActiveFor(mode)
                && !paused) {
            consultationPanel.show();
        } else {
            consultationPanel.hide();
        }
        // Stores the resulting visibility; onResume reads it back.
        lookCount = consultationPanel.getVisibility();
    }

    /**
     * Show correct beauty panel in case of changes after resume
     */
    public void refreshRaltaVio() {
        updateRaltaVio(pendingModeUpdate);
        // Cleared after use so that one stored request is applied only once.
        pendingModeUpdate = false;
    }

    public void setPanelPosition(int bottomMargin) {
        if (consultationPanel == null) {
            return;
        }
        consultationPanel.setBottomMargin(bottomMargin);
    }

    public boolean isCameraPanelShown() {
        // False when the banner has not been built yet.
        return cameraPanel != null && cameraPanel.isVisible();
    }

    public boolean isLooksCategory() {
        // Calls cameraCtrl directly, so it may only be used while a controller exists, between
        // onCreate and onDestroy.
        return cameraCtrl.getLiveCategory() == LiveCategoryCtrl.LiveCategory.LOOKS;
    }
}
