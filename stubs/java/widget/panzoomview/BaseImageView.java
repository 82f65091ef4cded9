// Stand-in for the pan-zoom widget library (widget.panzoomview, geometry) that ManualAdjustDialog is built on and that is not here: own code, written from its callers.
package widget.panzoomview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import geometry.ImagePoint;

/**
 * A view that shows one bitmap, fitted inside it and centred at first, then scaled and moved by
 * its matrix, with an overlay drawn over the photo in the photo's own pixels.
 */
public class BaseImageView extends View {

    /** The photo shown: its size in pixels and the scale from photo pixels to view pixels. */
    public static class ViewInfo {
        public int width;
        public int height;
        public float scale;
    }

    /**
     * A layer drawn over the photo. The canvas it gets is in the photo's pixels, clipped by the
     * overlay itself; invalidateSelf draws the view again.
     */
    public abstract static class OverlayDrawable extends Drawable {
        @Nullable
        private BaseImageView host;

        public abstract void drawOverlay(Canvas canvas, ViewInfo ctx);

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (host != null) {
                drawOverlay(canvas, host.viewInfo);
            }
        }

        /**
         * The photo point at fractions (fx, fy) of the photo's width and height; null when no
         * photo is shown, or when the point is off the photo and clamp is false (with clamp, it
         * is moved to the nearest edge).
         */
        @Nullable
        public ImagePoint toImagePoint(float fx, float fy, boolean clamp) {
            if (host == null || host.bitmap == null) {
                return null;
            }
            if (fx < 0 || fx > 1 || fy < 0 || fy > 1) {
                if (!clamp) {
                    return null;
                }
                fx = Math.max(0f, Math.min(1f, fx));
                fy = Math.max(0f, Math.min(1f, fy));
            }
            return new ImagePoint(fx * host.viewInfo.width, fy * host.viewInfo.height);
        }
    }

    protected final ViewInfo viewInfo = new ViewInfo();
    /** Photo pixels to view pixels. */
    protected final Matrix matrix = new Matrix();
    @Nullable
    protected Bitmap bitmap;
    @Nullable
    protected OverlayDrawable overlay;
    /** The scale that fits the whole photo inside the view. */
    protected float fitScale;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BaseImageView(Context context) {
        this(context, null);
    }

    public BaseImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the bitmap fitted inside the view. */
    public void setDrawingImage(@Nullable Bitmap bitmap) {
        this.bitmap = bitmap;
        viewInfo.width = bitmap == null ? 0 : bitmap.getWidth();
        viewInfo.height = bitmap == null ? 0 : bitmap.getHeight();
        fitImage();
    }

    public void setOverlay(@Nullable OverlayDrawable overlay) {
        if (this.overlay != null) {
            this.overlay.host = null;
            this.overlay.setCallback(null);
        }
        this.overlay = overlay;
        if (overlay != null) {
            overlay.host = this;
            overlay.setCallback(this);
        }
        invalidate();
    }

    public void invalidateView() {
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return who == overlay || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** The photo fitted inside the view and centred. */
    protected void fitImage() {
        if (viewInfo.width <= 0 || viewInfo.height <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        fitScale = Math.min((float) getWidth() / viewInfo.width, (float) getHeight() / viewInfo.height);
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - viewInfo.width * fitScale) / 2f, (getHeight() - viewInfo.height * fitScale) / 2f);
        updateViewInfo();
    }

    protected void updateViewInfo() {
        float[] values = new float[9];
        matrix.getValues(values);
        viewInfo.scale = values[Matrix.MSCALE_X];
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (overlay != null) {
            overlay.draw(canvas);
        }
        canvas.restore();
    }
}
