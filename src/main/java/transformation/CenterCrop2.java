package transformation;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Centre crop that first keeps only the central part of the image: scale 0.7 keeps the middle 70%
 * of the width and height (the product thumbnails zoom in on the product), then centre-crops that
 * part to the target size. A scale outside (0, 1] keeps the whole image.
 */
public class CenterCrop2 extends BitmapTransformation {
    private static final String ID = "transformation.CenterCrop2";

    private final double scale;

    public CenterCrop2(double scale) {
        this.scale = scale;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = toTransform;
        if (scale > 0 && scale < 1) {
            int width = Math.max(1, (int) Math.round(toTransform.getWidth() * scale));
            int height = Math.max(1, (int) Math.round(toTransform.getHeight() * scale));
            source = Bitmap.createBitmap(toTransform, (toTransform.getWidth() - width) / 2, (toTransform.getHeight() - height) / 2, width, height);
        }
        return TransformationUtils.centerCrop(pool, source, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CenterCrop2 && ((CenterCrop2) o).scale == scale;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + Double.valueOf(scale).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + scale).getBytes(Charset.forName("UTF-8")));
    }
}
