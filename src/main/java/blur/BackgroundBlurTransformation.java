/*
 * Produces a shrunken, blurred copy of a bitmap: it scales the bitmap by scale, then runs one
 * horizontal and one vertical box-blur pass over its pixel array. The result keeps the scaled size
 * rather than outWidth and outHeight. Glide reuses a result only for the same scale and radius
 * pair, because equals, hashCode and the disk cache key all include both.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A blurred background: the picture scaled down by scale (0.1 keeps a tenth of each side) and
 * box-blurred with the radius (in pixels of the scaled picture).
 */
public class BackgroundBlurTransformation extends BitmapTransformation {
    private final float scale;
    private final int radius;

    public BackgroundBlurTransformation(@NonNull Context context, float scale, int radius) {
        this.scale = scale;
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Math.max keeps each side at least one pixel: a 1000x40 image at scale 0.01 becomes 10x1
        // rather than 10x0.
        final int width = Math.max(1, Math.round(toTransform.getWidth() * scale));
        final int height = Math.max(1, Math.round(toTransform.getHeight() * scale));
        // The copy is mutable and 32-bit ARGB, which setPixels and boxBlur's packed-channel
        // arithmetic rely on.
        final Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        final int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // A window wider than the longest line already covers the whole line, so the radius is
        // capped there.
        final int r = Math.min(radius, Math.max(width, height));
        // Rows and then columns over the same array give a separable blur over a (2r+1)-square
        // window.
        boxBlur(pixels, width, height, r, true);
        boxBlur(pixels, width, height, r, false);
        small.setPixels(pixels, 0, width, 0, 0, width, height);
        return small;
    }

    /** One pass of a box blur along rows (horizontal) or columns. */
    private static void boxBlur(int[] pixels, int width, int height, int r, boolean horizontal) {
        final int lines = horizontal ? height : width;
        final int length = horizontal ? width : height;
        // Each line is copied out first so its averages read the values from before this pass, not
        // ones already written.
        final int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                // The window is clamped at the line ends, so edge pixels average fewer samples:
                // with r=2, pixel 0 averages pixels 0 to 2 (n=3).
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    final int c = line[k];
                    a += c >>> 24;
                    red += (c >> 16) & 0xFF;
                    green += (c >> 8) & 0xFF;
                    blue += c & 0xFF;
                    n++;
                }
                pixels[horizontal ? l * width + i : i * width + l] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | (blue / n);
            }
        }
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(("blur.BackgroundBlurTransformation" + scale + ":" + radius).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BackgroundBlurTransformation
                && ((BackgroundBlurTransformation) o).scale == scale && ((BackgroundBlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(scale) * 31 + radius;
    }
}
