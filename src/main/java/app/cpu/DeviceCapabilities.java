package app.cpu;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import java.io.File;

import app.appinfo.PfCommons;

/**
 * What the device's Android version allows (scoped storage, thumbnails from a content uri) and
 * where the app's files are (the SharedPreferences directory, listed by the developer pages).
 */
public final class DeviceCapabilities {
    private DeviceCapabilities() {
    }

    /** Android 10 and later: other apps' files are reached through MediaStore only. */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Android 10 and later: ContentResolver.loadThumbnail takes a content uri. */
    public static boolean supportsUriThumbnail() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** The app's shared_prefs directory; null when there is none yet. */
    @Nullable
    public static File getPreferencesDir() {
        Context context = PfCommons.getAppContext();
        if (context == null || context.getApplicationInfo() == null || context.getApplicationInfo().dataDir == null) {
            return null;
        }
        File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        return dir.isDirectory() ? dir : null;
    }

    /** The preference files (name.xml) in the shared_prefs directory; null without the directory. */
    @Nullable
    public static File[] listPreferenceFiles() {
        File dir = getPreferencesDir();
        return dir == null ? null : dir.listFiles((d, name) -> name.endsWith(".xml"));
    }
}
