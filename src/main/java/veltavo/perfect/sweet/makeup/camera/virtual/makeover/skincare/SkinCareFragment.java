/*
 * Runs the skin care camera screen: it clears shared view and session state, builds a SkinCareCtrl
 * over the GL camera surface, and forwards start, resume, pause, stop and destroy to it.
 * onActivityCreated must run before the other lifecycle methods, because they use cameraCtrl
 * without null checks, and onDestroy detaches and nulls it. On the first resume with camera
 * permission, a GPU benchmark activity is launched in place of resuming the camera. A non-OK
 * benchmark result leaves the screen through backListener, the same path the controller uses. The
 * stored benchmark numbers are submitted as an analytics event.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.ExceptionHandlerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.GpuBenchmarkActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.CameraRedirectPageUnit;

import analytics2.BenchmarkResultEvent;

import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.GPUImageCameraView;

import app.ids.ActivityHost;
import intents.ActivityLauncher;
import app.ids.SenderIntentHelper;

import app.resources.AppInitializer;

import app.util.HangupListeners;

public class SkinCareFragment extends Fragment {

    /**
     * Disarms the helper but keeps the reference; it is called before a replacement is created, on
     * a finishing pause, and before navigating away.
     */
    @MainThread
    public final void clearPendingTask() {
        if (pendingTask != null) {
            pendingTask.disarm();
        }
    }
    @Nullable
    public ExceptionHandlerActivity.TerminationHelper pendingTask;

    @MainThread
    public final void setPendingTask(Runnable runnable) {
        clearPendingTask();
        pendingTask = new ExceptionHandlerActivity.TerminationHelper(runnable);
    }
    @Nullable
    public GPUImageCameraView cameraView;
    @Nullable
    public SkinCareCtrl cameraCtrl;

    private final static String TAG = "SkinCareFragment";

    /**
     * Runs before the controller exists, so the page starts with the -7 view cache cleared, every
     * session released and both the -1 and -7 image ids set to null.
     */
    public final void resetViewState() {
        ViewEngine.getInstance().clearCache(-7L);
        StatusManager.getDefault().releaseAllSessions();
        StatusManager.getDefault().setImageId(-1L, null);
        StatusManager.getDefault().setImageId(-7L, null);
    }

    /**
     * Returns true only when it has just started the benchmark, and onResume uses that to skip
     * resuming the camera. Once the benchmark preference reports a run, this always returns false.
     * The trigger source is passed as an int ordinal, not the enum itself.
     */
    public final boolean launchGpuBenchmarkIfNeeded() {
        if (QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark()) {
            return false;
        }
        // Request code 999 is checked in onActivityResult
        startActivityForResult(
                new Intent(Globals.getInstance().getApplicationContext(), GpuBenchmarkActivity.class)
                        .putExtra("TRIGGER_SOURCE", GpuBenchmarkActivity.Source.CAMERA.ordinal()),
                999
        );
        return true;
    }

    /**
     * Both gates must pass, in order: a benchmark must have run, and the preference must ask for
     * the result to be sent. Marking the result as sent right after submitting lets that
     * preference stop later resends.
     */
    public static void applyQuickLaunch() {
        if (!QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark()) {
            return;
        }
        if (!QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.shouldSendBenchmarkResultEvent()) {
            return;
        }
        BenchmarkResultEvent.newBuilder()
                .setGpuFps(QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getGpuFps())
                .setCpuFps(QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getCpuFps())
                .submit();
        QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.markBenchmarkResultSent();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppInitializer.init();
        // Reset status before entering Camera page
        resetViewState();

        BeautifierManager.getInstance();

        // Reads cameraCtrl at run time; the null check covers a run before assignment or after
        // onDestroy sets it back to null.
        setPendingTask(new Runnable() {
            @Override
            public void run() {
                if (cameraCtrl != null) {
                    cameraCtrl.stopCamera();
                }
            }
        });

        cameraView = (GPUImageCameraView) rootView.findViewById(R.id.cameraGLSurfaceView);


        // The host activity must implement ActivityHost, or this cast throws ClassCastException.
        cameraCtrl = new SkinCareCtrl(getActivity(), (ActivityHost) getActivity(),rootView,
                cameraView, backListener);

        cameraCtrl.onCreate();

        cameraView.getHolder().addCallback(cameraCtrl);
        // Runs last, after the controller is wired; being static, it touches only the benchmark
        // preferences and analytics.
        applyQuickLaunch();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.verbose(TAG, new StringBuilder("onActivityResult")
                .append(" requestCode:").append(requestCode)
                .append(" resultCode:").append(resultCode)
                .append(" data:").append(data)
                .toString());
        super.onActivityResult(requestCode, resultCode, data);

        // Only a benchmark that ends without RESULT_OK, such as a cancel, leaves the screen here.
        // On RESULT_OK nothing happens, and the onResume that follows checks the benchmark
        // preference again.
        if ((requestCode == 999) && (resultCode != Activity.RESULT_OK)) {
            backListener.onImageReady();
        }
    }

    @Override
    public void onDestroy() {
        Log.debug(TAG, "Destroy");
        // The controller is detached from the surface before it is destroyed, so it gets no
        // surface events afterwards.
        cameraView.getHolder().removeCallback(cameraCtrl);
        cameraCtrl.onDestroy();
        // Once null, the key queries return false and a late stop-camera task does nothing.
        cameraCtrl = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.debug(TAG, "Pause");
        cameraCtrl.onPause();
        Globals.getInstance().setPausedPage("skinCareView");
        // The stop-camera task stays armed across an ordinary pause and is disarmed only when the
        // activity is finishing.
        if (getActivity() != null && getActivity().isFinishing()) {
            clearPendingTask();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debug(TAG, "Resume");
        // Clears the paused page tag that onPause set.
        Globals.getInstance().setPausedPage(null);
        // Without permission, this returns before the camera resumes, before the image path is set
        // and before sessions are released.
        if (!cameraCtrl.hasCameraPermission()) {
            return;
        }
        // A freshly launched benchmark takes the place of cameraCtrl.onResume for this resume.
        if (!launchGpuBenchmarkIfNeeded()) {
            cameraCtrl.onResume();
        }

        StatusManager.getDefault().setImagePath("skinCareView");
        // Sessions are kept while the share page dialog is showing and released otherwise.
        if (!CameraRedirectPageUnit.isSharePageDialogShowing(getActivity())) {
            StatusManager.getDefault().releaseAllSessions();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.debug(TAG, "Start");
        cameraCtrl.onStart();
    }

    @Override
    public void onStop() {
        Log.debug(TAG, "Stop");
        cameraCtrl.onStop();
        super.onStop();
    }

    @Nullable
    public View rootView;

    public final SkinCareCtrl.ImageReadyListener backListener = new SkinCareCtrl.ImageReadyListener() {
        @Override
        public void onImageReady() {
            clearPendingTask();
            final Activity activity = getActivity();
            if(HangupListeners.isActivityAlive(activity)) {
                Intent intent = activity.getIntent();
                if (intent != null) {
                    if (intent.getBooleanExtra(getResources().getString(R.string.BACK_TARGET_FINISH), false)) {
                        activity.finish();
                        return;
                    }

                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> backTarget = (Class) intent.getSerializableExtra(getResources().getString(R.string.BACK_TARGET_CLASS));
                    if (backTarget != null) {
                        Intent backTargetIntent = new Intent(activity, backTarget);
                        // LibraryPickerActivity is the only back target that gets extra state, an
                        // editView State object.
                        if (backTarget == LibraryPickerActivity.class) {

                            backTargetIntent.putExtra("LibraryPickerActivity_STATE", new LibraryPickerActivity.State("editView"));

                        }
                        startActivity(backTargetIntent);
                        activity.finish();
                        return;
                    }
                    // If this returns false, control falls through to the sender intent, then to
                    // LauncherActivity.
                    if (ActivityLauncher.finishAndStartBackTarget(activity)) {
                        return;
                    }
                }
                if (SenderIntentHelper.hasSenderIntent(activity)) {
                    startActivity(SenderIntentHelper.createReturnIntent(activity));
                } else {
                    Intent launcherIntent = new Intent(activity, LauncherActivity.class);
                    startActivity(launcherIntent);
                }
                activity.finish();
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.debug(TAG, getClass().getName() + " Lifecycle: onCreateView");
        rootView = inflater.inflate(R.layout.fragment_skin_care_generic, container, false);
        return rootView;
    }

    public boolean isCameraReady() {
        // False before onActivityCreated and after onDestroy; otherwise the result of
        // handleBackKey.
        return cameraCtrl != null && cameraCtrl.handleBackKey();
    }

    public boolean isToolActive(int key) {
        // isToolActive and isStepVisible both return false without a controller and otherwise
        // delegate to isBackKey and isCameraKey.
        return cameraCtrl != null && cameraCtrl.isBackKey(key);
    }


    public boolean isStepVisible(int key) {
        return cameraCtrl != null && cameraCtrl.isCameraKey(key);
    }
}
