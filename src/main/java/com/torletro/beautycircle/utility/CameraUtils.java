/*
 * Starts the system image-capture flow for a result, with the photo written to a Uri the caller
 * gives. requestCameraAndTakePhoto checks the CAMERA permission and, when it is missing, shows a
 * permission dialog and goes on only once access is granted. startCamera then picks a route by SDK
 * level. On Android 11 (R) and later it aims the intent straight at the configured default camera
 * activity and falls back to launchCaptureIntent if that throws. Below R it goes straight to
 * launchCaptureIntent with package matching on. describeCameras is a separate diagnostic that
 * lists which way each camera faces.
 */
package com.torletro.beautycircle.utility;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import app.resources.StringResources;
import app.permission.PermissionHelper2;
import com.pf.common.utility.UriUtils;
import permissions.PermissionRequest;
import rx.ErrorConsumers;

import java.util.Collections;
import java.util.List;

public class CameraUtils {
    /**
     * @return a multiple line description of the installed cameras
     * for the phone this is running on.
     */
    public static String describeCameras() {
        // Each index from 0 to numCameras - 1 is queried once, and each camera adds one line
        // naming its facing.
        int numCameras = Camera.getNumberOfCameras();
        StringBuilder sb = new StringBuilder();
        sb.append("\r\n");
        sb.append("------Camera info------");
        sb.append(numCameras);
        sb.append("CAMERA_NUM:" + numCameras);
        sb.append("\r\n");
        for (int i = 0; i < numCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                sb.append("CAMERA_FACING_FRONT: work");
            } else {
                sb.append("CAMERA_FACING_BACK: work");
            }
            sb.append("\r\n");
        }
        return sb.toString();
    }

    public static void startCaptureIntent(final Activity activity, final int requestCode, final Uri targetUri) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Both the package and the activity class come from string resources, so the launch
            // works only if that exact component is installed.
            intent.setClassName(activity.getResources().getString(StringResources.bc_default_camera_app_package_name),
                    activity.getResources().getString(StringResources.bc_default_camera_app_activity_name));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.toOutputUri(targetUri));
            activity.startActivityForResult(intent, requestCode);
        } catch (Throwable e) {
            // Any failure, such as no activity with the configured names, retries through the
            // resolving path; it passes false so the same package is not searched for again.
            launchCaptureIntent(activity, requestCode, targetUri, false);
        }
    }

    public static void startCamera(final Activity activity, final int requestCode, final Uri targetUri) {
        // Without an activity or a target Uri, no camera is started and the caller gets no result.
        if (activity == null || targetUri == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startCaptureIntent(activity, requestCode, targetUri);
        } else {
            launchCaptureIntent(activity, requestCode, targetUri, true);
        }
    }

    /**
     * The lint warning is suppressed because the subscription returned by subscribe is not kept.
     */
    @SuppressLint("CheckResult")
    public static void requestCameraAndTakePhoto(final Activity activity, final int requestCode, final Uri targetUri, @Nullable Runnable callback) {
        List<String> permissions = Collections.singletonList(Manifest.permission.CAMERA);
        if (!PermissionRequest.hasPermissions(activity, permissions)) {
            PermissionRequest permissionRequest = PermissionHelper2.buildPermissionDialog(activity, StringResources.bc_permission_camera_for_take_photo)
                    .permissions(permissions)
                    .build();
            // Denials are handled by the settings-redirect base callback, and stream errors only
            // go to the error logger.
            permissionRequest.ensureObservable().subscribe(new PermissionRequest.SettingsRedirectCallback(permissionRequest) {
                @Override
                public void onGranted() {
                    // The optional callback runs before the camera starts, so it can prepare state
                    // that the capture result will need.
                    if (callback != null) {
                        callback.run();
                    }
                    startCamera(activity, requestCode, targetUri);
                }
            }, ErrorConsumers.errorLogger);
        } else {
            startCamera(activity, requestCode, targetUri);
        }
    }

    public static void launchCaptureIntent(final Activity activity, final int requestCode, final Uri targetUri, final boolean needPackageName) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = activity.getPackageManager();
        // Prefer the configured default camera app when it can handle the capture intent.
        if (needPackageName) {
            String packageName = activity.getResources().getString(StringResources.bc_default_camera_app_package_name);
            if (!packageName.isEmpty()) {
                // Lists every installed activity that can handle the capture intent, so the
                // configured package can be searched among them.
                List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(intent, 0);
                if (!availableActivities.isEmpty()) {
                    for (ResolveInfo info : availableActivities) {
                        String appPackage = info.activityInfo.packageName;
                        // The match is a substring test on the package name, and the first hit in
                        // list order wins; if nothing matches, the intent stays implicit.
                        if (appPackage != null && appPackage.contains(packageName)) {
                            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                            break;
                        }
                    }
                }
            }
        }
        // If no activity can handle the intent, the method returns without launching, and no
        // result comes back for requestCode.
        if (intent.resolveActivity(packageManager) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.toOutputUri(targetUri));
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
