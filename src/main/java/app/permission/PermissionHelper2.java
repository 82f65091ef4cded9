/*
 * Holds static helpers for runtime permissions. runWithInternetPermission builds a request through
 * buildPermissionDialog and runs a Runnable only once the permission is granted. checkPermission
 * and requestPermission accept only the app's two base activity classes and throw
 * IllegalArgumentException for any other activity.
 */
package app.permission;

import android.annotation.SuppressLint;
import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.resources.StringResources;

import com.torletro.beautycircle.BaseActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import app.permission.Permission;
import com.google.common.collect.ImmutableList;

import permissions.PermissionRequest;

import rx.SingleObservers;

public class PermissionHelper2 {
    /**
     * The dialog title is the storage-failure text resource. The runnable runs only from
     * onGranted; when the permission is refused, nothing here calls it.
     */
    public static void runWithInternetPermission(@NonNull Activity activity, Runnable runnable) {
        PermissionRequest permissionRequest = buildPermissionDialog(activity, StringResources.u_permission_storage_fail_toast)
            .permissions(ImmutableList.of("android.permission.INTERNET"))
            .finishOnDenied()
            .build();
        io.reactivex.Single.fromObservable(permissionRequest.ensureObservable())
            .subscribe(SingleObservers.forSuccess(new PermissionRequest.ResultCallback(permissionRequest) {
                @Override
                public void onGranted() {
                    runnable.run();
                }
            }));

    }

    @SuppressLint("NewApi")
    public static boolean checkPermission(Permission permission, Activity currentActivity) {
        // isPermissionBypassed returns false, so with the code as shown this early return is never
        // taken.
        if (PermissionHelper2.isPermissionBypassed()) {
            return true;
        }
        // NewApi is suppressed because Activity.checkSelfPermission needs API 23. The result 0 is
        // PackageManager.PERMISSION_GRANTED.
        if (currentActivity instanceof BaseActivity || currentActivity instanceof BaseFragmentActivity) {
            return currentActivity.checkSelfPermission(permission.getPermissionName()) == 0;
        } else {
            // A null activity fails both instanceof tests and then throws NullPointerException
            // from getClass, not this exception.
            throw new IllegalArgumentException("wrong type of currentActivity:" + currentActivity.getClass().getName());
        }
    }

    public static boolean isPermissionBypassed() {
        return false;
    }

    /**
     * Returns the builder unbuilt so callers can add permissions and options before build. All
     * three strings are resolved now from the activity's resources.
     */
    public static PermissionRequest.Builder buildPermissionDialog(@NonNull Activity activity, @StringRes int defaultTitle) {
        return PermissionRequest.with(activity)
            .hintString(activity.getString(defaultTitle))
            .goToSettingString(activity.getString(StringResources.u_button_go_to_app_setting))
            .leaveString(activity.getString(StringResources.u_button_go_to_leave));
    }

    /**
     * Hands the request and listener to the activity's own requestPermission. It accepts the same
     * two activity types as checkPermission.
     */
    public static void requestPermission(final Permission permission, final GestureListener gestureListener, Activity currentActivity) {
        if (currentActivity instanceof BaseActivity) {
            ((BaseActivity) currentActivity).requestPermission(permission, gestureListener);
        } else if (currentActivity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) currentActivity).requestPermission(permission, gestureListener);
        } else {
            throw new IllegalArgumentException("wrong type of currentActivity:" + currentActivity.getClass().getName());
        }
    }

}
