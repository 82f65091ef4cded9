/*
 * Defines component names for the video-consultation activities and gets the PFRTC dynamic feature
 * module ready before those screens need it. Each component name is built from the package name of
 * the PfCommons app context. deferredInstall only queues a background install. startInstall first
 * tries to load the native libraries directly. It falls back to an interactive install request
 * that carries the caller's callback, and otherwise posts the outcome to that callback itself.
 * ModuleInstallCallback is a ready-made callback that ties install-session events to a progress
 * dialog on a weakly held activity. It loads the libraries when the install succeeds, and on
 * failure it offers a dialog that returns to the launcher.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;

import com.torletro.clrtc.NativeLibraryLoader;
import com.google.common.collect.ImmutableList;
import com.pf.common.dfm.PfDFMManager;
import com.pf.common.utility.Log;

import app.appinfo.PfCommons;

import app.funnel.FunnelLogger;

import java.lang.ref.WeakReference;

import app.util.HangupListeners;

import w.dialogs.AlertDialog;

public final class VideoConsultationComponents {
    /**
     * Read once, when the class initializes, so the PfCommons context must already be set before
     * any member here is first touched.
     */
    public static final String packageName = PfCommons.getAppContext().getPackageName();
    /**
     * Each component pairs the runtime package name with a class name given as a string, so an
     * Intent can target that activity by name alone.
     */
    public static final ComponentName chatMenuComponent = new ComponentName(packageName, "veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.BAChatMenuActivity");
    public static final ComponentName callingHistoryComponent = new ComponentName(packageName, "veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.CallingHistoryActivity");
    public static final ComponentName customerListComponent = new ComponentName(packageName, "veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.CustomerListActivity");
    public static final ComponentName dummyImageViewComponent = new ComponentName(packageName, "veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.DummyImageViewActivity");
    public static final ComponentName openOneOnOneComponent = new ComponentName(packageName, "veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.OpenOneOnOneActivity");
    public static final ComponentName userActivityComponent = new ComponentName(packageName, "veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationUserActivity");
    public static final ComponentName callFromBcComponent = new ComponentName(packageName, "veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationCallFromBCActivity");
    public static final ComponentName videoConsultationComponent = new ComponentName(packageName, "veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.VideoConsultationActivity");

    /**
     * Logs completion at once when PFRTC is already installed; otherwise it logs the start and
     * queues a deferred install with no activity or callback, so nothing reports back to the
     * caller.
     */
    public static void deferredInstall() {
        PfDFMManager manager = PfDFMManager.getInstance();
        PfDFMManager.DynamicFeatureModule module = PfDFMManager.DynamicFeatureModule.PFRTC;
        if (manager.isInstalled(module)){
            FunnelLogger.logInstallPfrtcComplete();
        } else {
            FunnelLogger.logInstallPfrtcStart();
            Log.debug("Components", "[DFM]deferredInstall:" + module);
            PfDFMManager.getInstance().installDeferred(ImmutableList.of(module));
        }
    }

    /**
     * The outcome follows one of four paths. A true load result means success is posted to the
     * callback. A false load result means failure is posted. A throw while the module is missing
     * starts an install request, and the manager then drives the callback. A throw while the
     * module is already installed means failure is posted.
     */
    public static void startInstall(@NonNull Activity activity, @NonNull PfDFMManager.InstallCallback callback) {
        boolean success = false;
        boolean dfmInstalling = false;
        try {
            success = NativeLibraryLoader.loadNativeLibraries(PfCommons.getAppContext());
        } catch (Throwable tr) {
            PfDFMManager manager = PfDFMManager.getInstance();
            PfDFMManager.DynamicFeatureModule module = PfDFMManager.DynamicFeatureModule.PFRTC;
            // When the load threw but the module counts as installed, dfmInstalling stays false,
            // so the failure branch below runs.
            if (!manager.isInstalled(module)){
                FunnelLogger.logInstallPfrtcStart();
                dfmInstalling = true;

                Log.debug("Components", "[DFM]startInstall:" + module);
                // Here the callback is handed to the install manager, so this method posts nothing
                // itself; dfmInstalling = true stops the failure branch below from also firing.
                PfDFMManager.getInstance().requestInstall(ImmutableList.of(module), new PfDFMManager.InstallRequestBuilder().setActivity(activity, 4096).setCallback(callback).build());
            }
        }

        if (success) {
            FunnelLogger.logInstallPfrtcComplete();
            // Delivered through PfCommons.post instead of inline, for success and failure alike.
            PfCommons.post(() -> notifySucceed(callback));
        } else if (!dfmInstalling) {
            PfCommons.post(() -> notifyFailed(callback));
        }
    }

    public static void notifySucceed(PfDFMManager.InstallCallback callback) {
        callback.onSucceed();
    }

    /**
     * Failure from startInstall always carries the fixed code -100; ModuleInstallCallback only
     * logs the code before showing its prompt.
     */
    public static void notifyFailed(PfDFMManager.InstallCallback callback) {
        callback.onFailed(-100);
    }

    /**
     * Holds the activity through a WeakReference so a pending install does not keep it from being
     * collected; every UI step first checks that the activity is still alive.
     */
    public static class ModuleInstallCallback implements PfDFMManager.InstallCallback {
        public final WeakReference<Activity> activityRef;
        public int sessionId;
        /**
         * Stays null until showProgress runs with a live activity; dismissProgress and
         * updateProgress do nothing while it is null.
         */
        public ProgressDialog progressDialog;

        public ModuleInstallCallback(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Subclasses that override must call super so the progress dialog is dismissed and the
         * connection prompt appears.
         */
        @CallSuper
        @Override
        public void onFailed(int errorCode) {
            Log.debug("Components", "errorCode:" + errorCode);
            dismissProgress();

            Activity activity = activityRef.get();
            if (HangupListeners.isActivityAlive(activity)) {
                new AlertDialog.StyledBuilder(activity).setNoTitle()
                        .setMessageRes(R.string.check_connection_prompt)
                        .setPositiveButtonRes(R.string.confirm_leave, (dialog, which) -> {
                            // Confirming sends the user to LauncherActivity and finishes the
                            // current activity, so the screen that needed the module is abandoned.
                            Intent intent = new Intent(PfCommons.getAppContext(), LauncherActivity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }).show();
            }
        }

        @CallSuper
        @Override
        public void onDownloadProgress(long downloadBytes, long totalBytes) {
            Log.debug("Components", "onDownloadProgress:" + downloadBytes + "/" + totalBytes);
            updateProgress(downloadBytes, totalBytes);
        }

        @CallSuper
        @Override
        public void onSessionCreated(int sessionId) {
            Log.debug("Components", "sessionId:" + sessionId);
            this.sessionId = sessionId;

            showProgress();
        }

        @CallSuper
        @Override
        public void onSucceed() {
            Log.debug("Components", "onSucceed");
            dismissProgress();

            boolean loaded = false;
            try {
                // Loads the native libraries through a package context created for the app's own
                // package rather than through the existing app context.
                Context context = PfCommons.getAppContext().createPackageContext(PfCommons.getAppContext().getPackageName(), 0);
                loaded = NativeLibraryLoader.loadNativeLibraries(context);
                // Completion is logged whenever loading does not throw, even if it returns false.
                FunnelLogger.logInstallPfrtcComplete();
            } catch (Throwable tr) {
                Log.wtfThrowable("Components", tr);
            }

            // A throw or a false result both end here, so a failed load after a successful install
            // surfaces as an unchecked exception from the callback.
            if (!loaded) {
                throw new RuntimeException("load module failed");
            }
        }

        public final void dismissProgress() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        public final void showProgress() {
            Activity activity = activityRef.get();
            if (HangupListeners.isActivityAlive(activity)) {
                // Passes indeterminate = true; later progress is shown only through updateProgress
                // rewriting the message text.
                progressDialog = ProgressDialog.show(activity,
                        PfCommons.getAppContext().getString(R.string.more_downloading),
                        PfCommons.getAppContext().getString(R.string.more_downloading_wait), true);
            }
        }

        public final void updateProgress(long downloadBytes, long totalBytes) {
            if (progressDialog != null) {
                // For 512000 of 1024000 bytes this gives 50 and the message "50% of 1000 KB";
                // Math.min caps the percentage at 100, and the KB figure is truncated by integer
                // division.
                int value = Math.min(100, (int) (downloadBytes * 100 / totalBytes));
                progressDialog.setMessage(value + "% of " + (totalBytes / 1024) + " KB");
            }
        }
    }
}
