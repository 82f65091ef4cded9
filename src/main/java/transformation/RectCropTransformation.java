/*
 * Glide transformation that cuts a fixed number of pixels off each edge, whatever output size is
 * requested. The constructor copies the caller's Rect, so later changes to that Rect do not reach
 * this crop. equals, hashCode and the disk cache key all come from the insets, so each set of
 * insets is cached apart.
 */
package transformation;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Trims the given number of pixels off each edge of the image (PfImageView's bc_crop_* insets).
 * Insets that would leave nothing keep the image as it is.
 */
public class RectCropTransformation extends BitmapTransformation {
    private static final String ID = "transformation.RectCropTransformation";

    private final Rect insets;

    public RectCropTransformation(@NonNull Rect insets) {
        this.insets = new Rect(insets);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Example: a 500-pixel-wide image with left 20 and right 30 keeps 450 pixels, starting at
        // x = 20.
        int width = toTransform.getWidth() - insets.left - insets.right;
        int height = toTransform.getHeight() - insets.top - insets.bottom;
        // Insets as large as the image on either axis (left + right ≥ width) give nothing to keep,
        // so the bitmap is returned uncropped.
        if (width <= 0 || height <= 0) {
            return toTransform;
        }
        return Bitmap.createBitmap(toTransform, insets.left, insets.top, width, height);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RectCropTransformation && ((RectCropTransformation) o).insets.equals(insets);
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + insets.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // flattenToString writes all four insets, so two crops share a cached file only when every
        // inset matches.
        messageDigest.update((ID + insets.flattenToString()).getBytes(Charset.forName("UTF-8")));
    }
}
