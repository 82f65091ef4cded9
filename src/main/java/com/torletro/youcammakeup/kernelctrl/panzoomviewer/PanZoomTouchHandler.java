/*
 * Abstract touch listener that decides whether a pan-zoom view keeps consuming a touch stream.
 * Each ACTION_DOWN reads whether gestures are enabled from the view's gesture config, and every
 * event goes to a GestureDetector whose callbacks are this class. A second finger, a long press or
 * a single tap ends consumption. After that, a synthetic cancel is fed to the detector along with
 * each later event.
 */
package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.view.GestureDetector;
import android.view.MotionEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;

public abstract class PanZoomTouchHandler extends FlingGestureListener.FlingGestureAdapter implements GLPanZoomView.PanZoomTouchListener {
    /**
     * Built with the Globals context and with this object as its listener, so the callbacks below
     * change the same flags that onTouch returns.
     */
    public final GestureDetector gestureDetector = new GestureDetector(Globals.getInstance(), this);
    public boolean isTouching;
    public boolean gestureEnabled;

    @Override
    public boolean onTouch(GLPanZoomView view, MotionEvent motionEvent, GLImageView.TouchState state) {
        switch (motionEvent.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Both flags are refreshed only when the first finger goes down; a second pointer
            // stops consumption for the rest of the stream.
            isTouching = gestureEnabled = view.getInfo().gestureConfig.enabled;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            isTouching = false;
            break;
        }
        gestureDetector.onTouchEvent(motionEvent);
        // The cancel copy drops the detector's pending tap and long-press tracking for this
        // stream.
        if (!isTouching) {
            sendCancelEvent(motionEvent);
        }
        return isTouching;
    }

    public final void sendCancelEvent(MotionEvent motionEvent) {
        MotionEvent cancel = MotionEvent.obtain(motionEvent);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        gestureDetector.onTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return gestureEnabled;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press or a single tap ends consumption, so the remaining events of the stream are
        // returned unconsumed.
        isTouching = false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        isTouching = false;
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return gestureEnabled;
    }
}
