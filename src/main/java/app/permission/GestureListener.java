package app.permission;

/** Hears the user's answer to a permission request (PermissionHelper2.requestPermission). */
public interface GestureListener {
    void onGranted();

    void onDenied();
}
