/*
 * Starts loading the native library "cliofxsdk" through NativeLibraryLoader with the application
 * context the first time it is called, logging success or failure.
 */
package app.common;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import com.pf.common.utility.Log;

import com.torletro.clrtc.NativeLibraryLoader;

public final class ClioLibraryLoader {
    public static boolean loaded = false;

    public static void loadClioLibrary() {
        if (!loaded) {
            // The flag is set before loading starts, so a failed load is not retried and later
            // calls return at once.
            loaded = true;
            NativeLibraryLoader.load(Globals.getAppContext(), "cliofxsdk", new NativeLibraryLoader.LoadCallback() {
                @Override
                public void onLoaded() {
                    Log.debug("LoadLibraryUtil", "Load clio done");
                }

                @Override
                public void onError(Throwable throwable) {
                    Log.errorThrowable("LoadLibraryUtil", "Load clio failed", throwable);
                }
            });
        }
    }
}
