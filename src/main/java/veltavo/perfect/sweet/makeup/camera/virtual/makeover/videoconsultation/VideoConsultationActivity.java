/*
 * Runs the camera screen of a video consultation and ties it to the meeting's lifetime. onCreate
 * builds the screen only when a meeting is active and the intent carries a MEETING_INFO extra, and
 * otherwise sends the user to the launcher. It sets up StatusManager under its own cache key and
 * then builds a VideoConsultationCameraCtrl over the GL surface view. The controller gets the
 * lifecycle calls and the surface callbacks and hands exits back through backCallback. New intents
 * pass a consent gate and then a permission request before they replace the current intent, and
 * onDestroy leaves the meeting before it releases the controller.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation;

import app.beauty.settings.BeautyEffectBuilder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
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
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PermissionHint;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility.Logger2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationCameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.model.MeetingInfo;

import com.torletro.beautycircle.utility.ConsentCallback;
import com.torletro.beautycircle.utility.BipaDialogBridge;
import com.torletro.clrtc.util.DeviceCapability;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.GPUImageCameraView;

import app.appinfo.PfCommons;
import app.content.DeviceTierHelper;
import app.dynamiclink.ImageRequestQueue;
import intents.ActivityLauncher;
import app.ids.SenderIntentHelper;
import app.resources.AppInitializer;
import app.ui.WindowUtils;
import app.util.HangupListeners;
import analytics2.BenchmarkResultEvent;
import consent.BipaConsentManager;

public class VideoConsultationActivity extends ExceptionHandlerActivity {
    /**
     * Bound from the layout in onCreate; it stays null when onCreate leaves early through
     * exitToLauncher.
     */
    public GPUImageCameraView cameraView;
    /**
     * Built in onCreate and set back to null in onDestroy, so the null checks in onStop and the
     * termination helper skip it after teardown.
     */
    public VideoConsultationCameraCtrl cameraCtrl;
    /**
     * Passed to StatusManager.setCacheKey in onCreate, and undone by resetCacheKey in onDestroy.
     */
    public final String statusManagerKey = "ONE_ON_ONE_STATUS_MANAGER_KEY";
    public PermissionHint permissionHint = new PermissionHint();
    /**
     * Created with appIndexAction in onCreate; onStart connects and starts the request, and onStop
     * ends it and disconnects in the reverse order.
     */
    public ImageRequestQueue appIndexer;
    public ImageRequestQueue.ImageRequest appIndexAction;

    static {
        // Runs once, when the class is loaded and before any instance exists, so the device list
        // is in place before the controller is built.
        DeviceCapability.loadDevicesList(PfCommons.getAppContext(), R.raw.devices_list);
    }

    /**
     * Reached whether the permissions were granted or not, because checkPermissionsForIntent
     * passes this same path as both callbacks.
     */
    private void handleIntentAfterPermission(Intent intent) {
        if (this.cameraCtrl != null) {
            cameraCtrl.skinDiagDir();
        }
        updateIntent(intent);
    }

    private void checkPermissionsForIntent(Intent intent) {
        // The same runnable serves as both the granted and the denied callback, so the new intent
        // is applied whatever the user answers.
        Runnable defaultCallback = () -> {
            handleIntentAfterPermission(intent);
        };
        permissionHint.requestPrimaryPermissions(
                this,
                PermissionHint.Type.VIDEO_CONSULTATION_BA_CHAT_MENU,
                VideoConsultationCameraCtrl.getCameraPermissions(),
                VideoConsultationCameraCtrl.collectPermissions(),
                defaultCallback,
                defaultCallback);
    }

    /**
     * Sends the stored GPU and CPU fps only after a benchmark has run and the preference still
     * asks for it; marking it sent afterwards keeps later calls from onCreate from sending it
     * again.
     */
    public static void submitQuickLaunch() {
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark() && QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.shouldSendBenchmarkResultEvent()) {
            BenchmarkResultEvent.newBuilder()
                    .setGpuFps(QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getGpuFps())
                    .setCpuFps(QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getCpuFps())
                    .send();
            QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.markBenchmarkResultSent();
        }
    }

    /**
     * Given to the controller as its exit listener; onActivityResult also calls it directly when
     * the benchmark does not return RESULT_OK.
     */
    public final VideoConsultationCameraCtrl.ExitListener backCallback = new VideoConsultationCameraCtrl.ExitListener() {
        @Override
        public void onExit() {
            // Releases the camera thread before any navigation, so the next screen can open the
            // camera.
            runDeferredCameraAction(VideoConsultationActivity.this);

            Intent current_intent = getIntent();
            if (current_intent != null) {
                // The back target is chosen in this order: a finish-only flag, then an explicit
                // class extra, then the ActivityLauncher back target, then the sender intent, and last
                // the launcher.
                if (current_intent.getBooleanExtra(getResources().getString(R.string.BACK_TARGET_FINISH),false)) {
                    finish();
                    return;
                }

                // The extra holds a Class object stored as a Serializable.
                Class<?> getclass = (Class<?>) current_intent.getSerializableExtra(getResources().getString(R.string.BACK_TARGET_CLASS));
                if (getclass!= null ) {
                    Intent intent = new Intent(getApplicationContext(), getclass);
                    startActivity(intent);
                    finish();
                    return;
                }
                else if (ActivityLauncher.finishAndStartBackTarget(VideoConsultationActivity.this))
                    return;
            }

            // Reached when there is no intent or none of the earlier targets applied. With no
            // sender intent and a non-null download-use target, no activity is started and the
            // screen just finishes.
            if(SenderIntentHelper.hasSenderIntent(VideoConsultationActivity.this)){
                startActivity(SenderIntentHelper.createReturnIntent(VideoConsultationActivity.this));
            }
            else if (DownloadUseUtils.getDownloadUseTarget(VideoConsultationActivity.this) == null) {
                Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
                startActivity(intent);
            }

            finish();
        }
    };

    @Override
    public void handleBackPress() {
        Log.debug("AP_CRASH_LOG_TAG","[onBackConfirmed]");
        // The controller decides first; the base back handling runs only when onBackConfirmed
        // returns true.
        if (cameraCtrl.onBackConfirmed())
            super.handleBackPress();
    }

    /** Before the call screen goes: the camera stops, so the next screen can open it. */
    public void prepareToExit() {
        if (cameraCtrl != null) {
            cameraCtrl.releaseCameraThread();
        }
    }

    public final void exitToLauncher() {
        // Used by both early exits in onCreate.
        ActivityLauncher.startLauncher(this);
        this.finish();
    }

    /**
     * launch GPU benchmark if has not run it before
     * @return true if benchmark launched
     */
    public final boolean launchGpuBenchmarkIfNeeded() {
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark()) {
            return false;
        } else {
            Intent intent = new Intent(getApplicationContext(), GpuBenchmarkActivity.class);
            // The source is sent as the enum's ordinal int, and request code 999 is the one
            // onActivityResult matches.
            intent.putExtra("TRIGGER_SOURCE", GpuBenchmarkActivity.Source.CAMERA.ordinal());
            startActivityForResult(intent, 999);
            return true;
        }
    }

    public final void updateIntent(Intent intent) {
        // An intent flagged IGNORE_ON_NEW_INTENT leaves the current intent and the controller
        // untouched.
        if (intent.getBooleanExtra("IGNORE_ON_NEW_INTENT", false)) {
            return;
        }
        // setIntent must come first, because the controller's onNewIntent works from getIntent.
        setIntent(intent);
        cameraCtrl.onNewIntent();
    }

    public final void logLiveCamSource() {
        // Called on every onResume, so the live-cam source follows whichever intent is current.
        YMKLiveCamEvent.Source.restoreFromIntent(getIntent());
    }

    @Override
    public void finish() {
        Log.debug("AP_CRASH_LOG_TAG","[finish]");
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug("AP_CRASH_LOG_TAG","[onActivityResult]");
        Log.verbose("VideoConsultationActivity", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A benchmark that ends without RESULT_OK leaves the screen through backCallback; a
            // successful one reapplies the test config when both test configs are on.
            case 999: // GPU Benchmark Activity
                if (resultCode != RESULT_OK) {
                    backCallback.onExit();
                } else if (DeviceTierHelper.isBothTestConfig()) {
                    cameraCtrl.getCameraController().getMakeupCtrl().applyTestConfig(true, true);
                }
                break;
            case 48166:
                if (resultCode != RESULT_OK)
                    break;

                // On RESULT_OK the screen finishes 2000 ms later, and only if the alive check
                // still passes when the delay ends.
                Globals.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (HangupListeners.activityAlive(VideoConsultationActivity.this).isAlive())
                            finish();
                    }
                }, 2000L);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.debug("AP_CRASH_LOG_TAG","[onCreate]");
        // Read before super.onCreate so both guards below can run first.
        MeetingInfo meetingInfo = this.getIntent().getParcelableExtra("MEETING_INFO");
        if (!VideoConsultationUtility.isInMeeting()) {
            Logger2.logError("VideoConsultationActivity", "enter VideoConsultationActivity using NOP instance ");
            // super.onCreate is still called before leaving, as Android requires; passing null
            // means no saved state is restored.
            super.onCreate(null);
            exitToLauncher();
            return;
        } else if (meetingInfo == null) {
            Logger2.logError("VideoConsultationActivity", "enter VideoConsultationActivity, but MeetingInfo is null");
            super.onCreate(null);
            exitToLauncher();
            return;
        }

        // AppInitializer.init runs before super.onCreate on the normal path, and it is skipped on
        // both early exits.
        AppInitializer.init();
        super.onCreate(null);

        Logger2.logInfo("VideoConsultationActivity", "onCreate");
        WindowUtils.addLockFlags(getWindow());
        VideoConsultationState.setActive(true);
        setContentView(R.layout.activity_video_consultation);
        ViewEngine.getInstance().releaseImage(-12L);
        // The cache key is set first so the session release and image calls after it act on this
        // screen's StatusManager state; the id -12 matches the one just released from ViewEngine.
        StatusManager.setCacheKey(statusManagerKey);
        StatusManager.getDefault().releaseAllSessions();
        StatusManager.getDefault().setImageId(-1L, null);
        StatusManager.getDefault().setImagePath("cameraView");
        StatusManager.getDefault().setImageId(-12L, null);
        // Releases the camera thread in the same way prepareToExit does, guarded against a
        // controller that is already gone.
        installTerminationHelper(new Runnable() {
            @Override
            public void run() {
                if (cameraCtrl != null) {
                    cameraCtrl.releaseCameraThread();
                }
            }
        });

        cameraView = (GPUImageCameraView) findViewById(R.id.cameraGLSurfaceView);
        // The last argument is true only when meetingInfo.callType equals 2.
        cameraCtrl = new VideoConsultationCameraCtrl(this, this, getWindow().getDecorView(), cameraView, this.backCallback, meetingInfo.callType == 2);
        // The controller's onCreate runs before it is registered as the surface callback and
        // before any test config is applied.
        cameraCtrl.onCreate();
        if (DeviceTierHelper.isBothTestConfig()) {
            cameraCtrl.getCameraController().getMakeupCtrl().applyTestConfig(true, true);
        }

        cameraView.getHolder().addCallback(cameraCtrl);
        this.appIndexer = ImageRequestQueue.create();
        this.appIndexAction = this.appIndexer.createRequest(
                Uri.parse("android-app://" + getApplicationContext().getPackageName() + "/ymk/" + getResources().getString(R.string.host_makeupcam)),
                getResources().getString(R.string.appindex_title_makeupcam),
                "Perfect Sweet Makeup - Makeover Studio");
        // Resets the analytics state so later events are attributed to the live-cam page.
        EventHelper.resetToOriginal(false);
        YMKLiveCamEvent.setChangeFeatureEnabled(false);
        YMKApplyBaseEvent.resetLook();
        YMKApplyBaseEvent.setSource(YMKApplyBaseEvent.Source.LIVE_CAM);
        YMKClickFeatureRoomPromotionButtonEvent.setPage(YMKClickFeatureRoomPromotionButtonEvent.Page.LIVE_CAM);
        submitQuickLaunch();

        if (this.cameraCtrl != null) {
            cameraCtrl.skinDiagDir();
        }
        // The extra is written into the current intent after setup, so code that reads getIntent
        // later sees it set.
        getIntent().putExtra("BUNDLE_KEY_SHOW_TEACH_MODE_INDICATOR", true);
    }

    @Override
    public void onDestroy() {
        Log.debug("AP_CRASH_LOG_TAG","[onDestroy]");
        Logger2.logInfo("VideoConsultationActivity", "onDestroy");
        // The cache key and builder state are reset, and the consultation is marked inactive,
        // before the meeting is left.
        StatusManager.resetCacheKey();
        BeautyEffectBuilder.resetCurrentState();
        VideoConsultationState.setActive(false);

        // The try/finally makes sure the surface callback is removed and the controller is
        // released even if leaving the consultation throws. Leaving the meeting runs only while a
        // meeting is active.
        try {
            // Leaving the meeting and resetting network tasks happen only while a meeting is still
            // active.
            if (VideoConsultationUtility.isInMeeting()) {
                VideoConsultationUtility.getCurrentInstance().leaveMeeting();
                NetworkTaskHelper.resetAll();
            }
        } finally {
            if (cameraView != null) {
                cameraView.getHolder().removeCallback(cameraCtrl);
            }
            if (cameraCtrl != null) {
                // Nulling the controller after this call turns later null-checked uses of it into
                // no-ops.
                cameraCtrl.afterStartRunnable();
                cameraCtrl = null;
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The controller sees the key first; when it returns true, the base onKeyUp is not called.
        return cameraCtrl.guidMessageListener(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.debug("AP_CRASH_LOG_TAG","[onNewIntent]");
        Log.debug("VideoConsultationActivity", "NewIntent");
        super.onNewIntent(intent);
        // The intent goes through consent first and then the permission request; if consent is
        // declined, the intent is never applied.
        runAfterPermission(() -> {
            checkPermissionsForIntent(intent);
        });
    }

    @Override
    public void onPause() {
        Log.debug("AP_CRASH_LOG_TAG","[onPause]");

        Logger2.logInfo("VideoConsultationActivity", "onPause");
        cameraCtrl.onPause();
        // Cleared back to null in onResume.
        Globals.getInstance().setPausedActivityName("VIDEO_CONSULTATION_ACTIVITY");

        super.onPause();
    }

    @Override
    public void onResume() {
        Log.debug("AP_CRASH_LOG_TAG","[onResume]");
        super.onResume();

        logLiveCamSource();

        Logger2.logInfo("VideoConsultationActivity", "onResume");
        Globals.getInstance().setPausedActivityName(null);

        // Without the required permissions, the benchmark, the controller resume and the session
        // release are all skipped.
        if (!cameraCtrl.hasRequiredPermissions()) {
            return;
        }
        cameraCtrl.loadBenchmarkResult();

        // When the benchmark launches, the controller is not resumed here; Android delivers the
        // 999 result through onActivityResult and then calls onResume again, and the check passes
        // once a benchmark has run.
        if (!launchGpuBenchmarkIfNeeded()) {
            cameraCtrl.onResume();
        }

        StatusManager.getDefault().setImagePath("cameraView");
        // Sessions are kept while the share-page dialog is showing or the intent is an event
        // intent, and released otherwise.
        if (!CameraRedirectPageUnit.isSharePageDialogShowing(this) && !EventUnit.isEventIntent(getIntent())) {
            StatusManager.getDefault().releaseAllSessions();
        }
    }

    @Override
    public void onStart() {
        Log.debug("AP_CRASH_LOG_TAG","[onStart]");
        super.onStart();
        Logger2.logInfo("VideoConsultationActivity", "onStart");
        // Called before the app-index request starts.
        cameraCtrl.onStart();

        if (this.appIndexer != null) {
            this.appIndexer.connect();
            this.appIndexer.start(this.appIndexAction);
        }
    }

    @Override
    public void onStop() {
        Log.debug("AP_CRASH_LOG_TAG","[onStop]");
        Logger2.logInfo("VideoConsultationActivity", "onStop");
        if (cameraCtrl != null)
            cameraCtrl.onStop();
        if (this.appIndexer != null) {
            // The request is ended before the queue disconnects, mirroring the order in onStart.
            this.appIndexer.end(this.appIndexAction);
            this.appIndexer.disconnect();
        }
        super.onStop();
    }

    public static void runDeferredCameraAction(VideoConsultationActivity activity) {
        // A static wrapper that lets backCallback release the camera through its activity
        // reference.
        activity.prepareToExit();
    }

    public static VideoConsultationCameraCtrl getCameraCtrl(VideoConsultationActivity activity) {
        // Returns null before onCreate builds the controller and after onDestroy clears it.
        return activity.cameraCtrl;
    }

    public final void runAfterPermission(Runnable action) {
        // The action runs when consent is accepted or not required; on decline it is dropped,
        // because onDeclined does nothing.
        new BipaConsentManager().showConsentIfNeeded(this, new BipaDialogBridge(this, new ConsentCallback() {
                                                                                                 @Override
                                                                                                 public void onAccepted() {
                                                                                                     action.run();
                                                                                                 }

                                                                                                 @Override
                                                                                                 public void onDeclined() {
                                                                                                 }

                                                                                                 @Override
                                                                                                 public void onNotRequired() {
                                                                                                     action.run();
                                                                                                 }
                                                                                             }
        ));
    }
}
