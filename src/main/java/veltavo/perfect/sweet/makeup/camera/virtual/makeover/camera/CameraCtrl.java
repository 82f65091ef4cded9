package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.collect.Range;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.CaptureSettings;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.makeupcam.camera.MakeupCameraController;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import app.ids.ActivityHost;
import face.FaceData;
import app.share.CameraFeatureFlags;
import app.util.ViewSet;
import intents.ActivityLauncher;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.GpuBenchmarkActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.VideoPlayActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.CameraRedirectPageUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.video.LiveRecordingFilter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.video.RecordingCtrl;
import w.ToastPadding;

/**
 * The makeup camera that takes pictures: the live camera with its panels, plus the shutter (with
 * an optional countdown), the store and premium previews the panels open, the long-press item
 * menu, and the launch flags the camera screens read from their intent. A picture taken goes to
 * the result page through CameraRedirectPageUnit.
 */
public class CameraCtrl extends LiveCameraCtrl {
    private static final String TAG = "CameraCtrl";

    /**
     * Countdown lengths the timer button cycles through (the consultation settings accept only
     * these), and the timer lengths a consultation may fix.
     */
    public static final Set<Integer> TIMER_SECONDS = ImmutableSet.of(3, 5, 10);
    public static final Set<Integer> SUPPORTED_MODES = TIMER_SECONDS;

    private static final List<String> PRIMARY_PERMISSIONS = ImmutableList.of(
            "android.permission.CAMERA");
    private static final List<String> SECONDARY_PERMISSIONS = ImmutableList.of(
            "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");

    private static WeakReference<CameraCtrl> current = new WeakReference<>(null);
    /**
     * The flags of the intent the camera screen was last opened with (initIntentFlags).
     */
    private static volatile boolean camTypeLocked;
    private static volatile boolean liveBlocked;

    public final BaseFragmentActivity.PurchaseCheckHelper purchaseHelper;
    public final ActivityHost baseSupport;
    public final CameraBackListener cameraBackListener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final FlagController flagController = new FlagController();
    public final CameraSession cameraSession = new CameraSession();
    public ShotAndCountdownTimer shotTimer;
    public int timerSeconds = 3;
    public boolean timerEnabled;
    @Nullable
    public TimerView timerView;
    @Nullable
    public View topControls;
    @Nullable
    public View bottomControls;
    @Nullable
    public View sideControls;
    public boolean livePanelEnabled = true;
    public boolean liveMakeupEnabled = true;
    public boolean nftTryoutMode;
    public boolean perLiveTmrEnabled;
    public boolean buttonsEnabled = true;
    public volatile boolean capturing;
    @Nullable
    private Runnable pendingTabChange;
    public final RecordingCtrl recordingCtrl = new RecordingCtrl();
    @Nullable
    public View recordButton;
    @Nullable
    public View recordingIndicator;
    public volatile long recordedMs;

    public CameraCtrl(FragmentActivity activity, ActivityHost host, BaseFragmentActivity.PurchaseCheckHelper purchaseHelper,
                      View hostView, GPUImageCameraView cameraView, CameraBackListener listener) {
        super(activity, host, hostView, cameraView, listener);
        this.purchaseHelper = purchaseHelper;
        this.baseSupport = host;
        this.cameraBackListener = listener;
        current = new WeakReference<>(this);
    }

    // ---- launch flags -----------------------------------------------------------------------

    /**
     * Remembers the flags of the intent the camera screen opens with, for the checks that have no
     * intent at hand.
     */
    public static void initIntentFlags(@Nullable Intent intent) {
        camTypeLocked = intent != null && (isShopCamera(intent) || isHairCamera(intent) || isLivePreviewMode(intent));
        liveBlocked = intent != null && (isVideoIntent(intent) || isMeetingIntent(intent));
    }

    private static boolean flag(@Nullable Intent intent, String key) {
        return intent != null && intent.getBooleanExtra(key, false);
    }

    public static boolean isLiveCam(@Nullable Intent intent) {
        return flag(intent, "LiveCameraMode");
    }

    public static boolean isShopCamera(@Nullable Intent intent) {
        return flag(intent, "ShopCameraMode");
    }

    public static boolean isHairCamera(@Nullable Intent intent) {
        return flag(intent, "HairCamMode");
    }

    /**
     * Callers' other names for isHairCamera.
     */
    public static boolean isHairCam(@Nullable Intent intent) {
        return isHairCamera(intent);
    }

    public static boolean isHairCamIntent(@Nullable Intent intent) {
        return isHairCamera(intent);
    }

    public static boolean isYmkHairCamIntent(@Nullable Intent intent) {
        return isHairCamera(intent);
    }

    public static boolean isHairCamSource(@Nullable Intent intent) {
        return isHairCamera(intent);
    }

    /**
     * The camera opens on the hair tab: a hair camera, or a link that asks for the hair tab.
     */
    public static boolean isHairCategory(@Nullable Intent intent) {
        return isHairCamera(intent) || flag(intent, "HairCamTab");
    }

    /**
     * Callers' other name for isHairCategory.
     */
    public static boolean isHairCategoryIntent(@Nullable Intent intent) {
        return isHairCategory(intent);
    }

    public static boolean isHairColorOnly(@Nullable Intent intent) {
        return flag(intent, "SHOP_CAMERA_HAIR_COLOR_MODE");
    }

    /**
     * A hair dye link: the camera opens with a hair dye product.
     */
    public static boolean isPeltaRelIntent(@Nullable Intent intent) {
        return intent != null && BeautyMode.valueOfDeepLinkType(intent.getStringExtra("SkuType")) == BeautyMode.HAIR_DYE;
    }

    public static boolean isLivePreviewMode(@Nullable Intent intent) {
        return flag(intent, "ENTER_PREVIEW_MODE");
    }

    public static boolean isLaunchedFromLiveCamera(@Nullable Intent intent) {
        return isLiveCam(intent);
    }

    public static boolean isTryLookMode(@Nullable Intent intent) {
        return flag(intent, "AI_BA_TRY_LOOK_MODE");
    }

    public static boolean isVellezoAiTryProduct(@Nullable Intent intent) {
        return flag(intent, "VELLEZO_AI_TRY_PRODUCT_MODE");
    }

    public static boolean isVideoIntent(@Nullable Intent intent) {
        return flag(intent, "START_AS_VIDEO");
    }

    public static boolean isMeetingIntent(@Nullable Intent intent) {
        return intent != null && intent.hasExtra("MEETING_INFO");
    }

    /**
     * Callers' other name for isMeetingIntent: the consultation share page is for a meeting.
     */
    public static boolean isConsultationIntent(@Nullable Intent intent) {
        return isMeetingIntent(intent);
    }

    public static boolean isNftIntent(@Nullable Intent intent) {
        return flag(intent, "is_nft_tab");
    }

    public static boolean isLaunchedFromShop(@Nullable Intent intent) {
        return isShopCamera(intent);
    }

    /**
     * Callers' other name for isLaunchedFromShop: shop launches show the shop's product info.
     */
    public static boolean isShopProductInfo(@Nullable Intent intent) {
        return isLaunchedFromShop(intent);
    }

    public static boolean isSkipIntro(@Nullable Intent intent) {
        return flag(intent, "skipPreviewPage");
    }

    public static boolean isFromPreviousPage(@Nullable Intent intent) {
        return flag(intent, "SponsoredMode");
    }

    public static boolean isMirrorMode(@Nullable Intent intent) {
        return flag(intent, "LiveCameraMode");
    }

    public static boolean isApplyLook(@Nullable Intent intent) {
        return flag(intent, "ApplyMakeup");
    }

    public static boolean isLaunchedWithLook(@Nullable Intent intent) {
        return intent != null && (intent.hasExtra("extra_look_guid") || intent.hasExtra("Guid"));
    }

    public static boolean isHideBottomContainer(@Nullable Intent intent) {
        return flag(intent, "WITHOUT_BOTTOM_CONTAINER_ENTER");
    }

    /**
     * Callers' other name for isHideBottomContainer.
     */
    public static boolean isHideBottomBar(@Nullable Intent intent) {
        return isHideBottomContainer(intent);
    }

    /**
     * Consultation history opens the camera with the panel fixed: no seek bar and no panel change.
     */
    public static boolean hasSeekBar(@Nullable Intent intent) {
        return !flag(intent, "FROM_ONE_ON_ONE_HISTORY");
    }

    public static boolean isLocked(@Nullable Intent intent) {
        return flag(intent, "FROM_ONE_ON_ONE_HISTORY");
    }

    public static boolean isLargeLayoutIntent(@Nullable Intent intent) {
        return flag(intent, "KEY_IS_PREVIEW_MODE");
    }

    /**
     * Callers' other name for isLargeLayoutIntent: the large preview layout uses light text.
     */
    public static boolean isLightThemeIntent(@Nullable Intent intent) {
        return isLargeLayoutIntent(intent);
    }

    public static boolean isTryoutIntent(@Nullable Intent intent) {
        return intent != null && intent.hasExtra("EXTRA_KEY_ANIMATION_EFFECT");
    }

    public static boolean isBeauticianCam(@Nullable Intent intent) {
        return flag(intent, "IsOneOnOne");
    }

    public static boolean isBffQuickLaunch(@Nullable Intent intent) {
        return flag(intent, "OneToOneLogin");
    }

    public static boolean isAiTransferIntent(@Nullable Intent intent) {
        return isTryLookMode(intent);
    }

    /**
     * The result goes straight to export: a camera opened for one look from the look sharing page.
     */
    public static boolean isDirectExportIntent(@Nullable Intent intent) {
        return flag(intent, "IS_SAVED_LOOK");
    }

    /**
     * The screen was opened from the camera: the camera icon is not offered again.
     */
    public static boolean isCameraIntent(@Nullable Intent intent) {
        return intent != null && !intent.getBooleanExtra("CAN_SHOW_CAMERA_ICON", true);
    }

    public static boolean hasCamTypeOverride(@Nullable Intent intent) {
        return intent != null && intent.hasExtra("CAMERA_FACING_BACK");
    }

    public static boolean isCamTypeLocked() {
        return camTypeLocked;
    }

    /**
     * Live makeup needs the live engine: not on low-end devices.
     */
    public static boolean isLiveCameraSupported() {
        return !CameraFeatureFlags.isLowEndDevice();
    }

    public static boolean isLiveBlocked() {
        return liveBlocked;
    }

    /**
     * Volume keys take the picture.
     */
    public static boolean isShutterKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
    }

    /**
     * The premium looks are offered to users who have not subscribed.
     */
    public static boolean shouldShowPremiumLooks() {
        return !IAPInfo.getInstance().isSubscribed();
    }

    /**
     * The premium event names of a camera tab.
     */
    public static String getEffectType(@Nullable LiveCategoryCtrl.TabCategory category) {
        return category == null ? "" : category.getEventName();
    }

    public static String getSubType(@Nullable LiveCategoryCtrl.TabCategory category) {
        return category == LiveCategoryCtrl.TabCategory.LOOKS ? "look" : getEffectType(category);
    }

    /**
     * The setting a beauty mode starts with in the camera: whatever the live settings hold for it.
     */
    public static MakeupSetting.LiveSetting getDefaultSetting(BeautyMode mode) {
        return new MakeupSetting.LiveSetting(LiveSettings.getInstance(), mode, ItemSubType.NONE, false);
    }

    // ---- permissions ------------------------------------------------------------------------

    public static List<String> getPrimaryPermissions() {
        return PRIMARY_PERMISSIONS;
    }

    /**
     * Callers' other names for getPrimaryPermissions.
     */
    public static List<String> primaryPermissions() {
        return PRIMARY_PERMISSIONS;
    }

    public static List<String> requiredPermissions() {
        return PRIMARY_PERMISSIONS;
    }

    public static List<String> getCameraPermissions() {
        return PRIMARY_PERMISSIONS;
    }

    public static List<String> getRequiredPermissions() {
        return PRIMARY_PERMISSIONS;
    }

    public static List<String> getSecondaryPermissions() {
        return SECONDARY_PERMISSIONS;
    }

    /**
     * Callers' other names for getSecondaryPermissions.
     */
    public static List<String> secondaryPermissions() {
        return SECONDARY_PERMISSIONS;
    }

    public static List<String> optionalPermissions() {
        return SECONDARY_PERMISSIONS;
    }

    public static List<String> getOptionalPermissions() {
        return SECONDARY_PERMISSIONS;
    }

    public static List<String> getOptionalCameraPermissions() {
        return SECONDARY_PERMISSIONS;
    }

    public static List<String> collectPermissions() {
        return SECONDARY_PERMISSIONS;
    }

    /**
     * Every permission the camera asks for.
     */
    public static List<String> getPermissions() {
        List<String> all = new ArrayList<>(PRIMARY_PERMISSIONS);
        all.addAll(SECONDARY_PERMISSIONS);
        return all;
    }

    /**
     * The camera of the screen on top starts once its permissions are granted.
     */
    public static void onPermissionsGranted() {
        CameraCtrl ctrl = current.get();
        if (ctrl != null) {
            ctrl.startCamera();
        }
    }

    // ---- benchmark results the other camera screens hand over -------------------------------

    /**
     * Keeps the benchmark result so the next camera start picks its preview size from it: the fit
     * size and rates, and each camera's estimated frame rate (the "@" part of "1280x720@27.5", 0
     * for none), which CameraFeatureFlags.updateLowEndDevice reads.
     */
    public static void onBenchmarkResult(Object result) {
        GpuBenchmarkActivity.BenchmarkResult benchmark = (GpuBenchmarkActivity.BenchmarkResult) result;
        QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.setEstimateFpsFront(estimateFps(benchmark.frontCamera));
        QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.setEstimateFpsBack(estimateFps(benchmark.backCamera));
        QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.saveBenchmarkResult((ToastPadding) benchmark.fitSize, benchmark.cpuFps, benchmark.gpuFps);
        Log.debug(TAG, "benchmark result " + result);
    }

    private static float estimateFps(@Nullable String camera) {
        return camera == null || camera.isEmpty() ? 0f : Float.parseFloat(camera.substring(camera.indexOf('@') + 1));
    }

    /**
     * Callers' other names for onBenchmarkResult.
     */
    public static void applyBenchmarkResult(Object result) {
        onBenchmarkResult(result);
    }

    public static void saveGpuBenchmark(Object result) {
        onBenchmarkResult(result);
    }

    public static void saveBenchmarkResult(Object result) {
        onBenchmarkResult(result);
    }

    public static void saveBenchmarkInfo(Object result) {
        onBenchmarkResult(result);
    }

    public static void setGpuBenchmarkResult(Object result) {
        onBenchmarkResult(result);
    }

    public static void setBenchmarkInfo(Object result) {
        onBenchmarkResult(result);
    }

    // ---- the camera of the screen on top ----------------------------------------------------

    /**
     * The camera controller of the camera screen on top; null when none is open.
     */
    @Nullable
    public static CameraCtrl getInstance() {
        return current.get();
    }

    /**
     * Applies an effect on this camera's preview (Kotlin callers write ctrl[feature]).
     */
    public ListenableFuture<ApplyEffectCtrl.EffectFeature> get(@NonNull ApplyEffectCtrl.EffectFeature feature) {
        return getMakeupCamCtrl().applyEffect(feature);
    }

    public ApplyEffectCtrl getApplyEffectCtrl() {
        return getMakeupCamCtrl().getApplyEffectCtrl();
    }

    public LiveMakeupCtrl getMakeupCtrl() {
        return getMakeupCamCtrl().getLiveMakeupCtrl();
    }

    /**
     * The controller that holds the camera's effects.
     */
    public MakeupCameraController getEffectHolder() {
        return getMakeupCamCtrl();
    }

    public static EffectApplier getEffectApplier(final CameraCtrl ctrl) {
        return new EffectApplier() {
            @Override
            public ListenableFuture<ApplyEffectCtrl.EffectFeature> apply(ApplyEffectCtrl.EffectFeature feature) {
                return ctrl.getMakeupCamCtrl().applyEffect(feature);
            }
        };
    }

    // ---- views ------------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
        setupViews();
        if (isVideoIntent(activity.getIntent())) {
            enterVideoMode();
        }
        refreshUi();
    }

    /**
     * Finds the camera controls and binds the shutter, the timer and the camera switch.
     */
    public void setupViews() {
        topControls = findViewById(R.id.cameraTopBarContainer);
        bottomControls = findViewById(R.id.cameraBottomBarContainer);
        sideControls = findViewById(R.id.cameraMediaButtons);
        createShotTimer();
        View shot = findViewById(R.id.cameraShotButton);
        if (shot != null) {
            shot.setOnClickListener(v -> takePicture());
        }
        View timer = findViewById(R.id.cameraTimerButton);
        if (timer instanceof ImageView) {
            timerView = new TimerView((ImageView) timer);
            timer.setOnClickListener(v -> {
                setTimerEnabled(this, !timerEnabled);
                timerView.update(getTimerState(this));
            });
            timerView.update(getTimerState(this));
        }
        View facing = findViewById(R.id.cameraFacingButton);
        if (facing != null) {
            facing.setOnClickListener(v -> switchCamera());
        }
        View back = findViewById(R.id.cameraBackButton);
        if (back != null) {
            back.setOnClickListener(v -> handleBack());
        }
        recordButton = findViewById(R.id.videoRecBtn);
        if (recordButton != null) {
            recordButton.setOnClickListener(v -> toggleRecording());
        }
        recordingIndicator = findViewById(R.id.videoRecordingIndicator);
    }

    public void createShotTimer() {
        shotTimer = new ShotAndCountdownTimer();
    }

    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    /**
     * Whether this camera keeps its own camera session (the try-look camera does).
     */
    public boolean isSessionFlagEnabled() {
        return false;
    }

    /**
     * Any preview size and frame rate the benchmark picks.
     */
    public boolean isPreviewSupported(@Nullable Range<Float> range, int frameHeight, int frameWidth) {
        return range != null && frameHeight > 0 && frameWidth > 0;
    }

    public void applyViewPadding(@Nullable View view, @Nullable Rect rect) {
        if (view != null && rect != null) {
            view.setPadding(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    public boolean isCapturing() {
        return capturing;
    }

    public void setButtonsEnabled(boolean enabled) {
        updateButtons(true, enabled);
    }

    /**
     * Enables the shutter and, when withTop, the top bar with it.
     */
    public void updateButtons(boolean withTop, boolean enabled) {
        buttonsEnabled = enabled;
        ViewSet set = withTop ? ViewSet.ofView(rootView, R.id.cameraShotButton, R.id.cameraTopBarContainer)
                : ViewSet.ofView(rootView, R.id.cameraShotButton);
        set.setEnabled(enabled);
    }

    public void refreshUi() {
        updateControls();
    }

    /**
     * Callers' other name for refreshUi.
     */
    public void refresh() {
        refreshUi();
    }

    /**
     * Shows the camera's controls (the base camera hid them while it set up): the top and bottom
     * bars, the category strip, and the shutter, or in video mode the record button, while taking
     * pictures is possible.
     */
    public void updateControls() {
        boolean visible = !capturing;
        ViewSet.ofView(rootView, topControls, bottomControls, sideControls, categoryContainer).show();
        ViewSet.ofView(rootView, R.id.cameraShotButton).setVisibility(visible && !isVideoMode() ? View.VISIBLE : View.GONE);
        ViewSet.ofView(rootView, R.id.videoRecBtn).setVisibility(visible && isVideoMode() ? View.VISIBLE : View.GONE);
        setButtonsEnabled(visible);
    }

    @Override
    public void setCaptureButtonsVisible(boolean visible) {
        ViewSet.ofView(rootView, isVideoMode() ? R.id.videoRecBtn : R.id.cameraShotButton).show(visible);
    }

    @Override
    public void setMediaButtonsVisible(boolean visible) {
        ViewSet.ofView(rootView, R.id.cameraMediaButtons).show(visible);
    }

    /**
     * A product picked in the makeup menu opens its panel: the shutter and the media row, which the
     * menu hid, show again.
     */
    @Override
    public void selectCategory(LiveCategoryCtrl.LiveCategory category) {
        super.selectCategory(category);
        setCaptureButtonsVisible(true);
        setMediaButtonsVisible(true);
    }

    public int getPreviewTop() {
        View view = cameraView;
        return view != null ? view.getTop() : 0;
    }

    public int getPanelTop() {
        return panelContainer != null ? panelContainer.getTop() : getPreviewTop();
    }

    public boolean isPreviewHidden() {
        return cameraView == null || cameraView.getVisibility() != View.VISIBLE;
    }

    public void showToast(CharSequence text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    // ---- panels -----------------------------------------------------------------------------

    public void setTabCategory(LiveCategoryCtrl.TabCategory category) {
        selectTab(category);
    }

    public void setLivePanelEnabled(boolean enabled) {
        livePanelEnabled = enabled;
    }

    public void setLiveMakeupEnabled(boolean enabled) {
        liveMakeupEnabled = enabled;
    }

    public boolean isLiveModeEnabled() {
        return liveMakeupEnabled && isLiveCameraSupported();
    }

    public boolean isEyelashSupported() {
        return isLiveCameraSupported();
    }

    public void setNftTryoutMode(boolean nftTryoutMode) {
        this.nftTryoutMode = nftTryoutMode;
    }

    public void enablePerLiveTmr(boolean enabled) {
        perLiveTmrEnabled = enabled;
    }

    /**
     * A tab change waits while a picture is taken; true when the change was held back.
     */
    public boolean interceptTabChange(boolean force, Runnable onTabChange) {
        if (capturing && !force) {
            pendingTabChange = onTabChange;
            return true;
        }
        pendingTabChange = null;
        return false;
    }

    /**
     * A premium tab asks users who have not subscribed to the store first; true when the store was
     * opened instead of going on.
     */
    public boolean interceptPremium(Runnable proceed, String effectType, String subType) {
        if (!"premium".equals(effectType) || IAPInfo.getInstance().isSubscribed()) {
            return false;
        }
        ActivityLauncher.startIapWebStore(activity, IAPWebStoreHelper.buildPremiumPageUrl(subType));
        return true;
    }

    // ---- store ------------------------------------------------------------------------------

    public boolean canShowStore() {
        return IAPInfo.getInstance().canPurchase() && !ConsultationModeUnit.isConsultationActive();
    }

    /**
     * Callers' other name for canShowStore.
     */
    public boolean canShowIapPreview() {
        return canShowStore();
    }

    /**
     * Opens the store on the premium item the panel shows, or on the premium page without one.
     */
    public void showPayloadPreview(@Nullable IAPStruct.PayloadPreviewInfo info) {
        String source = info != null && info.guid != null ? info.guid : "camera";
        ActivityLauncher.startIapWebStore(activity, IAPWebStoreHelper.buildPremiumPageUrl(source));
    }

    /**
     * Callers' other names for showPayloadPreview.
     */
    public void showStore(@Nullable IAPStruct.PayloadPreviewInfo info) {
        showPayloadPreview(info);
    }

    public void openIapPreview(@Nullable IAPStruct.PayloadPreviewInfo info) {
        showPayloadPreview(info);
    }

    public void showEyelashes(@Nullable IAPStruct.PayloadPreviewInfo info) {
        showPayloadPreview(info);
    }

    public void showLiveRetouchIAPPanel(@Nullable IAPStruct.PayloadPreviewInfo info) {
        showPayloadPreview(info);
    }

    // ---- item menu --------------------------------------------------------------------------

    /**
     * The long-press menu of a look or effect item: one action (add to or remove from favourites,
     * or delete when flags is 1). The callback hears the menu shown, the action, and the menu
     * gone; onClosed hears the end.
     */
    public void showItemMenu(boolean favorite, int flags, final CameraCallback callback, @Nullable final SimpleCallback onClosed) {
        int action = flags == 1 ? R.string.dialog_Delete
                : favorite ? R.string.camera_remove_from_favorite : R.string.camera_add_to_favorite;
        callback.onMenuShown();
        new AlertDialog.Builder(activity)
                .setItems(new CharSequence[]{activity.getString(action)}, (dialog, which) -> callback.onActionClicked())
                .setOnDismissListener(dialog -> {
                    callback.onMenuDismissed();
                    if (onClosed != null) {
                        onClosed.onClosed();
                    }
                })
                .show();
    }

    /**
     * Callers' other names for showItemMenu, with the step to run once the menu is gone.
     */
    public void showLookOptions(boolean favorite, int flags, CameraCallback callback, Runnable afterClose) {
        showItemMenu(favorite, flags, callback, afterClose::run);
    }

    public void applyWithCallback(boolean favorite, int flags, CameraCallback callback, Runnable afterClose) {
        showItemMenu(favorite, flags, callback, afterClose::run);
    }

    public void handleFavoriteDone() {
        showToast(activity.getString(R.string.camera_add_to_favorite));
    }

    public void handleUnfavoriteDone() {
        showToast(activity.getString(R.string.camera_remove_from_favorite));
    }

    // ---- the store's live preview ----------------------------------------------------------

    /** The item the store's live preview last tried on the camera; null while none. */
    @Nullable
    public String previewItemGuid;

    /**
     * The store page tried an item (look, SKU set, effect pack) on the camera, whose effect is on
     * already: the open pattern-palette panel follows the camera's selection, as after a deep link
     * to its mode.
     */
    public void applyItem(@NonNull String itemGuid) {
        previewItemGuid = itemGuid;
        if (currentPanel instanceof veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraPatternPalettePanel) {
            ((veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraPatternPalettePanel) currentPanel).syncPaletteSelection();
        }
    }

    /**
     * The store page's preview (of the given type) ends: the tried item is dropped and the page's
     * pending action, if any, runs on the main thread.
     */
    public void resetPreview(@Nullable Runnable pendingAction, @Nullable String previewType) {
        Log.debug(TAG, "resetPreview " + previewType + " " + previewItemGuid);
        previewItemGuid = null;
        if (pendingAction != null) {
            activity.runOnUiThread(pendingAction);
        }
    }

    // ---- shutter ----------------------------------------------------------------------------

    /**
     * Back on the screen, a shot may be taken: the shot flag is shared by the cameras, and one left
     * locked by another camera screen (the AI detection camera unlocks it only on its own resume)
     * would keep the shutter dead.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        LiveMakeupCtrl.setBusy(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isShutterKey(keyCode)) {
            takePicture();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The shutter: with the timer on the picture is taken after the countdown, otherwise now.
     */
    public void takePicture() {
        if (capturing || !buttonsEnabled) {
            return;
        }
        if (timerEnabled && timerSeconds > 0) {
            shotTimer.start(timerSeconds);
        } else {
            capture();
        }
    }

    /**
     * Takes the picture with the makeup on it. The picture goes to the result page (the hair
     * camera's through its own save); the future completes then, or fails when no picture came.
     */
    public ListenableFuture<LiveMakeupCtrl.LiveMakeupResult> capture() {
        final SettableFuture<LiveMakeupCtrl.LiveMakeupResult> future = SettableFuture.create();
        if (!LiveMakeupCtrl.compareAndSetBusy(false, true)) {
            future.setException(new IllegalStateException("camera busy"));
            return future;
        }
        capturing = true;
        updateButtons(true, false);
        CaptureSettings settings = new CaptureSettings.Builder().setFrontCamera(!useBackCamera)
                .setKeepOriginal(true).setApplyMakeup(true).build();
        getMakeupCamCtrl().getLiveMakeupCtrl().capture(settings, null, new LiveMakeupCtrl.CaptureCallback() {
            @Override
            public void onShutter() {
                if (soundPlayer != null) {
                    soundPlayer.play(2);
                }
            }

            @Override
            public void onCaptured(LiveMakeupCtrl.LiveMakeupResult result) {
                finishCapture();
                CaptureFlags.photoCaptured = true;
                onPictureTaken(result);
                future.set(result);
            }

            @Override
            public void onCaptureFailed() {
                finishCapture();
                future.setException(new IllegalStateException("no camera frame"));
            }
        });
        return future;
    }

    private void finishCapture() {
        capturing = false;
        LiveMakeupCtrl.setBusy(false);
        updateButtons(true, true);
        Runnable pending = pendingTabChange;
        pendingTabChange = null;
        if (pending != null) {
            mainHandler.post(pending);
        }
    }

    /**
     * Passes the picture on: the shot as taken becomes the camera's image (-7, a photo from the
     * camera) with the faces found on it, then goes to the page the camera's intent or the in-store
     * brand names (the result page when none), or for the hair camera to the hair result.
     */
    public void onPictureTaken(LiveMakeupCtrl.LiveMakeupResult result) {
        DialogInterface.OnDismissListener onDismiss = dialog -> refreshUi();
        final ImageBufferWrapper picture = new ImageBufferWrapper(result.originalResultImage);
        StatusManager.getDefault().setIntentFromCamera(true);
        // a new picture under the same id: the id change lets the beautifier drop the last picture's source
        StatusManager.getDefault().setImageId(-1L, null);
        StatusManager.getDefault().setImageId(-7L, null);
        ViewEngine.getInstance().setBuffer(-7L, picture);
        VenusHelper.getInstance().detectFaces(picture, UIImageOrientation.ImageRotate0, new VenusHelper.Callback() {
            @Override
            public void onResult(List<FaceData> faces) {
                StatusManager.getDefault().setFaces(faces);
                if (isHairCamera(activity.getIntent())) {
                    CameraRedirectPageUnit.redirectToPageFromHairCam(CameraRedirectPageUnit.Page.RESULT, activity,
                            getMakeupCamCtrl().getExecutor(), true, onDismiss);
                } else {
                    CameraRedirectPageUnit.redirectToPage(CameraRedirectPageUnit.Page.fromIntent(activity.getIntent()), activity, onDismiss);
                }
            }

            @Override
            public void onCancel() {
                Log.error(TAG, "no face detection on the shot");
            }
        });
    }

    // ---- video mode -------------------------------------------------------------------------

    /**
     * The camera records videos (the video mode link): the category strip shows its video tabs,
     * the record button stands in the shutter's place, and the drawn frames go to the recorder.
     */
    public void enterVideoMode() {
        previewType = PreviewType.VIDEO;
        categoryCtrl.switchToVideoMode();
        recordingCtrl.setListener(new RecordingPulseAnimator(new PulseHost(this, recordButton, recordingIndicator)));
        recordingCtrl.setErrorListener(ms -> recordedMs = ms);
        recordingCtrl.setFrameListener(error -> Log.error(TAG, "recording failed", error));
        recordingCtrl.stopFilter();
        getMakeupCtrl().renderer.setOutput(recordingCtrl.getOutput());
    }

    @Override
    public boolean isRecording() {
        return recordingCtrl.getStatus().isRunning();
    }

    /**
     * The record button: starts a recording, or ends the one running.
     */
    public void toggleRecording() {
        if (isRecording()) {
            stopRecording();
        } else if (!capturing && buttonsEnabled) {
            startRecording();
        }
    }

    public void startRecording() {
        LiveMakeupCtrl live = getMakeupCtrl();
        recordedMs = 0;
        recordingCtrl.setFilterInfo(new LiveRecordingFilter.RecordingConfig(
                new File(activity.getCacheDir(), "live_recording.mp4").getPath(), live.frameWidth, live.frameHeight));
        recordingCtrl.start();
        ViewSet.ofView(rootView, recordingIndicator).show();
    }

    /**
     * Ends the recording and opens the video's page with it (play, save, share, retake).
     */
    public void stopRecording() {
        recordingCtrl.stop();
        ViewSet.ofView(rootView, recordingIndicator).hide();
        Exporter.VideoSaveInfo video = new Exporter.VideoSaveInfo.Builder().setPath(recordingCtrl.getFilterName())
                .width(recordingCtrl.getFilterType()).height(recordingCtrl.getFilterId()).duration(recordedMs).build();
        activity.startActivity(new Intent(activity, VideoPlayActivity.class).putExtra("INTENT_VIDEO_SAVE_INFO", video));
    }

    public final void switchCamera() {
        if (capturing) {
            return;
        }
        useBackCamera = !useBackCamera;
        restartCamera();
    }

    public final void handleBack() {
        if (shotTimer != null && shotTimer.isCounting()) {
            shotTimer.cancel();
            return;
        }
        canNavigateBack(); // where back leaves, it leaves through the exit listener (LiveCameraCtrl)
    }

    public static void setTimerSeconds(CameraCtrl ctrl, int seconds) {
        ctrl.timerSeconds = seconds;
    }

    public static void setTimerEnabled(CameraCtrl ctrl, boolean enabled) {
        ctrl.timerEnabled = enabled;
    }

    @Nullable
    public static TimerView getTimerView(CameraCtrl ctrl) {
        return ctrl.timerView;
    }

    /**
     * The timer button's state: off, or the countdown length.
     */
    public static CameraMoreOptionDialog.TimerStatus getTimerState(CameraCtrl ctrl) {
        if (!ctrl.timerEnabled) {
            return CameraMoreOptionDialog.TimerStatus.OFF;
        }
        for (CameraMoreOptionDialog.TimerStatus status : CameraMoreOptionDialog.TimerStatus.values()) {
            if (status.seconds == ctrl.timerSeconds) {
                return status;
            }
        }
        return CameraMoreOptionDialog.TimerStatus.MODE_1;
    }

    /**
     * Counts the shutter down on screen, one number a second, then takes the picture.
     */
    public class ShotAndCountdownTimer {
        public int seconds;
        @Nullable
        public Runnable tick;

        public void start(int countdownSeconds) {
            cancel();
            seconds = countdownSeconds;
            tick = new Runnable() {
                @Override
                public void run() {
                    if (tick != this) {
                        return;
                    }
                    TextView text = findViewById(R.id.cameraCountdownContent);
                    if (seconds > 0) {
                        if (text != null) {
                            text.setVisibility(View.VISIBLE);
                            text.setText(String.valueOf(seconds));
                        }
                        if (soundPlayer != null) {
                            soundPlayer.play(1);
                        }
                        seconds--;
                        mainHandler.postDelayed(this, 1000L);
                    } else {
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                        tick = null;
                        capture();
                    }
                }
            };
            tick.run();
        }

        public boolean isCounting() {
            return tick != null;
        }

        public void cancel() {
            if (tick != null) {
                mainHandler.removeCallbacks(tick);
                tick = null;
            }
            TextView text = findViewById(R.id.cameraCountdownContent);
            if (text != null) {
                text.setVisibility(View.GONE);
            }
        }
    }

    // ---- types ------------------------------------------------------------------------------

    /**
     * Hears that the camera screen wants to close.
     */
    public interface ExitListener {
        void onExit();
    }

    public interface CameraBackListener extends ExitListener {
        void onBack();

        @Override
        default void onExit() {
            onBack();
        }
    }

    /**
     * The long-press item menu: shown, its action chosen, gone.
     */
    public interface CameraCallback {
        void onMenuShown();

        void onActionClicked();

        void onMenuDismissed();
    }

    public interface SimpleCallback {
        void onClosed();
    }

    public interface EffectApplier {
        ListenableFuture<ApplyEffectCtrl.EffectFeature> apply(ApplyEffectCtrl.EffectFeature feature);
    }

    /**
     * The record button and the recording light of a camera, which a recording pulse animates.
     */
    public static final class PulseHost {
        public final CameraCtrl cameraCtrl;
        public final View recordButton;
        public final View recordingIndicator;

        public PulseHost(CameraCtrl cameraCtrl, View recordButton, View recordingIndicator) {
            this.cameraCtrl = cameraCtrl;
            this.recordButton = recordButton;
            this.recordingIndicator = recordingIndicator;
        }

        static View getRecordButton(PulseHost host) {
            return host.recordButton;
        }

        static View getRecordingIndicator(PulseHost host) {
            return host.recordingIndicator;
        }
    }

    /**
     * What happened to the camera.
     */
    public enum CameraEvent {
        OPENED, SHUTTER, CAPTURED, CLOSED
    }

    public interface CameraEventHandler {
        void onCameraEvent(@Nullable Object source, CameraEvent event);

        static void onCameraEvent(CameraEventHandler handler, @Nullable Object source, CameraEvent event) {
            handler.onCameraEvent(source, event);
        }
    }

    /**
     * The timer button.
     */
    public static final class TimerView {
        public final ImageView view;

        public TimerView(ImageView view) {
            this.view = view;
        }

        public void update(CameraMoreOptionDialog.TimerStatus status) {
            view.setImageResource(status.drawable);
        }
    }

    /**
     * Live preview flags: whether the machine-learned hair and skin effects are on.
     */
    public static final class FlagController {
        public boolean hairEnabled;
        public boolean skinEnabled;

        public void setFlags(boolean hairEnabled, boolean skinEnabled) {
            this.hairEnabled = hairEnabled;
            this.skinEnabled = skinEnabled;
        }
    }

    /**
     * Whether this camera keeps its own session of applied effects.
     */
    public static final class CameraSession {
        public boolean flagEnabled;

        public boolean isFlagEnabled() {
            return flagEnabled;
        }
    }

    /**
     * Whether the photo picker shows full size pictures (not on low-end devices).
     */
    public static final class Options {
        public static boolean get() {
            return !CameraFeatureFlags.isLowEndDevice();
        }
    }

    /**
     * Set once a picture has been taken, so the photo picker refreshes its grid on return.
     */
    public static final class CaptureFlags {
        public static volatile boolean photoCaptured;

        public static boolean isPhotoCaptured() {
            return photoCaptured;
        }
    }
}
