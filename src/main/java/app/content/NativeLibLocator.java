package app.content;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import dalvik.system.PathClassLoader;

import java.io.File;

public class NativeLibLocator {

    /**
     * Finds the directory of the app's native libraries from where the "perfect" library resolves.
     * The cast requires the context class loader to be a PathClassLoader.
     */
    public static String getNativeLibDir() {
        ClassLoader loader = Globals.getContext().getClassLoader();
        PathClassLoader pathLoader = (PathClassLoader) loader;
        String libraryPath = pathLoader.findLibrary("perfect");
        File libDir = new File(libraryPath);
        return libDir.getParent();
    }

}
