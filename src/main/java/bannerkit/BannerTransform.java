/*
 * Scales a banner bitmap to the output width and keeps its top rows, dropping whatever falls below
 * the output height. When the scaled image would be shorter than the output, it falls back to
 * Glide's center crop instead. The transformation has no settings, so every instance is equal and
 * shares one hash and one disk cache key.
 */
package bannerkit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Fits a banner image to the view's width and keeps its top part (banners carry their message at
 * the top); an image too short for that is center-cropped instead.
 */
public class BannerTransform extends BitmapTransformation {
    private static final String ID = "bannerkit.BannerTransform";
    private static final byte[] ID_BYTES = ID.getBytes(StandardCharsets.UTF_8);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        final float scale = outWidth / (float) toTransform.getWidth();
        // Example: a 1080x1920 image into 540x300 gives scale 0.5 and a scaled height of 960, so
        // its top 300 rows are kept. A 1000x400 image gives a scaled height of 200 and is
        // center-cropped.
        if (toTransform.getHeight() * scale < outHeight) {
            return TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        }
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(outWidth, outHeight, config);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The matrix scales from the origin, so the image is pinned top-left and rows past
        // outHeight fall outside the result.
        new Canvas(result).drawBitmap(toTransform, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BannerTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
