/*
 * Describes one bundled model asset and makes sure a copy exists in app storage before its path is
 * used. resolvePath maps the file name to the model/ asset folder and to files/venus_model_6/.
 * When that target is missing, it deletes earlier model directories and other files of the same
 * family, then copies the asset, retrying on ZipException. Each nested subclass fixes the prefix
 * and suffix of one model family, which only the stale-file filter reads.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.core;

import android.content.Context;

import com.pf.common.utility.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.zip.ZipException;

import app.appinfo.PfCommons;
import app.cpu.AssetUtils2;
import checks.Preconditions2;
import app.util.FileUtils2;

public class ModelFile {

    /**
     * prefix and suffix identify a model family when deleting stale files; fileName is the exact
     * name that is copied and kept.
     */
    public final String prefix;
    public final String suffix;
    public final String fileName;

    public ModelFile(String prefix, String suffix, String fileName) {
        this.prefix = prefix;
        this.suffix = suffix;
        this.fileName = fileName;
    }

    /**
     * @param from /assets sub path
     * @param to must be full path
     */
    public static void copyModelAsset(Context context, String from, File to) throws IOException {
        // A target without a parent gives null here, which the check rejects before any directory
        // or copy work.
        final File parentFile = to.getParentFile();
        Preconditions2.checkNotNull(parentFile);

        // mkdirs runs only when the directory is missing, and failing to create it ends in
        // IOException.
        if (!parentFile.isDirectory() && !parentFile.mkdirs()) {
            throw new IOException("Could not create directory at " + parentFile.getAbsolutePath());
        }

        // Retry a few times on ZipException before a final attempt
        for (int i = 0; i < 5; ++i) {
            try {
                AssetUtils2.copyAsset(context, from, to);
                return;
            } catch (ZipException e) {
                // continue looping
            }
        }
        AssetUtils2.copyAsset(context, from, to);
    }

    public static void deleteFiltered(File searchRoot, FilenameFilter filter) {
        // listFiles returns null when searchRoot is not a readable directory, in which case
        // nothing is deleted.
        File[] filters = searchRoot.listFiles(filter);
        if (filters != null) {
            deleteFiles(filters);
        }
    }

    public static void deleteFiles(File... files) {
        for (File file : files) {
            Log.debug("VenusModel", "deleteFile=" + file.getAbsolutePath());
            // A failed delete is logged only if the file still exists, so a file already gone
            // counts as deleted.
            if (!file.delete() && file.exists()) {
                Log.warn("VenusModel", "Delete file failed. file=" + file.getAbsolutePath());
            }
        }
    }

    public static String getPrefix(ModelFile current) {
        return current.prefix;
    }

    public static String getSuffix(ModelFile current) {
        return current.suffix;
    }

    public static String getFileName(ModelFile current) {
        return current.fileName;
    }

    public static void deleteStaleModels(Context context, ModelFile current) {
        File searchRoot = new File(getVenusModel6Dir(context));

        deleteFiltered(searchRoot, new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Deletes files of the same family that carry another name. With prefix
                // skin_map_net_, suffix .bin and current file skin_map_net_2.bin, the file
                // skin_map_net_1.bin is removed and skin_map_net_2.bin stays.
                return name.startsWith(getPrefix(current))
                        && name.endsWith(getSuffix(current))
                        && !name.equals(getFileName(current));
            }
        });
    }

    public static String getVenusModel6Dir(Context context) {
        return getFilesSubPath(context,"venus_model_6/");
    }

    public static String getFilesSubPath(Context context, String subDir) {
        // Callers pass a trailing slash so that file names can be appended directly, as
        // ensureModelFile does.
        return context.getFilesDir().getAbsolutePath() + "/" + subDir;
    }

    public static String ensureModelFile(ModelFile modelFile) {
        Context context = PfCommons.getAppContext();
        final String fromModelSubPath = "model/" + modelFile.fileName;
        final String toModelPath = getVenusModel6Dir(context) + modelFile.fileName;
        final File toModelFile = new File(toModelPath);

        // Only the file's presence is tested, with no content check. Cleanup and copy run just
        // when it is absent.
        if (!toModelFile.exists()) {
            clearOldModels(context, modelFile);

            try {
                copyModelAsset(context, fromModelSubPath, toModelFile);
            } catch (IOException e) {
                // Turns the checked IOException into an unchecked one that names the file.
                throw new RuntimeException("Cannot copy model. fileName=" + modelFile.fileName, e);
            }
        }

        return toModelPath;
    }

    public static void clearOldModels(Context context, ModelFile modelFile) {
        // Removes the whole legacy directories venus_model/ and venus_model_2 to venus_model_5.
        // The current venus_model_6 directory is pruned file by file instead.
        FileUtils2.delete(new File(getFilesSubPath(context,"venus_model/")));
        for (int i = 2; i < 6; i++) {
            FileUtils2.delete(new File(getFilesSubPath(context,"venus_model_" + i)));
        }
        deleteStaleModels(context, modelFile);
    }

    /**
     * May block on file copying the first time a file is needed; the BaseVenusPhoto callers assert
     * a worker thread before calling it.
     */
    public String resolvePath() {
        return ensureModelFile(this);
    }

    public static final class DavinciModelFile extends ModelFile {

        public DavinciModelFile(String fileName) {
            super("YMK_Davinci_", ".tflite", fileName);
        }
    }

    public static final class VenusRegressorFile extends ModelFile {

        public VenusRegressorFile(String fileName) {
            super("YMK_Venus_", "_android_tflite.regressor", fileName);
        }
    }

    public static final class SkinMapNetFile extends ModelFile {
        public SkinMapNetFile(String fileName) {
            super("skin_map_net_", ".bin", fileName);
        }
    }

    public static final class SegInitNetFile extends ModelFile {
        public SegInitNetFile(String fileName) {
            super("seg_init_net_", "_android.tflite", fileName);
        }
    }

    public static final class SinetFile extends ModelFile {
        public SinetFile(String fileName) {
            super("sinet", ".tflite", fileName);
        }
    }

    public static final class SkinWrinkleNetFile extends ModelFile {

        public SkinWrinkleNetFile(String fileName) {
            super("skin_wrinkle_net_", ".bin", fileName);
        }
    }

    public static final class SkinRednessNetFile extends ModelFile {

        public SkinRednessNetFile(String fileName) {
            super("skin_redness_net_", ".bin", fileName);
        }
    }

    public static final class SkinAgeSpotNetFile extends ModelFile {

        public SkinAgeSpotNetFile(String fileName) {
            super("skin_age_spot_net_", ".bin", fileName);
        }
    }

    public static final class SkinWrinkleRemovalNetFile extends ModelFile {

        public SkinWrinkleRemovalNetFile(String fileName) {
            super("skin_wrinkle_removal_net_", ".bin", fileName);
        }
    }

    public static final class SkinPoreNetFile extends ModelFile {

        public SkinPoreNetFile(String fileName) {
            super("skin_pore_net_", ".bin", fileName);
        }
    }
}
