/*
 * Routes each touch on a view to a gesture detector and a scale detector: single taps and long
 * presses go to the TapHandler with the view last touched, flings go to an optional fling
 * listener, and pinches go to the zoom view. onTouch stores the view before feeding the detectors,
 * because the tap callbacks read it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.pf.common.utility.Log;

import touch.TapHandler;

public class MotionEventDispatcher implements View.OnTouchListener {
    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;
    public View touchedView;

    public MotionEventDispatcher(Context context, final TapHandler tapHandler, final CameraZoomView zoomListener, final FlingGestureListener tryo) {

        gestureDetector = new GestureDetector(context, new FlingGestureListener.SimpleFlingListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.info("MotionEventDispatcher" , "onSingleTapConfirmed");
                return tapHandler.onSingleTap(touchedView, e);
            }

            @Override
            public void onLongPress(MotionEvent e) {

                tapHandler.onLongPress(touchedView, e);

            }

            @Override
            public void onFlingDirection(FlingGestureListener.Direction direction) {
                // The fling listener may be null, in which case flings are ignored.
                if (tryo != null) {
                    tryo.onFlingDirection(direction);
                }
            }
        });

        scaleDetector = new ScaleGestureDetector(context, zoomListener);

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        touchedView = view;

        gestureDetector.onTouchEvent(motionEvent);

        scaleDetector.onTouchEvent(motionEvent);

        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }
}
