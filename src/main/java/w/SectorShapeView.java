/*
 * Draws a pie-shaped sector that grows clockwise from twelve o'clock, filled with a bitmap
 * stretched to the view's size. setBitmap installs a shader on the paint, onSizeChanged rescales
 * it to the new size, and setPercentage sets the sweep.
 */
package w;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.pf.common.utility.Bitmaps;

public class SectorShapeView extends View
{
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG
            | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
    public final RectF sectorRect = new RectF();
    public float percentage;
    public Shader shader;
    @Nullable
    public Bitmap bitmap;

    public SectorShapeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SectorShapeView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public final void updateShaderMatrix(int width, int height)
    {
        // Skipped without a valid bitmap. FILL scales each axis separately, so a 100x50 bitmap on
        // a 200x200 view is scaled 2x wide and 4x tall.
        if (bitmap != null)
        {
            Matrix matrix = new Matrix();

            RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF dest = new RectF(0, 0, width, height);
            matrix.setRectToRect(src, dest, Matrix.ScaleToFit.FILL);

            shader.setLocalMatrix(matrix);
        }
    }

    @CallSuper
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        updateShaderMatrix(w, h);
    }

    @CallSuper
    @Override
    public void onDraw(Canvas canvas)
    {
        sectorRect.set(0, 0, getWidth(), getHeight());
        // The sweep is percentage times 360 degrees, starting at -90 (straight up); 0.25 covers
        // twelve to three o'clock. useCenter is true, which closes the arc into a wedge.
        canvas.drawArc(sectorRect, -90f, percentage * 360f, true, paint);
    }

    public final void setBitmap(@Nullable Bitmap bitmap)
    {
        // An invalid bitmap is stored as null, which stops updateShaderMatrix from touching the
        // shader.
        this.bitmap = Bitmaps.isValid(bitmap) ? bitmap : null;

        shader = Bitmaps.isValid(bitmap) ? new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) : new Shader();
        paint.setShader(shader);
        updateShaderMatrix(getWidth(), getHeight());

        invalidate();
    }

    public final void setPercentage(@FloatRange float percentage)
    {
        // Values below the current one are ignored, except 0 and 1, which are always accepted. At
        // 0.5, a value of 0.3 is dropped, while 0 resets the sector.
        if (percentage != 1f && percentage != 0f && percentage < this.percentage)
        {
            return;
        }
        this.percentage = percentage;
        invalidate();
    }
}
