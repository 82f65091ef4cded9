package uma;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import java.io.File;
import java.util.Locale;

/**
 * Removes the event files the older analytics (UMA) module left in the app's private folders: every
 * file or folder whose name starts with "uma", in the files and cache folders.
 */
public final class UmaFileCleaner {

    private UmaFileCleaner() {
    }

    public static void deleteOldFiles() {
        deleteUmaEntries(Globals.getAppContext().getFilesDir());
        deleteUmaEntries(Globals.getAppContext().getCacheDir());
    }

    private static void deleteUmaEntries(File folder) {
        final File[] entries = folder == null ? null : folder.listFiles();
        if (entries == null) {
            return;
        }
        for (File entry : entries) {
            if (entry.getName().toLowerCase(Locale.US).startsWith("uma")) {
                deleteRecursively(entry);
            }
        }
    }

    private static void deleteRecursively(File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
