/*
 * Paints two bitmaps into one oval: the base bitmap as it is, then the pigment bitmap on top
 * through a diagonal alpha mask. Both bitmap shaders are fitted to the bounds and the mask is
 * built in onBoundsChange, so every size change rebuilds them, while draw only fills the oval
 * twice.
 */
package drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The swatch of a two-colour pigment hair dye: the base colour fills the oval and the pigment
 * colour spreads over it along the diagonal, from none at the top left corner (20%) to full at
 * the bottom right (80%).
 */
public final class PigmentDrawable extends Drawable {
    /**
     * Positions along the top-left to bottom-right line; CLAMP holds the end colours beyond them.
     */
    private static final float[] STOPS = new float[]{0.2f, 0.8f};
    /**
     * Only the alpha of these colours matters, since SRC_IN keeps the pigment's colour wherever
     * the mask is opaque.
     */
    private static final int[] COLORS = new int[]{Color.TRANSPARENT, Color.WHITE};

    private final Bitmap baseBitmap;
    private final Bitmap pigmentBitmap;
    private final BitmapShader baseShader;
    private final BitmapShader pigmentShader;
    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint pigmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF oval = new RectF();

    public PigmentDrawable(@NonNull Bitmap base, @NonNull Bitmap pigment) {
        baseBitmap = base;
        pigmentBitmap = pigment;
        baseShader = new BitmapShader(base, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        pigmentShader = new BitmapShader(pigment, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The pigment paint gets its composed shader only once bounds are known.
        basePaint.setShader(baseShader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        baseShader.setLocalMatrix(fill(baseBitmap, bounds));
        pigmentShader.setLocalMatrix(fill(pigmentBitmap, bounds));
        // A LinearGradient's endpoints are fixed when it is made, so the mask is rebuilt for new
        // bounds.
        LinearGradient mask = new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.bottom,
                COLORS, STOPS, Shader.TileMode.CLAMP);
        // SRC_IN scales the pigment by the mask's alpha: halfway along the diagonal, midway
        // between 0.2 and 0.8, the pigment shows at half its alpha.
        pigmentPaint.setShader(new ComposeShader(mask, pigmentShader, PorterDuff.Mode.SRC_IN));
    }

    private static Matrix fill(Bitmap bitmap, Rect bounds) {
        Matrix matrix = new Matrix();
        // FILL stretches without keeping the aspect ratio: a 10x10 bitmap in 100x50 bounds is
        // scaled 10 across and 5 down, then moved to the bounds' corner.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(bounds), Matrix.ScaleToFit.FILL);
        return matrix;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        oval.set(getBounds());
        canvas.drawOval(oval, basePaint);
        // The base oval goes first so the masked pigment blends over it.
        canvas.drawOval(oval, pigmentPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        basePaint.setAlpha(alpha);
        pigmentPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        basePaint.setColorFilter(colorFilter);
        pigmentPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
