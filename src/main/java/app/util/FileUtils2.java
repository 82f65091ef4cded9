package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * File and folder operations. Deleting never throws: it reports whether the file or folder is
 * gone afterwards. Copying and reading throw IOException.
 */
public final class FileUtils2 {

    private static final String TAG = "FileUtils2";

    private FileUtils2() {
    }

    // --- deleting ---

    /** Deletes a file, or a folder with everything in it; true when nothing is left at the path. */
    public static boolean delete(@Nullable File file) {
        if (file == null) return true;
        FileUtils.deleteQuietly(file);
        final boolean gone = !file.exists();
        if (!gone) Log.warn(TAG, "could not delete " + file);
        return gone;
    }

    public static boolean deleteRecursively(@Nullable File file) {
        return delete(file);
    }

    public static boolean deleteRecursive(@Nullable File file) {
        return delete(file);
    }

    public static boolean deleteFolder(@Nullable File file) {
        return delete(file);
    }

    public static boolean deleteDirectory(@Nullable File file) {
        return delete(file);
    }

    public static boolean deleteFile(@Nullable File file) {
        return delete(file);
    }

    public static boolean deleteQuietly(@Nullable File file) {
        return delete(file);
    }

    /** Deletes each of the files or folders; true when all are gone. */
    public static boolean deleteFiles(@Nullable File... files) {
        boolean all = true;
        if (files != null) {
            for (File f : files) {
                all &= delete(f);
            }
        }
        return all;
    }

    /** Empties a folder, keeping the folder itself; true when it is empty afterwards. */
    public static boolean cleanFolder(@Nullable File folder) {
        if (folder == null || !folder.isDirectory()) return true;
        final File[] children = folder.listFiles();
        boolean all = true;
        if (children != null) {
            for (File child : children) {
                all &= delete(child);
            }
        }
        return all;
    }

    public static void cleanDirectory(@Nullable File folder) {
        if (!cleanFolder(folder)) throw new java.io.UncheckedIOException(new IOException("could not empty " + folder));
    }

    /** Deletes the folder and makes it again, empty; true when it exists afterwards. */
    public static boolean resetFolder(File folder) {
        delete(folder);
        return folder.mkdirs() || folder.isDirectory();
    }

    // --- copying and moving ---

    public static void copyFile(File src, File dst) throws IOException {
        FileUtils.copyFile(src, dst);
    }

    /** Copies a file to a file, or a folder with its contents to a folder. */
    public static void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            FileUtils.copyDirectory(src, dst);
        } else {
            FileUtils.copyFile(src, dst);
        }
    }

    public static void copyRecursively(File src, File dst) throws IOException {
        copy(src, dst);
    }

    /** Moves a folder to dst, replacing what was there. */
    public static void moveDirectory(File src, File dst) throws IOException {
        delete(dst);
        FileUtils.moveDirectory(src, dst);
    }

    public static List<String> readLines(File file) {
        try {
            return FileUtils.readLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    // --- names ---

    public static String getName(File file) {
        return file.getName();
    }

    /** The file name without its folder and extension: "/a/b/photo.jpg" gives "photo". */
    public static String getBaseNameFromPath(String path) {
        return FilenameUtils.getBaseName(path);
    }

    public static String getBaseName(File file) {
        return FilenameUtils.getBaseName(file.getName());
    }

    /** The extension without the dot, "" when there is none. */
    public static String getExtension(File file) {
        return FilenameUtils.getExtension(file.getName());
    }

    /** The file path behind a file:// or media content:// uri, or null when it has none. */
    @Nullable
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (RuntimeException e) {
            Log.warnThrowable(TAG, "getPath " + uri, e);
        }
        return null;
    }

    // --- sizes, in bytes ---

    /** The bytes taken by a file, or by a folder and everything in it. */
    public static long sizeOf(@Nullable File file) {
        if (file == null || !file.exists()) return 0L;
        return file.isDirectory() ? FileUtils.sizeOfDirectory(file) : file.length();
    }

    public static long getDirectorySize(@Nullable File folder) {
        return sizeOf(folder);
    }

    /** Free bytes on the app's internal storage. */
    public static long getRemainingSpace() {
        return getInternalAvailableBytes();
    }

    public static long getInternalAvailableBytes() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static long getInternalTotalBytes() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getExternalAvailableBytes() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    public static long getExternalTotalBytes() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }

    /** The shared ("SD") storage; on current devices the same volume as external storage. */
    public static long getSdAvailableBytes() {
        return getExternalAvailableBytes();
    }

    public static long getSdTotalBytes() {
        return getExternalTotalBytes();
    }
}
