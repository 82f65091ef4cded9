/*
 * Explains missing permissions in a dialog and then runs the actual permission request. An
 * instance shows at most one explanation AlertDialog at a time, tracked in alertDialog. The
 * dialog's OK button calls the static showPermissionDialogIfNeeded. That method skips everything
 * when all permissions are held; otherwise it builds a PermissionRequest whose denial mode comes
 * from the deep-link flag and the Type, subscribes to it, and on grant notifies CameraCtrl and
 * then runs the callback.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;

import com.google.common.collect.ImmutableList;
import com.pf.common.android.PackageUtils;

import java.util.Collection;

import app.util.ResourceUtils;

import app.content.LocationPermissions;

import app.appinfo.PfCommons;

import rx.ErrorConsumers;

import permissions.PermissionRequest;

import w.dialogs.AlertDialog;

public final class PermissionHint {
    /**
     * Each kind of request picks the explanation layout and, in showPermissionDialogIfNeeded, how
     * a denial is handled.
     */
    public enum Type {
        CONSULTATION_SPLASH_LOCATION(R.layout.dialog_splash_consultation_permission),
        CAMERA_FAILURE_TO_LAUNCHER(R.layout.dialog_camera_permission_description),
        PHOTO_PICKER(R.layout.dialog_photo_picker_permission_description),
        /**
         * This and the next constant end up with the same layout: the _api_31 one from Android 12
         * (S) on, the other one below it.
         */
        VIDEO_CONSULTATION_BA_CHAT_MENU(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? R.layout.dialog_video_consultation_permission_description_api_31 : R.layout.dialog_video_consultation_permission_description),
        VIDEO_CONSULTATION_DO_NOTHING_WHEN_FAILED(Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? R.layout.dialog_video_consultation_permission_description : R.layout.dialog_video_consultation_permission_description_api_31),
        VIDEO_CONSULTATION_CAMERA(R.layout.dialog_camera_permission_description),
        CAMERA_FINISH_WHEN_FAILED(R.layout.dialog_camera_permission_description),
        CAMERA_VIDEO_RECORDING(R.layout.dialog_camera_audio_permission_description),
        SETTING_SAVE_PATH(R.layout.dialog_photo_picker_permission_description),
        ;

        private final int layoutId;

        Type(final int layoutId) {
            this.layoutId = layoutId;
        }

        /**
         * A null type throws NullPointerException.
         */
        public static int getLayoutId(final Type type) {
            return type.layoutId;
        }
    }

    @SuppressLint("CheckResult")
    public static void showPermissionDialogIfNeeded(final Activity activity,
                                                    final Type type,
                                                    final Collection<String> permissions,
                                                    final Collection<String> extraPermissions,
                                                    final Runnable callback) {
        // Nothing is asked when everything is granted, and the caller goes on as after a grant.
        // Extra permissions are only required on the Ymk4b platform.
        if (PermissionRequest.hasPermissions(activity, permissions) && (!PackageUtils.isYmk4bPlatform() || PermissionRequest.hasPermissions(activity, extraPermissions))) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        // The hint is permission_camera_fail whatever the type. The lambda re-checks current
        // grants each time the request asks for the message, instead of once here.
        final PermissionRequest.Builder builder = PermissionHelpBuilder.buildPermissionHelpDialog(activity, R.string.permission_camera_fail)
                .permissions(permissions)
                .extraPermissions(extraPermissions)
                .messageProvider(() -> buildMissingPermissionsMessage(permissions, extraPermissions));
        // The deep-link extra is checked before the type, so a request launched from a deep link
        // finishes the activity on denial for every type.
        if (activity.getIntent().getBooleanExtra("FROM_DEEPLINK", false)) {
            builder.finishOnDenied();
        } else if (type == Type.VIDEO_CONSULTATION_DO_NOTHING_WHEN_FAILED ||
                type == Type.VIDEO_CONSULTATION_CAMERA ||
                type == Type.CAMERA_VIDEO_RECORDING ||
                type == Type.SETTING_SAVE_PATH) {
            // CONSULTATION_SPLASH_LOCATION, two branches down, ends in the same silent mode.
            builder.withSilentMode();
        } else if (type == Type.CAMERA_FINISH_WHEN_FAILED) {
            builder.finishOnDenied();
        } else if (type == Type.CONSULTATION_SPLASH_LOCATION) {
            builder.withSilentMode();
        } else {
            // Reached by CAMERA_FAILURE_TO_LAUNCHER, PHOTO_PICKER, VIDEO_CONSULTATION_BA_CHAT_MENU
            // and a null type.
            builder.settingsActivity(LauncherActivity.class);
        }
        final PermissionRequest request = builder.build();
        // Errors from the observable go to ErrorConsumers.errorLogger; the callback is not run for
        // them.
        request.ensureObservable().subscribe(new PermissionRequest.SettingsRedirectCallback(request) {
            @Override
            public void onGranted() {
                super.onGranted();
                // The base handling runs first, then CameraCtrl, and only then the caller's
                // callback.
                CameraCtrl.onPermissionsGranted();
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onPermanentlyDenied() {
                // Only delegates to the base class, so the callback is not run on this path.
                super.onPermanentlyDenied();
            }
        }, ErrorConsumers.errorLogger);
    }

    /**
     * Each flag is true only when the permission was asked for and is not held now, as checked
     * against the app context. Storage is looked for in both lists, location is decided by
     * LocationPermissions from the extras alone, and camera, audio and phone state come from the
     * main list only. Example: permissions [CAMERA, RECORD_AUDIO] with camera already granted
     * yield only the audio line.
     */
    public static String buildMissingPermissionsMessage(
            final Collection<String> permissions,
            final Collection<String> extraPermissions) {
        return buildPermissionMessage(
                permissions.contains(Manifest.permission.CAMERA) && !PermissionRequest.hasAllPermissions(PfCommons.getAppContext(), Manifest.permission.CAMERA),
                permissions.contains(Manifest.permission.RECORD_AUDIO) && !PermissionRequest.hasAllPermissions(PfCommons.getAppContext(), Manifest.permission.RECORD_AUDIO),
                (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || extraPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) && !PermissionRequest.hasAllPermissions(PfCommons.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE),
                LocationPermissions.needsLocationPermission(extraPermissions),
                permissions.contains(Manifest.permission.READ_PHONE_STATE) && !PermissionRequest.hasAllPermissions(PfCommons.getAppContext(), Manifest.permission.READ_PHONE_STATE));
    }

    /**
     * Lines come in a fixed order (camera, audio, storage, location, phone state), each ending in
     * a newline, so the text ends with one; with every flag false nothing is appended.
     */
    public static String buildPermissionMessage(final boolean needCamera,
                                                final boolean needAudio,
                                                final boolean needStorageWrite,
                                                final boolean needLocation,
                                                final boolean needReadPhone) {
        String message = "";
        if (needCamera) {
            message += ResourceUtils.getString(R.string.permission_camera_for_take_photo) + "\n";
        }
        if (needAudio) {
            message += ResourceUtils.getString(R.string.permission_audio_for_record_video) + "\n";
        }
        if (needStorageWrite) {
            message += ResourceUtils.getString(R.string.permission_storage_for_save_photo) + "\n";
        }
        if (needLocation) {
            message += ResourceUtils.getString(R.string.permission_location_for_save_photo) + "\n";
        }
        if (needReadPhone) {
            message += ResourceUtils.getString(R.string.permission_read_phone_state_for_phone_call_state) + "\n";
        }
        return message;
    }

    /**
     * Non-null while this instance's dialog is showing; showPermissionDialog does nothing until
     * the dismiss listener clears it.
     */
    public AlertDialog alertDialog = null;

    public void requestPermissionsIfNeeded(final Activity activity,
                                           final Type type,
                                           @NonNull final Collection<String> permissions,
                                           @NonNull final Collection<String> extraPermissions,
                                           @Nullable final Runnable successCallback,
                                           @Nullable final Runnable failureCallback) {
        final ImmutableList<String> permissionList = ImmutableList.copyOf(permissions);
        final ImmutableList<String> extraPermissionList = ImmutableList.copyOf(extraPermissions);
        // Here the extra permissions are always required, whereas showPermissionDialogIfNeeded
        // requires them only on the Ymk4b platform. successCallback runs only when both lists are
        // already granted.
        if (PermissionRequest.hasPermissions(activity, permissionList) && PermissionRequest.hasPermissions(activity, extraPermissionList)) {
            if (successCallback != null) {
                successCallback.run();
            }
        } else {
            // failureCallback travels through the dialog's OK button into
            // showPermissionDialogIfNeeded, where it is the callback run after a grant.
            showPermissionDialog(activity, type, permissionList, extraPermissions, failureCallback);
        }
    }

    public void requestPrimaryPermissions(final Activity activity,
                                          final Type type,
                                          @NonNull final Collection<String> primaryPermissions,
                                          @NonNull final Collection<String> secondaryPermissions,
                                          @Nullable final Runnable successCallback,
                                          @Nullable final Runnable failureCallback) {
        final ImmutableList<String> permissionList = ImmutableList.copyOf(primaryPermissions);
        // Only the primary list decides; the secondary list is passed on as the request's extra
        // permissions.
        if (PermissionRequest.hasPermissions(activity, permissionList)) {
            if (successCallback != null) {
                successCallback.run();
            }
        } else {
            showPermissionDialog(activity, type, permissionList, secondaryPermissions, failureCallback);
        }
    }

    public final void showPermissionDialog(final Activity activity,
                                           final Type type,
                                           final Collection<String> permissions,
                                           final Collection<String> extraPermissions,
                                           final Runnable failureCallback) {
        // A call made while a dialog is showing is dropped, along with its callback.
        if (null == alertDialog) {
            final AlertDialog.Builder builder = new AlertDialog.StyledBuilder(activity);
            builder.setTheme(Type.getLayoutId(type));
            builder.setCancelable(false);
            builder.setPositiveButton(ResourceUtils.getString(R.string.dialog_Ok), (d, i) -> {
                // The static flow re-checks grants first, so permissions granted in the meantime
                // skip the system request.
                showPermissionDialogIfNeeded(
                        activity,
                        type,
                        permissions,
                        extraPermissions,
                        failureCallback
                );
            });

            // Clearing alertDialog on dismiss is what lets later calls show a dialog again.
            builder.setOnDismissListener(this::onDialogDismissed);
            alertDialog = builder.show();
        }
    }

    private void onDialogDismissed(final DialogInterface dialog) {
        alertDialog = null;
    }

}
