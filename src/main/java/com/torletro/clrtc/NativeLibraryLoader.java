package com.torletro.clrtc;

import android.content.Context;

import com.pf.common.dfm.PfDFMManager;

public final class NativeLibraryLoader {

    public static boolean loaded = false;

    /**
     * Repeat calls return at once after the first success. If a system load throws
     * UnsatisfiedLinkError, loaded stays false and the next call retries.
     */
    public static synchronized boolean loadNativeLibraries(Context context) {
        if (NativeLibraryLoader.loaded) {
            return true;
        }

        try {
            // Both paths load the same three libraries in the same order, c++_shared first.
            PfDFMManager.getInstance().loadLibrary(context, "c++_shared");
            PfDFMManager.getInstance().loadLibrary(context, "jingle_peerconnection_so");
            PfDFMManager.getInstance().loadLibrary(context, "DO");
        } catch (Throwable tr) {
            // Fall back to the system loader
            System.loadLibrary("c++_shared");
            System.loadLibrary("jingle_peerconnection_so");
            System.loadLibrary("DO");
        }
        NativeLibraryLoader.loaded = true;

        return true;
    }

    /** Told whether a library named to load came in. */
    public interface LoadCallback {
        void onLoaded();

        void onError(Throwable throwable);
    }

    /**
     * Loads one library, through the feature module manager and else the system loader, and tells
     * the callback how it went.
     */
    public static void load(Context context, String name, LoadCallback callback) {
        try {
            try {
                PfDFMManager.getInstance().loadLibrary(context, name);
            } catch (Throwable tr) {
                System.loadLibrary(name);
            }
        } catch (Throwable tr) {
            callback.onError(tr);
            return;
        }
        callback.onLoaded();
    }
}
