package com.pf.common.glide;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.pf.common.utility.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Image cache helpers: a local file can stand for a remote image URL, so a record whose upload
 * has not come back yet still shows its picture.
 */
public final class GlideUtils {
    private static final String TAG = "GlideUtils";
    private static final String FILE_CACHE_FOLDER = "glide_file_cache";

    private GlideUtils() {
    }

    /** Keeps a copy of the file at path as the cached image of url. */
    public static void cacheFile(@NonNull Context context, @NonNull String url, @NonNull String path) {
        File target = fileOf(context, url);
        try {
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.copy(new File(path), target);
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "cacheFile " + url, t);
        }
    }

    /** The cached image of url, or null when none is kept. */
    @Nullable
    public static File getCachedFile(@NonNull Context context, @NonNull String url) {
        File file = fileOf(context, url);
        return file.exists() ? file : null;
    }

    /** Starts loading url into Glide's caches without showing it. */
    public static void preloadImage(@NonNull Context context, @Nullable String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        Glide.with(context).load(url).preload();
    }

    private static File fileOf(Context context, String url) {
        String name = Hashing.sha256().hashString(url, StandardCharsets.UTF_8).toString();
        return new File(new File(context.getCacheDir(), FILE_CACHE_FOLDER), name);
    }
}
