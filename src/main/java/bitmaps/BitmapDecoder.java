package bitmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a bitmap from a file path or a content/file/android.resource URI, with the options
 * given. Failures to open or decode give null; an OutOfMemoryError reaches the caller.
 */
public final class BitmapDecoder {

    /** Full-color (ARGB_8888), unscaled. */
    public static final BitmapFactory.Options defaultOptions = new BitmapFactory.Options();

    static {
        defaultOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        defaultOptions.inScaled = false;
    }

    private BitmapDecoder() {
    }

    @Nullable
    public static Bitmap decode(Context context, String path, @Nullable BitmapFactory.Options options) {
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme) && uri.getPath() != null) {
            return BitmapFactory.decodeFile(scheme == null ? path : uri.getPath(), options);
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null ? BitmapFactory.decodeStream(in, null, options) : null;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
