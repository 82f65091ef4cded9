package app.permission;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;

import app.futures.FutureCallbacks;
import permissions.PermissionRequest;

/**
 * A runtime permission the app asks for, by its Android name. request() asks the user through
 * PermissionRequest and tells the listener the answer.
 */
public enum Permission {
    CAMERA("android.permission.CAMERA"),
    RECORD_AUDIO("android.permission.RECORD_AUDIO"),
    READ_EXTERNAL_STORAGE("android.permission.READ_EXTERNAL_STORAGE"),
    WRITE_EXTERNAL_STORAGE("android.permission.WRITE_EXTERNAL_STORAGE"),
    ACCESS_FINE_LOCATION("android.permission.ACCESS_FINE_LOCATION"),
    ACCESS_COARSE_LOCATION("android.permission.ACCESS_COARSE_LOCATION"),
    READ_PHONE_STATE("android.permission.READ_PHONE_STATE"),
    INTERNET("android.permission.INTERNET");

    private final String permissionName;

    Permission(String permissionName) {
        this.permissionName = permissionName;
    }

    public String getPermissionName() {
        return permissionName;
    }

    /** Asks for this permission; the listener hears granted, or denied (also when the request fails). */
    public void request(@NonNull Activity activity, @NonNull final GestureListener listener) {
        FutureCallbacks.addCallback(PermissionRequest.with(activity)
                .permissions(ImmutableList.of(permissionName))
                .build()
                .request(), new FutureCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean granted) {
                if (Boolean.TRUE.equals(granted)) {
                    listener.onGranted();
                } else {
                    listener.onDenied();
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                listener.onDenied();
            }
        });
    }
}
