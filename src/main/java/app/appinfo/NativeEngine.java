package app.appinfo;

import com.pf.common.utility.Log;

/**
 * The native (JNI) libraries behind the common utilities' native methods (the
 * bitmap encoder, pixel locking). This build ships no native libraries, so they are never loaded;
 * a native method called anyway fails with UnsatisfiedLinkError.
 */
public final class NativeEngine {

    private static final String TAG = "NativeEngine";

    private NativeEngine() {
    }

    public static boolean isLoaded() {
        return false;
    }

    /** Logs, once per calling class initialisation, that the native libraries are missing. */
    public static void checkLoaded() {
        if (!isLoaded()) {
            Log.warn(TAG, "native libraries are not available in this build");
        }
    }
}
