package com.renvivel.utility;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.UUID;

/**
 * Image file helpers.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * A new, not yet existing file path in the app's cache folder; extension (without the dot) is
     * added when given.
     */
    @NonNull
    public static String createTempFilePath(@NonNull Context context, @Nullable String extension) {
        File folder = new File(context.getCacheDir(), "temp");
        folder.mkdirs();
        String name = UUID.randomUUID().toString();
        if (extension != null && !extension.isEmpty()) {
            name += "." + extension;
        }
        return new File(folder, name).getAbsolutePath();
    }
}
