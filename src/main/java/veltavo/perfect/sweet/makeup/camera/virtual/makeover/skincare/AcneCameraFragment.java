/*
 * Runs the acne camera screen by wiring an AcneCameraCtrl to the GL camera surface and forwarding
 * the fragment's lifecycle to it. onCreateView inflates the layout and keeps rootView, which
 * onActivityCreated then needs to find the camera view, build the controller and register it as
 * the surface holder callback. Pause, resume, destroy and new-intent calls go to the controller
 * only once it exists. A pending task that stops the camera is armed at creation and disarmed when
 * backListener navigates away.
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
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;

import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.pf.makeupcam.camera.GPUImageCameraView;

import app.ids.ActivityHost;
import intents.ActivityLauncher;
import app.ids.SenderIntentHelper;

import app.resources.AppInitializer;

import app.util.HangupListeners;

public class AcneCameraFragment  extends Fragment {
    /**
     * Disarms the current helper but leaves it in the field; setPendingTask and the back listener
     * both call this first, so an older helper is always disarmed before it is replaced or the
     * screen is left.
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
    public AcneCameraCtrl cameraCtrl;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppInitializer.init();
        BeautifierManager.getInstance();

        // The runnable reads cameraCtrl when it runs, not when it is created, so it stops whatever
        // controller exists then; the null check covers a run before the controller below is
        // assigned.
        setPendingTask(new Runnable() {
            @Override
            public void run() {
                if (cameraCtrl != null) {
                    cameraCtrl.stopCamera();
                }
            }
        });

        // rootView comes from onCreateView, which the fragment lifecycle runs before
        // onActivityCreated.
        cameraView = (GPUImageCameraView) rootView.findViewById(R.id.cameraGLSurfaceView);


        // The host activity must implement ActivityHost, or this cast throws ClassCastException;
        // backListener is handed in so the controller can trigger leaving the screen.
        cameraCtrl = new AcneCameraCtrl(getActivity(), (ActivityHost) getActivity(),rootView,
                cameraView, backListener);

        cameraCtrl.onCreate();

        // SurfaceHolder.addCallback takes a SurfaceHolder.Callback, so the controller receives the
        // surface's create, change and destroy events from here on.
        cameraView.getHolder().addCallback(cameraCtrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (cameraCtrl != null) {
            cameraCtrl.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        if (cameraCtrl != null) {
            cameraCtrl.onNewIntent(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (cameraCtrl != null) {
            cameraCtrl.onPause();
        }
        Globals.getInstance().setPausedPage("acneCamPage");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (cameraCtrl != null) {
            cameraCtrl.onResume();
        }

        StatusManager.getDefault().setImagePath("acneCamPage");
    }

    @Nullable
    public View rootView;

    public final AcneCameraCtrl.OnBackListener backListener = new AcneCameraCtrl.OnBackListener() {
        @Override
        public void onBack() {
            // Disarms the stop-camera task before the screen is left by any of the routes below.
            clearPendingTask();
            final Activity activity = getActivity();
            // The back target is chosen in this order: finish flag, explicit target class,
            // ActivityLauncher back target, sender return intent, then the launcher.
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
                        startActivity(backTargetIntent);
                        activity.finish();
                        return;
                    }
                    // When this returns false, control falls through to the sender and launcher
                    // fallbacks below, just as it does when the activity has no Intent.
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
                // Reached after either fallback; if the activity is not alive, onBack does nothing
                // at all.
                activity.finish();
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_acne_cam, container, false);
        return rootView;
    }

    public boolean isCameraReady() {
        // False until onActivityCreated has built the controller; after that the result comes
        // entirely from handleBackPress.
        return cameraCtrl != null && cameraCtrl.handleBackPress();
    }

}
