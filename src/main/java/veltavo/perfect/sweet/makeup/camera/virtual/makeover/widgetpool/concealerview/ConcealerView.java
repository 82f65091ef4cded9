/*
 * Draws one concealer bitmap over an image viewer, tinted to a single flat color, at a position
 * and size taken from an ImageTransform. Callers set the bitmap and transform through setters that
 * call ThreadChecks.checkMainThread and invalidate, so onDraw runs again. onDraw draws nothing
 * until both values are present and the bitmap is not recycled. The shared Paint carries the
 * current LightingColorFilter, which initPaint reapplies whenever the filter is replaced.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.concealerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import image.transform.ImageTransform;

import com.pf.common.utility.Log;

import app.threading.ThreadChecks;

public class ConcealerView extends View {

    public ConcealerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ConcealerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * These are reused on every frame so onDraw allocates nothing, and drawRect and matrixValues
     * are overwritten on each draw.
     */
    public final RectF drawRect = new RectF();
    public final Paint paint = new Paint();
    public final float[] matrixValues = new float[9];

    public Bitmap concealerBitmap;
    public ImageTransform viewerInfo;
    /**
     * Multiplying by black zeroes the red, green and blue channels, and the added color then fills
     * them, so every pixel takes this yellow but keeps its own alpha and the bitmap appears as a
     * flat-colored shape.
     */
    public LightingColorFilter colorFilter = new LightingColorFilter(Color.BLACK, Color.rgb(253, 218, 29));

    public void reset() {
        ThreadChecks.checkMainThread();
        if (concealerBitmap != null) {
            // The view owns the bitmap once it is set, and reset recycles it, so a caller must not
            // draw or reuse that bitmap afterwards.
            concealerBitmap.recycle();
            concealerBitmap = null;
        }
        viewerInfo = null;
        invalidate();
    }

    public final void initPaint() {
        paint.setColorFilter(colorFilter);
        paint.setFilterBitmap(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewerInfo == null) {
            Log.error("onDraw", "viewer info is null");
            return;
        }

        if (concealerBitmap == null || concealerBitmap.isRecycled()) {
            Log.error("onDraw", "concealerBitmap is null");
            return;
        }

        // Moving the origin to the view center makes the drawRect coordinates center-relative;
        // e.g. MSCALE_X 2, MTRANS_X -50 and offsetX 100 give left -100 and right 100, a 200-pixel
        // span centered on the view.
        canvas.translate(getWidth() / 2.0f, getHeight() / 2.0f);
        viewerInfo.matrix.getValues(matrixValues);

        // Translation and size are both scaled by the matrix's x scale, relative to the view center
        final float translateX = matrixValues[Matrix.MTRANS_X] * matrixValues[Matrix.MSCALE_X];
        final float translateY = matrixValues[Matrix.MTRANS_Y] * matrixValues[Matrix.MSCALE_X];
        final float width = viewerInfo.offsetX * matrixValues[Matrix.MSCALE_X];
        final float height = viewerInfo.offsetY * matrixValues[Matrix.MSCALE_X];

        drawRect.left = translateX;
        drawRect.top = translateY;
        drawRect.right = translateX + width;
        drawRect.bottom = translateY + height;

        canvas.drawBitmap(concealerBitmap, null, drawRect, paint);

    }

    public void setColorFilter(LightingColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        initPaint();
    }

    public void setConcealerBitmap(@NonNull Bitmap concealerBitmap) {
        ThreadChecks.checkMainThread();
        this.concealerBitmap = concealerBitmap;
        invalidate();
    }

    public void setViewerInfo(ImageTransform viewerInfo) {
        ThreadChecks.checkMainThread();
        this.viewerInfo = viewerInfo;
        invalidate();
    }
}
