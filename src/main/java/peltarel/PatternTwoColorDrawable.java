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

/**
 * The swatch of a hair dye pattern SKU set: two colour bitmaps side by side in an oval, the first
 * on the left, the second on the right, meeting in a soft seam (TwoColorDrawable stacks them).
 */
public final class PatternTwoColorDrawable extends BlankDrawable {
    public final Bitmap leftBitmap;
    public final Bitmap rightBitmap;
    public final Paint fillPaint = BitmapUtils.defaultPaint();
    public final Paint gradientPaint = BitmapUtils.defaultPaint();
    public final RectF bounds = new RectF();
    public final Shader leftShader;
    public final Shader rightShader;
    /** Along the width, the right bitmap fades in between 45% and 55%. */
    public static final float[] GRADIENT_STOPS = new float[]{0.45f, 0.55f};
    public static final int[] GRADIENT_COLORS = new int[]{Color.TRANSPARENT, Color.WHITE};

    public PatternTwoColorDrawable(final Bitmap left, final Bitmap right) {
        leftBitmap = left;
        rightBitmap = right;
        leftShader = new BitmapShader(leftBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        rightShader = new BitmapShader(rightBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        fillPaint.setShader(leftShader);
    }

    /** Draws the swatch into a new bitmap, of the intrinsic size or else the right bitmap's. */
    public Bitmap toBitmap() {
        final Bitmap bitmap = (getIntrinsicWidth() > 0 && getIntrinsicHeight() > 0)
                ? Bitmap.createBitmap(getIntrinsicWidth(), getIntrinsicHeight(), Bitmap.Config.ARGB_8888)
                : Bitmap.createBitmap(rightBitmap.getWidth(), rightBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        draw(canvas);
        return bitmap;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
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
        matrix.setRectToRect(new RectF(0, 0, leftBitmap.getWidth(), leftBitmap.getHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.FILL);
        leftShader.setLocalMatrix(matrix);

        matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, rightBitmap.getWidth(), rightBitmap.getHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.FILL);
        rightShader.setLocalMatrix(matrix);
        // DST_IN keeps the right bitmap only where the horizontal gradient is opaque.
        LinearGradient gradientShader = new LinearGradient(0, 0, width, 0, GRADIENT_COLORS, GRADIENT_STOPS, Shader.TileMode.CLAMP);
        gradientPaint.setShader(new ComposeShader(rightShader, gradientShader, PorterDuff.Mode.DST_IN));
    }
}
