package com.renvivel.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

    /** How a picture is shrunk before it is sent: its longest side at most maxSide pixels, JPEG at quality. */
    public enum CompressSetting {
        FeedbackSnapshot(1280, 80);

        public final int maxSide;
        public final int quality;

        CompressSetting(int maxSide, int quality) {
            this.maxSide = maxSide;
            this.quality = quality;
        }
    }

    /**
     * Writes the picture at uri, shrunk as the setting says, to a new JPEG in the cache folder and
     * returns its path; null when the picture can't be read or written.
     */
    @Nullable
    public static String compressToTempFile(@NonNull Context context, @NonNull Uri uri, @NonNull CompressSetting setting) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException | SecurityException e) {
            return null;
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= setting.maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, setting.maxSide / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        String path = createTempFilePath(context, "jpg");
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, setting.quality, out);
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
        return path;
    }

    /** A frame of the video at uri (a content uri) as a thumbnail; null when none can be made. */
    @Nullable
    public static Bitmap getVideoThumbnail(@NonNull Context context, @Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            return context.getContentResolver().loadThumbnail(uri, new android.util.Size(512, 384), null);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
