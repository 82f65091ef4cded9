package app.content;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import dalvik.system.PathClassLoader;

import java.io.File;

public class NativeLibLocator {

    /**
     * Finds the directory of the app's native libraries from where the "perfect" library resolves.
     * A context class loader that is not a PathClassLoader (a test host) gives the app's own folder.
     */
    public static String getNativeLibDir() {
        ClassLoader loader = Globals.getContext().getClassLoader();
        if (!(loader instanceof PathClassLoader)) {
            return Globals.getContext().getApplicationInfo().nativeLibraryDir;
        }
        PathClassLoader pathLoader = (PathClassLoader) loader;
        String libraryPath = pathLoader.findLibrary("perfect");
        File libDir = new File(libraryPath);
        return libDir.getParent();
    }

}
