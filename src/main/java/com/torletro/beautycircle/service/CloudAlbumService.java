package com.torletro.beautycircle.service;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renvivel.model.Model;
import com.torletro.beautycircle.utility.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.appinfo.PfCommons;
import app.resources.AppPreferences;

/**
 * The cloud album: the signed-in user's photos backed up to the community server. Backup is
 * switched on in the settings (enabled, and automatic backup of new photos); uploads queue here
 * and stop when the user signs out or the cloud storage is full. The app's own working folders
 * (caches, temporary files) are never backed up.
 */
public final class CloudAlbumService {
    private static final String KEY_ENABLED = "CloudAlbumService-enabled";
    private static final String KEY_AUTO_BACKUP = "CloudAlbumService-autoBackup";
    private static final String KEY_STORAGE_FULL = "CloudAlbumService-storageFull";

    /** What an uploaded photo carries besides itself: its original, its look and their metadata. */
    public static class ExtraUploadDesc extends Model {
        @Nullable
        public String origPath;
        @Nullable
        public String lookPath;
        @Nullable
        public String metadata;
    }

    /** The album's state for the app: the folders whose photos it shows as local. */
    public static class AlbumServiceState {
        public final List<String> localPaths = new ArrayList<>();

        public List<String> getLocalPaths() {
            return localPaths;
        }

        public void setLocalPaths(List<String> paths) {
            List<String> copy = new ArrayList<>(paths);
            localPaths.clear();
            localPaths.addAll(copy);
        }
    }

    /** Uploads waiting to run, dropped by stop. */
    public static final List<Runnable> pendingUploads = new ArrayList<>();

    private CloudAlbumService() {
    }

    public static boolean isEnabled() {
        return AppPreferences.getInstance().getBoolean(KEY_ENABLED, false);
    }

    public static void setEnabled(boolean enabled) {
        AppPreferences.getInstance().edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /** The album can be used: someone is signed in. */
    public static boolean isAvailable() {
        return !TextUtils.isEmpty(AccountManager.getAccountToken());
    }

    /** Photos are backed up: the album is enabled and can be used. */
    public static boolean isBackupEnabled() {
        return isEnabled() && isAvailable();
    }

    public static boolean isAutoBackupOn() {
        return isBackupEnabled() && AppPreferences.getInstance().getBoolean(KEY_AUTO_BACKUP, false);
    }

    public static void setAutoBackup(boolean on) {
        AppPreferences.getInstance().edit().putBoolean(KEY_AUTO_BACKUP, on).apply();
    }

    public static boolean isStorageFull() {
        return AppPreferences.getInstance().getBoolean(KEY_STORAGE_FULL, false);
    }

    public static void setStorageFull(boolean full) {
        AppPreferences.getInstance().edit().putBoolean(KEY_STORAGE_FULL, full).apply();
    }

    /** A file under the app's own folders (cache, files) is not a photo of the user's. */
    public static boolean isExcludedPath(@Nullable String path) {
        if (path == null) {
            return true;
        }
        String cache = PfCommons.getAppContext().getCacheDir().getAbsolutePath();
        String files = PfCommons.getAppContext().getFilesDir().getAbsolutePath();
        return path.startsWith(cache) || path.startsWith(files);
    }

    /** Hidden and temporary files are not backed up. */
    public static boolean isExcludedName(@Nullable String name) {
        return name == null || name.startsWith(".") || name.endsWith(".tmp");
    }

    public static synchronized void queueUpload(Runnable upload) {
        if (isBackupEnabled() && !isStorageFull()) {
            pendingUploads.add(upload);
        }
    }

    /** Drops the uploads waiting, then runs onStopped (null: nothing). */
    public static void stop(@Nullable Runnable onStopped) {
        synchronized (CloudAlbumService.class) {
            pendingUploads.clear();
        }
        if (onStopped != null) {
            onStopped.run();
        }
    }

    /** Runs the task once the album is ready; it has nothing to wait for, so at once. */
    public static void runWhenReady(Runnable task) {
        task.run();
    }
}
