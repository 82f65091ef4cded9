/*
 * Glide transformation that cuts a sub-rectangle out of the image by fractions of its size and
 * ignores the requested output size. The constructor copies the caller's RectF, so changing that
 * RectF later does not change this crop. equals, hashCode and the disk cache key are all built
 * from the ID and the fractions, so Glide caches each set of fractions separately.
 */
package transformation;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Trims a fraction of the image off each edge (PfImageView's bc_crop_proportion_*: 0.1 on the
 * left drops the left tenth). Fractions that would leave nothing keep the image as it is.
 */
public class ProportionCropTransformation extends BitmapTransformation {
    private static final String ID = "transformation.ProportionCropTransformation";

    private final RectF proportions;

    public ProportionCropTransformation(@NonNull RectF proportions) {
        this.proportions = new RectF(proportions);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Example on a 1000-pixel-wide image with left 0.1 and right 0.2: left is 100 and width is
        // 1000 - 100 - 200 = 700, so pixels 100 to 799 are kept.
        int left = Math.round(toTransform.getWidth() * proportions.left);
        int top = Math.round(toTransform.getHeight() * proportions.top);
        int width = toTransform.getWidth() - left - Math.round(toTransform.getWidth() * proportions.right);
        int height = toTransform.getHeight() - top - Math.round(toTransform.getHeight() * proportions.bottom);
        // Fractions that add up to 1 or more on one axis (for example left 0.6 and right 0.5) give
        // a width of 0 or less, so the untouched bitmap is returned.
        if (width <= 0 || height <= 0) {
            return toTransform;
        }
        return Bitmap.createBitmap(toTransform, left, top, width, height);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProportionCropTransformation && ((ProportionCropTransformation) o).proportions.equals(proportions);
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + proportions.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The short string holds all four fractions, so changing any one of them gives a different
        // key.
        messageDigest.update((ID + proportions.toShortString()).getBytes(Charset.forName("UTF-8")));
    }
}
