/*
 * Copies the occluder model from assets into a versioned directory in app storage when missing and
 * returns that directory path.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.core;

import android.content.Context;

import app.appinfo.PfCommons;
import app.util.FileUtils2;

import java.io.File;

public class Object3dModelLoader {
    /**
     * Raising this moves the copy into a new object_3d_ directory and lets clearObject3dDirs
     * delete the older ones.
     */
    private static final int VERSION = 1;

    public static String ensureObject3dModel() {
        Context context = PfCommons.getAppContext();
        String filesSubPath = resolveFilePath(context,"object_3d_" + VERSION + '/');
        final File dataObb = new File(filesSubPath + "/mean_face_occluder.obb");

        if (!dataObb.exists()) {
            clearObject3dDirs(context);

            try {
                ModelFile.copyModelAsset(context, "object_3d/mean_face_occluder.obb", dataObb);
            } catch (Throwable e) {
                throw new RuntimeException("Cannot copy object 3d.", e);
            }
        }

        return filesSubPath;
    }

    public static void clearObject3dDirs(Context appCtx) {
        // Runs from 1 to VERSION inclusive, so the current directory is removed too before the
        // copy recreates it.
        for (int i = 1; i <= VERSION; i++) {
            FileUtils2.delete(new File(resolveFilePath(appCtx, "object_3d_" + i)));
        }
    }

    public static String resolveFilePath(Context context, String subPath) {
        return ModelFile.getFilesSubPath(context, subPath);
    }
}
