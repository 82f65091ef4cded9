package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

/**
 * The live camera's pinch zoom: it takes the scale gestures of the preview (MotionEventDispatcher)
 * and sets the zoom of the open camera, and draws a thin bar for the zoom level while zoomed in.
 */
public class CameraZoomView extends View implements ScaleGestureDetector.OnScaleGestureListener {
    @Nullable
    public Camera camera;
    public int maxZoom;
    public int zoomLevel;
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CameraZoomView(Context context) {
        this(context, null);
    }

    public CameraZoomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.WHITE);
        barPaint.setStrokeWidth(4.0F);
    }

    /**
     * The camera to zoom (null when it is released); the level restarts from the camera's own.
     */
    public void setCamera(@Nullable Camera camera) {
        this.camera = camera;
        maxZoom = 0;
        zoomLevel = 0;
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.isZoomSupported()) {
                    maxZoom = parameters.getMaxZoom();
                    zoomLevel = parameters.getZoom();
                }
            } catch (RuntimeException e) {
                Log.warnThrowable("CameraZoomView", "setCamera", e);
            }
        }
        invalidate();
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Clamped to the camera's range; without a camera that zooms nothing changes.
     */
    public void setZoomLevel(int level) {
        if (camera == null || maxZoom <= 0) {
            return;
        }
        int clamped = Math.max(0, Math.min(maxZoom, level));
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setZoom(clamped);
            camera.setParameters(parameters);
            zoomLevel = clamped;
        } catch (RuntimeException e) {
            Log.warnThrowable("CameraZoomView", "setZoomLevel", e);
        }
        invalidate();
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return camera != null && maxZoom > 0;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // A full spread of the fingers (scale factor 2) walks the whole zoom range.
        int target = Math.round(zoomLevel + (detector.getScaleFactor() - 1.0F) * maxZoom);
        if (target == zoomLevel) {
            // Not handled, so the detector keeps accumulating the scale factor.
            return false;
        }
        setZoomLevel(target);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maxZoom > 0 && zoomLevel > 0) {
            float y = getHeight() - barPaint.getStrokeWidth();
            canvas.drawLine(0.0F, y, getWidth() * zoomLevel / (float) maxZoom, y, barPaint);
        }
    }
}
