/*
 * Starts a permission request preset with the given hint text, a rationale dialog, and the
 * go-to-settings, got-it and leave labels. The builder is returned unbuilt so callers can add the
 * permissions and the denial mode.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import permissions.PermissionRequest;

public enum PermissionHelpBuilder {
    ;
    public static PermissionRequest.Builder buildPermissionHelpDialog(@NonNull final Activity activity, @StringRes int messageResId) {
        return PermissionRequest.with(activity)
                .hintString(activity.getString(messageResId))
                .withRationaleDialog()
                .goToSettingString(activity.getString(R.string.bc_button_go_to_app_setting))
                .continueString(activity.getString(R.string.bc_live_dialog_got_it))
                .leaveString(activity.getString(R.string.bc_button_go_to_leave));
    }
}
