/*
 * Starts a permission request with the given hint text plus go-to-settings and leave labels. It
 * omits the rationale dialog and continue label that PermissionHelpBuilder adds, and callers
 * finish the builder.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import permissions.PermissionRequest;

public enum PermissionHelper {
    ;
    public static PermissionRequest.Builder buildPermissionDialog(@NonNull final Activity activity, @StringRes int messageResId) {
        return PermissionRequest.with(activity)
                .hintString(activity.getString(messageResId))
                .goToSettingString(activity.getString(R.string.bc_button_go_to_app_setting))
                .leaveString(activity.getString(R.string.bc_button_go_to_leave));
    }
}
