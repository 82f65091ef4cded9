package bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.AssetUtils;

/**
 * Decodes the bitmaps of makeup masks, textures and stickers from a path: an asset
 * ("assets://...") or a file. Any failure is logged by AssetUtils and gives null.
 */
public final class BitmapLoader {

    /** Full-colour decoding, the options used when a caller gives none. */
    public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    public static final BitmapFactory.Options DEFAULT_OPTIONS = decodeOptions;

    static {
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    private BitmapLoader() {
    }

    @Nullable
    /** A paint for drawing bitmaps and lines: anti-aliased, with bitmap filtering. */
    public static android.graphics.Paint defaultPaint() {
        return new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG | android.graphics.Paint.FILTER_BITMAP_FLAG);
    }

    public static Bitmap load(@NonNull Context context, @Nullable String path) {
        return load(context, path, decodeOptions);
    }

    @Nullable
    public static Bitmap load(@NonNull Context context, @Nullable String path, @Nullable BitmapFactory.Options options) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        return AssetUtils.decodeBitmapWithOptions(context.getAssets(), path, options);
    }

    @Nullable
    public static Bitmap loadBitmap(@NonNull Context context, @Nullable String path, @Nullable BitmapFactory.Options options) {
        return load(context, path, options);
    }

    @Nullable
    public static Bitmap loadWithConfig(@NonNull Context context, @Nullable String path, @Nullable BitmapFactory.Options options) {
        return load(context, path, options);
    }

    @Nullable
    public static Bitmap decodeFile(@NonNull Context context, @Nullable String path, @Nullable BitmapFactory.Options options) {
        return load(context, path, options);
    }
}
