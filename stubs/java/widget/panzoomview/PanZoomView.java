// Stand-in for the pan-zoom widget library (widget.panzoomview, geometry) that ManualAdjustDialog is built on and that is not here: own code, written from its callers.
package widget.panzoomview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;

import com.torletro.youperfect.kernelctrl.TordeDex;

/**
 * A BaseImageView the user zooms with two fingers and moves with one. The touch handler sees each
 * touch first, in the photo's pixels; what it leaves unhandled pans and zooms. The bird view shows
 * the marker the handler moves.
 */
public class PanZoomView extends BaseImageView {

    /** Sees the view's touches first, in the photo's pixels; true keeps a touch from the pan and zoom. */
    public interface TouchHandler {
        boolean onTouch(View view, MotionEvent event, ViewInfo ctx);
    }

    /** How far past the fitted size the photo zooms. */
    private static final float MAX_ZOOM = 4f;

    @Nullable
    private TouchHandler touchHandler;
    @Nullable
    private TordeDex tordeDex;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector panDetector;
    /** The touch handler took the current gesture's down. */
    private boolean handlerGesture;

    public PanZoomView(Context context) {
        this(context, null);
    }

    public PanZoomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, viewInfo.scale * detector.getScaleFactor()));
                float factor = scale / viewInfo.scale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                keepInside();
                return true;
            }
        });
    }

    public void applySetting(ViewSetting setting) {
        setOverlay(setting.overlay);
        touchHandler = setting.touchHandler;
    }

    public void setTordeDex(@Nullable TordeDex tordeDex) {
        this.tordeDex = tordeDex;
    }

    /** Moves the photo so that its point (x, y) is at the view's centre, as far as the photo reaches. */
    public void centerOn(int x, int y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        matrix.postTranslate(getWidth() / 2f - point[0], getHeight() / 2f - point[1]);
        keepInside();
    }

    /** Shows the marker's icon in the bird view at the photo point (x, y). */
    public void moveMarkerTo(int x, int y, Bitmap icon) {
        if (tordeDex != null) {
            float[] point = {x, y};
            matrix.mapPoints(point);
            tordeDex.show(TordeDex.TordeDexMode.manualAdjust, (int) point[0], (int) point[1], icon);
        }
    }

    /**
     * The handler sees a gesture's later events only when it took the gesture's down (as a view
     * that leaves the down gets no more of the gesture); the others pan and zoom.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handlerGesture = touchHandler != null && bitmap != null;
        }
        if (handlerGesture) {
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            MotionEvent imageEvent = MotionEvent.obtain(event);
            imageEvent.transform(inverse);
            boolean handled = touchHandler.onTouch(this, imageEvent, viewInfo);
            imageEvent.recycle();
            if (action == MotionEvent.ACTION_DOWN) {
                handlerGesture = handled;
            }
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && tordeDex != null) {
                tordeDex.hide();
            }
            if (handled) {
                return true;
            }
        }
        boolean scaled = scaleDetector.onTouchEvent(event);
        return panDetector.onTouchEvent(event) || scaled || super.onTouchEvent(event);
    }

    /** The photo covers the view where it is larger, and is centred where it is smaller. */
    private void keepInside() {
        RectF shown = new RectF(0, 0, viewInfo.width, viewInfo.height);
        matrix.mapRect(shown);
        float dx = shown.width() <= getWidth() ? getWidth() / 2f - shown.centerX()
                : shown.left > 0 ? -shown.left : shown.right < getWidth() ? getWidth() - shown.right : 0;
        float dy = shown.height() <= getHeight() ? getHeight() / 2f - shown.centerY()
                : shown.top > 0 ? -shown.top : shown.bottom < getHeight() ? getHeight() - shown.bottom : 0;
        matrix.postTranslate(dx, dy);
        updateViewInfo();
    }
}
