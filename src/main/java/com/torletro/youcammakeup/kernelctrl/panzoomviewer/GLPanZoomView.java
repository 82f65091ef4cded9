package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;

/**
 * The editor's image view with touch: touch listeners (pan-zoom handlers, the watermark) see each
 * event first, in the order added; gesture listeners are told of flings and taps. It also keeps
 * the compare divider and the watermark's touch area.
 */
public class GLPanZoomView extends GLImageView {

    /** Sees each touch event; returns true to consume it. */
    public interface PanZoomTouchListener {
        boolean onTouch(GLPanZoomView view, MotionEvent event, GLImageView.TouchState state);
    }

    public interface GestureListener {
        void onFling(FlingGestureListener.Direction direction);

        void onSingleTap();
    }

    private final List<PanZoomTouchListener> panZoomListeners = new CopyOnWriteArrayList<>();
    private final List<GestureListener> gestureListeners = new CopyOnWriteArrayList<>();
    private final TouchState touchState = new TouchState();
    private final GestureDetector gestureDetector;
    private final RectF watermarkClickRect = new RectF();
    private float compareDividerPosition = -1f;

    public GLPanZoomView(Context context) {
        this(context, null);
    }

    public GLPanZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new FlingGestureListener.SimpleFlingListener() {
            @Override
            public void onFlingDirection(FlingGestureListener.Direction direction) {
                for (GestureListener l : gestureListeners) {
                    l.onFling(direction);
                }
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (GestureListener l : gestureListeners) {
                    l.onSingleTap();
                }
                return true;
            }
        });
    }

    public void addPanZoomListener(PanZoomTouchListener listener) {
        if (!panZoomListeners.contains(listener)) {
            panZoomListeners.add(listener);
        }
    }

    public void removePanZoomListener(PanZoomTouchListener listener) {
        panZoomListeners.remove(listener);
    }

    public void addGestureListener(GestureListener listener) {
        if (!gestureListeners.contains(listener)) {
            gestureListeners.add(listener);
        }
    }

    public void removeGestureListener(GestureListener listener) {
        gestureListeners.remove(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!getInfo().gestureConfig.enabled) {
            return false;
        }
        touchState.pointerCount = event.getPointerCount();
        touchState.lastX = event.getX();
        touchState.lastY = event.getY();
        touchState.scaling = event.getPointerCount() > 1;
        for (PanZoomTouchListener l : panZoomListeners) {
            if (l.onTouch(this, event, touchState)) {
                return true;
            }
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** The divider of the before/after compare, as a fraction of the width (-1: none). */
    public void setCompareDividerPosition(float position) {
        compareDividerPosition = position;
    }

    public float getCompareDividerPosition() {
        return compareDividerPosition;
    }

    /** The photo's faces and the selected one (SessionManager.getFaceListAndIndex). */
    public void setFaceListAndIndex(android.util.Pair<java.util.List<face.FaceData>, Integer> faces) {
        getInfo().setFaces(faces.first, faces.second);
    }

    public void requestRefresh() {
        requestRender();
    }

    /** Where the watermark is drawn, in view pixels; empty when there is none. */
    public RectF getWatermarkClickRect() {
        return new RectF(watermarkClickRect);
    }

    public void setWatermarkClickRect(RectF rect) {
        watermarkClickRect.set(rect);
    }
}
