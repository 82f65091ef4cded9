package app.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide transformation that draws the image at scale times the target size, centred, leaving a
 * transparent margin around it (0.75 leaves an eighth of the target free on each side).
 */
public class ScaleTransformation extends BitmapTransformation {

    private static final String ID = "app.transform.ScaleTransformation";

    private final double scale;

    public ScaleTransformation(double scale) {
        this.scale = scale;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        result.eraseColor(0);
        // Fit the image inside the scaled box, keeping its aspect ratio.
        float fit = Math.min((float) outWidth / toTransform.getWidth(), (float) outHeight / toTransform.getHeight());
        float factor = (float) (fit * scale);
        Matrix matrix = new Matrix();
        matrix.setScale(factor, factor);
        matrix.postTranslate((outWidth - toTransform.getWidth() * factor) / 2f,
                (outHeight - toTransform.getHeight() * factor) / 2f);
        new Canvas(result).drawBitmap(toTransform, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ScaleTransformation && ((ScaleTransformation) other).scale == scale;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + Double.valueOf(scale).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        messageDigest.update(ByteBuffer.allocate(8).putDouble(scale).array());
    }
}
