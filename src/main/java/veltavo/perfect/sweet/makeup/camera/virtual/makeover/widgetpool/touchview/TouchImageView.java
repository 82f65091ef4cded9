/*
 * Tracks the image's zoom and pan in one Matrix and shows the image through it. Pinch steps from
 * the ScaleGestureDetector and one-finger drags both change that matrix, and fixTranslation then
 * pulls the image back into place and updates the edge flags. After that, applyMatrix shows the
 * result and passes it to the sync listener. The field scale holds the zoom as a multiple of the
 * fitted size that baseScale gives, and fitImage resets it on every new drawable or new size.
 * syncView and syncMatrix copy state in from another view without calling the listener.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that zooms with a pinch (1x to 4x) and pans while zoomed; the image is fitted
 * and centred at 1x. It tells a pager when it may take a drag (pagerCanScroll, onLeftSide,
 * onRightSide), and a sync listener gets every change of view and matrix so a second image can
 * follow (before/after compare).
 */
public class TouchImageView extends AppCompatImageView {

    public interface TouchSyncListener {
        void onSyncView(TouchImageView view);

        void onSyncMatrix(Matrix matrix);
    }

    /**
     * Scale limits are multiples of the fitted size, not of the drawable's pixels, so 2 means
     * twice the fitted size.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch array that getValues fills, shared by syncMatrix and fixTranslation.
     */
    private final float[] values = new float[9];
    /**
     * The last pointer position; each MOVE pans by the distance from it.
     */
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    /**
     * The current zoom relative to the fit. onScale keeps it between 1 and 4, and syncMatrix
     * derives it from a copied matrix.
     */
    private float scale = 1f;
    private TouchSyncListener syncListener;
    private boolean touchReleased = true;
    /** The image's left edge shows (nothing more to pan to the right). */
    public boolean onLeftSide = true;
    /** The image's right edge shows. */
    public boolean onRightSide = true;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The wanted zoom is clamped and the factor is then recomputed from it. For
                // example, at scale 3.5 a gesture factor of 1.5 wants 5.25, which is clamped to 4,
                // so the factor becomes 4 / 3.5 ≈ 1.14 and the matrix grows by exactly what scale
                // records.
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                factor = newScale / scale;
                scale = newScale;
                // Scaling about the focus keeps the point between the fingers where it is.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Zooming out can open a gap at an edge; fixTranslation closes it before the
                // matrix is shown.
                fixTranslation();
                applyMatrix();
                return true;
            }
        });
    }

    /** The pager may page when the image is not zoomed in. */
    public boolean pagerCanScroll() {
        return scale <= MIN_SCALE;
    }

    public void setTouchLSyncListener(TouchSyncListener listener) {
        this.syncListener = listener;
    }

    public void setTouchReleased(boolean released) {
        this.touchReleased = released;
    }

    public boolean isTouchReleased() {
        return touchReleased;
    }

    /** Takes the zoom and pan of another view. */
    public void syncView(TouchImageView other) {
        // Uses setImageMatrix and not applyMatrix, so copying does not call the listener.
        scale = other.scale;
        onLeftSide = other.onLeftSide;
        onRightSide = other.onRightSide;
        matrix.set(other.matrix);
        setImageMatrix(matrix);
    }

    public void syncMatrix(Matrix other) {
        matrix.set(other);
        other.getValues(values);
        // Zoom is the x scale divided by the fit scale. With a fit of 0.5 and MSCALE_X of 1.0 it
        // is 2. It is floored at 1, and the edge flags are left as they were.
        scale = Math.max(MIN_SCALE, values[Matrix.MSCALE_X] / baseScale());
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor can set a drawable before this class's field initialisers
        // run, so matrix may still be null here.
        if (matrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size refits the image, so any zoom and pan are lost.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is current when MOVE is checked.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && scale > MIN_SCALE) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    fixTranslation();
                    applyMatrix();
                }
                // Updated even when not panning, so a drag after a pinch or at 1x starts from the
                // finger's current spot and does not jump.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the anchor moves to the other finger: index 1 if pointer 0
                // lifted, else index 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(remaining), event.getY(remaining));
                break;
            default:
                break;
        }
        // Always consumes the event so the rest of the gesture keeps arriving.
        return true;
    }

    private float baseScale() {
        Drawable d = getDrawable();
        // Falls back to 1 when there is no drawable or when either size is zero (before layout),
        // which avoids dividing by zero.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        // Takes the smaller ratio so the whole image fits. For a 1000x500 view and a 2000x2000
        // image the ratios are 0.5 and 0.25, so 0.25 is used and the image is 500x500.
        return Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
    }

    private void fitImage() {
        Drawable d = getDrawable();
        matrix.reset();
        scale = 1f;
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float base = baseScale();
            matrix.postScale(base, base);
            // Centres the fitted image: in the example above the x offset is (1000 − 500) / 2 =
            // 250 and the y offset is 0.
            matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * base) / 2f, (getHeight() - d.getIntrinsicHeight() * base) / 2f);
        }
        onLeftSide = true;
        onRightSide = true;
        setImageMatrix(matrix);
    }

    /** Keeps the image over the view: no gap at an edge while it is larger than the view. */
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        matrix.getValues(values);
        // The image's size on screen, in view pixels.
        float w = d.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float h = d.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        float dx = clampOffset(values[Matrix.MTRANS_X], getWidth(), w);
        float dy = clampOffset(values[Matrix.MTRANS_Y], getHeight(), h);
        matrix.postTranslate(dx, dy);
        matrix.getValues(values);
        // The 1px slack absorbs float rounding. An image no wider than the view counts as showing
        // both edges.
        onLeftSide = values[Matrix.MTRANS_X] >= -1f || w <= getWidth();
        onRightSide = values[Matrix.MTRANS_X] + w <= getWidth() + 1f || w <= getWidth();
    }

    private static float clampOffset(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            // Content no larger than the view is centred. For view 1000, content 600 and trans 100
            // the result is 200 − 100 = 100, so trans becomes 200.
            return (viewSize - contentSize) / 2f - trans;
        }
        // A gap at the start side: shift back by trans so the edge meets the view's edge.
        if (trans > 0) {
            return -trans;
        }
        // A gap at the end side. For view 1000, content 1500 and trans −600 the right edge sits at
        // 900, so the shift is 1000 − 1500 + 600 = 100 and trans becomes −500.
        if (trans + contentSize < viewSize) {
            return viewSize - contentSize - trans;
        }
        return 0;
    }

    private void applyMatrix() {
        setImageMatrix(matrix);
        if (syncListener != null) {
            // The listener gets the view first, then the matrix.
            syncListener.onSyncView(this);
            syncListener.onSyncMatrix(matrix);
        }
    }
}
