/*
 * Draws two bitmaps stretched into one oval. The upper bitmap fills the whole oval; the lower one
 * is drawn over it through a vertical gradient mask, so it shows only toward the bottom.
 * onBoundsChange, reached through setBounds, must run before draw: it scales both shaders to the
 * bounds and gives gradientPaint its shader. With bounds 0 to 100 high, the lower bitmap is hidden
 * above y 45, fully shown below y 55, and blended in between.
 */
package peltarel;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import f00.BlankDrawable;

import app.util.BitmapUtils;

public final class TwoColorDrawable extends BlankDrawable {
    public final Bitmap upperBitmap;
    public final Bitmap lowerBitmap;
    /**
     * fillPaint always draws the upper shader. gradientPaint has no shader until the first
     * onBoundsChange.
     */
    public final Paint fillPaint = BitmapUtils.defaultPaint();
    public final Paint gradientPaint = BitmapUtils.defaultPaint();
    public final RectF bounds = new RectF();
    public final Shader upperShader;
    public final Shader lowerShader;
    /**
     * Stops as fractions of the bounds' height: transparent up to 45%, white from 55%.
     */
    public static final float[] GRADIENT_STOPS = new float[]{0.45f, 0.55f};
    public static final int[] GRADIENT_COLORS = new int[]{Color.TRANSPARENT, Color.WHITE};

    public TwoColorDrawable(final Bitmap upper, final Bitmap lower) {
        upperBitmap = upper;
        lowerBitmap = lower;
        // CLAMP repeats edge pixels, but the FILL matrices from onBoundsChange make each bitmap
        // cover the bounds exactly.
        upperShader = new BitmapShader(upperBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        lowerShader = new BitmapShader(lowerBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        fillPaint.setShader(upperShader);
    }

    public Bitmap toBitmap() {
        // Uses the intrinsic size only when both dimensions are positive; otherwise the output
        // takes the lower bitmap's size.
        final Bitmap bitmap = (getIntrinsicWidth() > 0 && getIntrinsicHeight() > 0)
                ? Bitmap.createBitmap(getIntrinsicWidth(), getIntrinsicHeight(), Bitmap.Config.ARGB_8888)
                : Bitmap.createBitmap(lowerBitmap.getWidth(), lowerBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // Changing the bounds calls onBoundsChange, which rescales the shaders to the new canvas
        // size before drawing.
        setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        draw(canvas);
        return bitmap;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        // Reuses one RectF so no rectangle is allocated on each draw.
        bounds.set(getBounds());
        canvas.drawOval(bounds, fillPaint);
        canvas.drawOval(bounds, gradientPaint);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int width = bounds.width();
        int height = bounds.height();
        Matrix matrix = new Matrix();
        // FILL scales each axis on its own, so aspect ratio is not kept. For example, a 200×100
        // bitmap in 50×50 bounds is scaled by 0.25 across and 0.5 down.
        matrix.setRectToRect(new RectF(0, 0, upperBitmap.getWidth(), upperBitmap.getHeight())
                , new RectF(bounds)
                , Matrix.ScaleToFit.FILL);
        upperShader.setLocalMatrix(matrix);

        matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, lowerBitmap.getWidth(), lowerBitmap.getHeight())
                , new RectF(bounds)
                , Matrix.ScaleToFit.FILL);
        lowerShader.setLocalMatrix(matrix);
        // Rebuilt on every bounds change because the gradient runs in pixels from top to bottom of the bounds.
        // DST_IN keeps the lower bitmap only where the gradient is opaque.
        LinearGradient gradientShader = new LinearGradient(0, bounds.top, 0, bounds.bottom, GRADIENT_COLORS, GRADIENT_STOPS, Shader.TileMode.CLAMP);
        gradientPaint.setShader(new ComposeShader(lowerShader, gradientShader, PorterDuff.Mode.DST_IN));
    }

    public Bitmap getLowerBitmap() {
        return lowerBitmap;
    }

    public Bitmap getUpperBitmap() {
        return upperBitmap;
    }
}
