package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

/**
 * The update flow UpgradePromotion uses when Google Play is present. There is no Play in-app
 * update library in this build, so an update is "available" when the server's latest version
 * (kept from the settings response) is newer than the installed one, and starting the update
 * opens the store page.
 */
public enum PlayUpdateHelper {
    INSTANCE;

    /** The request code an update flow started for a result answers with (the launcher logs the result). */
    private static final int UPDATE_REQUEST_CODE = 0x5501;

    public int getRequestCode() {
        return UPDATE_REQUEST_CODE;
    }

    public interface UpdateCallback {
        void onUpdateAvailable();

        void onUpdateUnavailable();
    }

    /** Answers on the calling thread. */
    public void checkUpdate(UpdateCallback callback) {
        if (callback == null) {
            return;
        }
        if (InAppUpdateChecker.isNewer(QuickLaunchPreferenceHelper.getLatestVersion(), installedVersion())) {
            callback.onUpdateAvailable();
        } else {
            callback.onUpdateUnavailable();
        }
    }

    public void startUpdate(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            InAppUpdateChecker.openStore(activity);
        }
    }

    private static String installedVersion() {
        Context context = Globals.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }
}
