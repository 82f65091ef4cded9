/*
 * Runs a live makeup camera screen inside a FragmentActivity. initCamera builds a LiveCameraCtrl
 * over the GPUImageCameraView found in the root view, registers it as the surface holder callback,
 * resets analytics state and prepares an app-index request. The lifecycle forwarding methods
 * return early while cameraCtrl is null, so initCamera must come first and releaseCamera ends use.
 * startCamera reads an incoming intent, rebuilds the SKU white lists, copies look and live extras
 * onto the activity's own intent and shows the preview. Back requests from the camera arrive
 * through cameraCallback.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.ExceptionHandlerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.GpuBenchmarkActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKClickFeatureRoomPromotionButtonEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.CameraRedirectPageUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.EventUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PermissionHint;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.MakeupItemTreeManager;

import com.torletro.beautycircle.utility.BipaDialogBridge;
import com.torletro.beautycircle.utility.BipaDialogCallback;
import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.ymk.template.TemplateConsts;

import intents.ActivityLauncher;
import app.ids.SenderIntentHelper;

import analytics2.BenchmarkResultEvent;

import app.content.DeviceTierHelper;
import app.content.MakeupImageLoader;
import app.content.ServerLogRouter;

import app.dynamiclink.ImageRequestQueue;

import app.resources.AppInitializer;

import app.share.SkuProvider;

import app.util.HangupListeners;
import app.util.ResourceUtils;
import app.util.StringUtils2;

import consent.BipaConsentManager;

import java.util.ArrayList;

import ycl.daltarex.model.Live;

public class CameraController {
    /**
     * Used as the log tag for the white-list result in startCamera.
     */
    public static String TAG = "BaseCameraHandler";

    // ************** Member Variable ************** //
    public FragmentActivity activity;
    /**
     * Built from the activity in the constructor. It holds the category-tree subscription from
     * initCamera and is handed to LiveCameraCtrl.
     */
    public final BaseFragmentActivity.Support support;
    public final View rootView;
    /**
     * Null until initCamera and again after releaseCamera. startCamera dereferences it without a
     * check, so it must run after initCamera.
     */
    public LiveCameraCtrl cameraCtrl;
    public GPUImageCameraView cameraView;
    public BipaConsentManager exitHelper = new BipaConsentManager();
    /**
     * Holds at most one TerminationHelper. setPendingTask disarms the old one before replacing it,
     * and navigateBack disarms the current one.
     */
    public ExceptionHandlerActivity.TerminationHelper pendingTask;
    /**
     * Created in initCamera together with appIndexAction. onPauseCamera connects and starts the
     * action, and onResumeCamera ends it and disconnects.
     */
    public ImageRequestQueue appIndexClient;
    public ImageRequestQueue.ImageRequest appIndexAction;
    /**
     * Handed to LiveCameraCtrl in initCamera, so back requests from the camera run navigateBack.
     */
    public final CameraCtrl.CameraBackListener cameraCallback = () -> navigateBack();

    public CameraController(FragmentActivity activity, View rootView) {
        this.activity = activity;
        this.support = new BaseFragmentActivity.Support(this.activity);
        this.rootView = rootView;
    }

    /**
     * Empties the SKU, palette and pattern white lists. startCamera calls it before adding new
     * entries, and releaseCamera calls it on teardown.
     */
    public static void resetSkuState() {
        SkuUnit2.clearWhiteList();
        SkuUnit2.clearPaletteWhiteList();
        SkuUnit2.clearPatternWhiteList();
    }

    private void stopLiveCamera() {
        if (this.cameraCtrl != null)
            this.cameraCtrl.stopCamera();
    }

    /**
     * Checks in order: a finish-only flag, an explicit target class, then ActivityLauncher's back
     * target. For example, with BACK_TARGET_FINISH false and BACK_TARGET_CLASS set, it starts that
     * class and finishes. If none applies, or there is no intent, it falls through to the sender
     * or launcher fallback.
     */
    private void navigateBack() {
        // Disarms the pause task armed in initCamera before the screen is left.
        cancelPendingTask();

        Intent intent = this.activity.getIntent();
        if (intent != null) {
            if (intent.getBooleanExtra(ResourceUtils.getString(R.string.BACK_TARGET_FINISH), false)) {
                this.activity.finish();
                return;
            }

            Class<?> targetClass = (Class<?>) intent.getSerializableExtra(ResourceUtils.getString(R.string.BACK_TARGET_CLASS));
            if (targetClass != null) {
                Intent newIntent = new Intent(this.activity.getApplicationContext(), targetClass);
                this.activity.startActivity(newIntent);
                this.activity.finish();
                return;
            }

            if (ActivityLauncher.finishAndStartBackTarget(this.activity))
                return;
        }

        if (SenderIntentHelper.hasSenderIntent(this.activity))
            this.activity.startActivity(SenderIntentHelper.createReturnIntent(activity));
        else if (DownloadUseUtils.getPendingUse(this.activity) == null) {
            Intent intentLauncher = new Intent(this.activity.getApplicationContext(), LauncherActivity.class);
            this.activity.startActivity(intentLauncher);
        }
        this.activity.finish();
    }

    private void pauseLiveCamera() {
        if (cameraCtrl != null) {
            cameraCtrl.stopCamera();
        }
    }

    /**
     * Sends the benchmark FPS event only when a benchmark has run and the send flag is set, then
     * marks it sent, so later calls skip it.
     */
    public static void applyQuickLaunch() {
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark() &&
                QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.shouldSendBenchmarkResultEvent()) {
            BenchmarkResultEvent.newBuilder()
                    .setGpuFps(QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getGpuFps())
                    .setCpuFps(QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getCpuFps())
                    .send();
            QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.markBenchmarkResultSent();
        }
    }

    /**
     * Releases makeup effects before stopping the camera, then disables the preview and hides the
     * root view. This reverses showCameraView and does nothing without a controller.
     */
    public void releaseLiveCamera() {
        if (cameraCtrl != null) {
            cameraCtrl.getLiveCamCtrl().getMakeupCtrl().releaseEffects();
            cameraCtrl.stopCamera();
            cameraCtrl.setPreviewEnabled(false);
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Works only when both extra_sku_guid and extra_sku_type are non-empty and the activity is a
     * SkuProvider. For example, guid "A" with items (skuGUID "a", itemGUID "x") and (skuGUID "a",
     * itemGUID "") adds only "x" under the type and returns true. It returns false if nothing is
     * added.
     */
    public final boolean applySkuWhiteList(@NonNull Intent intent) {
        boolean isUpdatedWhiteList = false;

        String skuGuid = intent.getStringExtra("extra_sku_guid");
        String skuType = intent.getStringExtra("extra_sku_type");

        if (!StringUtils2.isEmpty(skuGuid) && !StringUtils2.isEmpty(skuType)) {

            if (activity instanceof SkuProvider) {
                for (Live.SkuItem skuItem : ((SkuProvider) activity).getSkuItems()) {
                    if (skuGuid.equalsIgnoreCase(skuItem.skuGUID) && !StringUtils2.isEmpty(skuItem.itemGUID)) {
                        SkuUnit2.addSkuItemToWhiteList(skuType, skuItem.itemGUID);
                        isUpdatedWhiteList = true;
                    }
                }
            }
        }

        return isUpdatedWhiteList;
    }

    @MainThread
    public final void cancelPendingTask() {
        ExceptionHandlerActivity.TerminationHelper task = pendingTask;
        if (task != null)
            task.disarm();
    }

    /**
     * Because the previous task is disarmed first, only the latest runnable stays armed.
     */
    @MainThread
    public final void setPendingTask(Runnable runnable) {
        cancelPendingTask();
        pendingTask = new ExceptionHandlerActivity.TerminationHelper(runnable);
    }

    /**
     * The same runnable is passed as both callback arguments, so whichever one the permission
     * request invokes stops the live camera.
     */
    public final void showLauncherPermissionHint() {
        Runnable runnable = () -> stopLiveCamera();
        new PermissionHint().requestPrimaryPermissions(activity,
                PermissionHint.Type.CAMERA_FAILURE_TO_LAUNCHER,
                CameraCtrl.getRequiredPermissions(),
                CameraCtrl.getOptionalPermissions(),
                runnable,
                runnable);
    }

    /**
     * Returns false once a benchmark has run. Otherwise it starts GpuBenchmarkActivity for result
     * (request code 999, CAMERA source ordinal) and returns true. resumeCamera uses this to skip
     * cameraCtrl.onResume.
     */
    public final boolean launchGpuBenchmark() {
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark())
            return false;

        //do GPU Benchmark
        Intent intentBenchmark = new Intent(activity.getApplicationContext(), GpuBenchmarkActivity.class).putExtra("TRIGGER_SOURCE", GpuBenchmarkActivity.Source.CAMERA.ordinal());
        activity.startActivityForResult(intentBenchmark, 999);
        return true;
    }

    public void initCamera() {
        setupBackHandler();
        BeautifierManager.initialize();
        AppInitializer.init();

        // Errors and results are both ignored by empty consumers. The disposable is tracked by
        // support.
        support.addDisposable(MakeupImageLoader.loadCategoryTree(MakeupItemTreeManager.DisplayMakeupType.All)
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer()));

        TemplateUtils.refresh();

        // Runs unless the activity intent sets IS_STATUS_MANAGER_RELEASE_SESSION to false. The
        // image id is set to -1 and then to -7, the id whose cache was just cleared.
        if (shouldReleaseStatusManager()) {
            ViewEngine.getInstance().clearImageCache(-7L);
            StatusManager.getDefault().releaseAllSessions();
            StatusManager.getDefault().setImageId(-1L, null);
            StatusManager.getDefault().setActivityName("cameraView");
            StatusManager.getDefault().setImageId(-7L, null);
        }

        // Arms a task that pauses the live camera. It stays armed until navigateBack or another
        // setPendingTask disarms it.
        setPendingTask(() -> {
            pauseLiveCamera();
        });

        cameraView = (GPUImageCameraView) rootView.findViewById(R.id.cameraGLSurfaceView);
        cameraCtrl = new LiveCameraCtrl(this.activity, support, this.activity.getWindow().getDecorView(), cameraView, cameraCallback);

        // The preview stays disabled until showCameraView enables it.
        cameraCtrl.setPreviewEnabled(false);

        cameraCtrl.onCreate();

        if (DeviceTierHelper.isBothTestConfig()) {
            cameraCtrl.getLiveCamCtrl().getMakeupCtrl().applyTestConfig(true, true);
        }

        // --------- Setup SurfaceHolder.Callback for GLSurfaceView --------- //
        cameraView.getHolder().addCallback(cameraCtrl);

        // --------- Start AppIndex --------- //
        appIndexClient = ImageRequestQueue.create();
        StringBuilder sb = new StringBuilder()
                .append("android-app://")
                .append(this.activity.getApplicationContext().getPackageName())
                .append("/ymk/" + ResourceUtils.getString(R.string.host_makeupcam) + "/?Type=Look_Live&SourceType=appindexing&SourceId=makeupcam");
        appIndexAction = appIndexClient.createRequest(Uri.parse(sb.toString()), ResourceUtils.getString(R.string.appindex_title_makeupcam), "Perfect Sweet Makeup - Makeover Studio");

        // Resets analytics state so that later events are attributed to the live camera page.
        EventHelper.resetToOriginal(false);
        YMKLiveCamEvent.setChangeFeatureEnabled(false);
        YMKApplyBaseEvent.resetLook();
        YMKApplyBaseEvent.setSource(YMKApplyBaseEvent.Source.LIVE_CAM);
        YMKClickFeatureRoomPromotionButtonEvent.setPage(YMKClickFeatureRoomPromotionButtonEvent.Page.LIVE_CAM);

        applyQuickLaunch();
    }

    /**
     * Removes the surface callback before onDestroy, then nulls the field so the lifecycle methods
     * become no-ops. It also undoes the special mode and white lists that startCamera set.
     */
    public void releaseCamera() {
        if (this.cameraCtrl == null)
            return;

        this.cameraView.getHolder().removeCallback(this.cameraCtrl);
        this.cameraCtrl.onDestroy();
        this.cameraCtrl = null;

        SkuUnit2.setSpecialModeEnabled(false);
        resetSkuState();
    }

    public void pauseCamera() {
        if (this.cameraCtrl == null)
            return;

        this.cameraCtrl.onPause();
    }

    public void resumeCamera() {
        if (this.cameraCtrl == null)
            return;

        // The source is restored from the activity intent before the isRecording check, so it is
        // refreshed even when the method returns early.
        markLiveCamSource();

        if (!this.cameraCtrl.isRecording())
            return;

        // Loads the benchmark config before launchGpuBenchmark decides whether to start the
        // benchmark or resume the controller.
        this.cameraCtrl.loadBenchmarkConfig();

        if (!launchGpuBenchmark())
            this.cameraCtrl.onResume();

        // Sessions are kept while a share dialog shows or the intent carries an event. Otherwise
        // they are released only when shouldReleaseStatusManager allows it.
        if (CameraRedirectPageUnit.isSharePageDialogShowing(this.activity) || EventUnit.hasEvent(this.activity.getIntent())) {
            // YMK Got a sub-activity or an event to redirect
        } else if (shouldReleaseStatusManager()) {
            StatusManager.getDefault().releaseAllSessions();
        }
    }

    /**
     * Forwards to cameraCtrl.onPauseCamera and starts the app-index action prepared in initCamera.
     */
    public void onPauseCamera() {
        if (this.cameraCtrl == null)
            return;

        this.cameraCtrl.onPauseCamera();

        if (this.appIndexClient != null) {
            this.appIndexClient.connect();
            this.appIndexClient.start(appIndexAction);
        }
    }

    /**
     * Forwards to cameraCtrl.onStop and ends the app-index action before disconnecting.
     */
    public void onResumeCamera() {
        if (this.cameraCtrl == null)
            return;
        this.cameraCtrl.onStop();
        if (this.appIndexClient != null) {
            this.appIndexClient.end(appIndexAction);
            this.appIndexClient.disconnect();
        }

    }

    public void setShoppingCart(ShoppingCartWidget shoppingCart) {
        if (this.cameraCtrl != null)
            this.cameraCtrl.setShoppingCart(shoppingCart);
    }

    public final void markLiveCamSource() {
        YMKLiveCamEvent.Source.restoreFromIntent(this.activity.getIntent());
    }

    /**
     * Cancelling the consent dialog presses back only while the activity is alive. Agreeing and
     * skipping both go on to the camera permission request.
     */
    public final void setupBackHandler() {
        exitHelper.showConsentIfNeeded(activity, new BipaDialogBridge(activity, new BipaDialogCallback() {
            @Override
            public void onCancel() {
                if (HangupListeners.isActivityAlive(activity)) {
                    activity.onBackPressed();
                }
            }

            @Override
            public void onAgree() {
                showLauncherPermissionHint();
            }

            @Override
            public void onSkipped() {
                showLauncherPermissionHint();
            }
        }));
    }

    /*
     * Enables the camera view
     */
    public final void showCameraView() {
        // Acts only when canStartCamera() returns false. It stops the camera, enables and
        // refreshes the preview, and shows the root view.
        if (this.cameraCtrl != null && !this.cameraCtrl.canStartCamera()) {
            this.cameraCtrl.stopCamera();
            this.cameraCtrl.setPreviewEnabled(true);
            this.cameraCtrl.refreshPreview();
            this.rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires initCamera to have run. The mirror and previous-page flags come from the
     * LiveCameraMode and SponsoredMode extras. Both branches end in showCameraView.
     */
    public void startCamera(@NonNull Intent intent) {
        this.cameraCtrl.isMirrorMode = intent.getBooleanExtra("LiveCameraMode", false);
        this.cameraCtrl.fromPreviousPage = intent.getBooleanExtra("SponsoredMode", false);

        // reset white-list status
        resetSkuState();

        // Bind lives sku into white-list
        String skuGuid = intent.getStringExtra("extra_sku_guid");
        String skuType = intent.getStringExtra("extra_sku_type");
        String skuItemGuid = intent.getStringExtra("extra_sku_item_guid");

        ServerLogRouter.logInfo("BaseCameraHandler", "startCamera live try sku " + skuGuid + ", item=" + skuItemGuid + ", type=" + skuType);
        ServerLogRouter.logInfo("BaseCameraHandler", "startCamera add sku " + skuGuid + " in white list for live try sku.");
        ServerLogRouter.logInfo("BaseCameraHandler", "startCamera isLiveCameraMode " + this.cameraCtrl.isMirrorMode + ", isLiveSponsoredMode=" + this.cameraCtrl.fromPreviousPage);

        // The raw guid is added first, then applySkuWhiteList adds the matching item GUIDs.
        // Special mode is switched on afterwards.
        SkuUnit2.addSkuIdToWhiteList(intent.getStringExtra("extra_sku_guid"));

        boolean isUpdatedWhiteList = applySkuWhiteList(intent);

        ServerLogRouter.logInfo(TAG, "startCamera isUpdateWhiteList: " + isUpdatedWhiteList);
        SkuUnit2.setSpecialModeEnabled(true);

        String guid = intent.getStringExtra("extra_look_guid");
        String liveID = intent.getStringExtra("extra_live_id");
        String liveType = intent.getStringExtra("extra_live_type");

        if (this.cameraCtrl.fromPreviousPage) {
            ArrayList<String> liveProducts = intent.getStringArrayListExtra("LIVE_PRODUCTS");
            // The extras are written onto the activity's own intent, not the incoming one, so
            // later reads of activity.getIntent() see them. The look guid is stored under both
            // "guid" and "Guid".
            activity.getIntent().putExtra("SponsoredMode", intent.getBooleanExtra("SponsoredMode", false))
                    .putExtra("version", String.valueOf(TemplateConsts.parseFloatOrMinusOne("62.0")))
                    .putExtra("SkuGuid", skuGuid)
                    .putExtra("SkuItemGuid", skuItemGuid)
                    .putExtra("SkuType", skuType)
                    .putExtra("guid", guid)
                    .putExtra("Guid", guid)
                    .putExtra("LIVE_ID", liveID)
                    .putExtra("LIVE_TYPE", liveType)
                    .putExtra("LIVE_PRODUCTS", liveProducts);
            this.cameraCtrl.applyDefaultLook();
            this.cameraCtrl.onNewIntent();
        } else {
            Intent intentNew = activity.getIntent();
            intentNew.putExtra("Guid", guid);
            intentNew.putExtra("LIVE_ID", liveID);
            intentNew.putExtra("LIVE_TYPE", liveType);
            // In this branch only Guid, LIVE_ID and LIVE_TYPE are copied. The incoming intent
            // itself goes to triggerMirrorMode.
            this.cameraCtrl.triggerMirrorMode(intent);
        }

        showCameraView();
    }

    public final boolean shouldReleaseStatusManager() {
        // Defaults to true when the extra is absent, so sessions are released unless the caller
        // passes false.
        return this.activity.getIntent().getBooleanExtra("IS_STATUS_MANAGER_RELEASE_SESSION", true);
    }

}
