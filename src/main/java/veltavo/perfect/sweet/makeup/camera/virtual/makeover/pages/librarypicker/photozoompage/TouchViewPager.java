/*
 * Wraps ViewPager so that swipes change pages only when the zoomable image on the current page
 * allows it. Both touch hooks compute the first pointer's offset from the last ACTION_DOWN through
 * trackTouchDelta. They pass the event to ViewPager when currentView reports pagerCanScroll, or
 * when the swipe moves away from the side the image reports through onLeftSide or onRightSide. The
 * intercept path also catches the pointer-index exceptions that ViewPager can throw.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.photozoompage;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.touchview.TouchImageView;

public class TouchViewPager extends ViewPager {

    /**
     * Set by code outside this class; while it is null, neither hook lets the pager take any
     * touch.
     */
    public TouchImageView currentView;
    /**
     * Set and cleared by PhotoZoomFragment so it can stop the playing video.
     */
    public VideoView currentVideoView;
    /**
     * Updated on every ACTION_DOWN and used as the origin of the deltas.
     */
    public PointF lastDownPoint;

    // Offset of the first pointer from the last ACTION_DOWN point, on ACTION_UP or ACTION_MOVE
    public final float[] trackTouchDelta(MotionEvent ev) {

            final int action = ev.getAction();
            // Masking removes the pointer index bits, so the switch sees only the action type.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    lastDownPoint = new PointF(ev.getX(0), ev.getY(0));
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:

                    PointF point = new PointF(ev.getX(0), ev.getY(0));
                    // For example, a down at (100, 50) and a move to (60, 55) give {-40, 5}; a
                    // negative x means the finger moved left.
                    float[] difference = new float[] {point.x - lastDownPoint.x, point.y - lastDownPoint.y};
                    return difference;
            }
        // ACTION_DOWN and every action other than up and move, such as cancel, return null.
        return null;
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // The super call may throw IllegalArgumentException (pointerIndex out of range).

        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            // ViewPager always sees the release here, even when the checks below return false.
            try {
                super.onInterceptTouchEvent (ev);
            } catch (Throwable t) {
                Log.e ("TouchViewPager", "MotionEvent.ACTION_UP IllegalArgumentException: pointerIndex out of range", t);
            }
        }

        if(currentView == null) {
            return false;
        }
        final float[] difference = trackTouchDelta(ev);

        // If the image allows paging, ViewPager decides on every event type.
        if(currentView.pagerCanScroll()) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Throwable t) {
                Log.e ("TouchViewPager", "mCurrentView.pagerCanScroll IllegalArgumentException: pointerIndex out of range", t);
            }
            return false;
        }


        // When onRightSide is set, only leftward movement is handed to the pager.
        if(difference != null && currentView.onRightSide && difference[0] < 0) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Throwable t) {
                Log.e ("TouchViewPager", "mCurrentView.onRightSide && difference[0] < 0 IllegalArgumentException: pointerIndex out of range", t);
            }
        }
        // When onLeftSide is set, only rightward movement is handed to the pager.
        if(difference != null && currentView.onLeftSide && difference[0] > 0) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Throwable t) {
                Log.e ("TouchViewPager", "mCurrentView.onLeftSide && difference[0] > 0 IllegalArgumentException: pointerIndex out of range", t);
            }
        }

        // Events without a delta, such as ACTION_DOWN, still reach ViewPager when either side flag
        // is set, so it can record the start of a possible drag.
        if (difference == null && (currentView.onLeftSide || currentView.onRightSide)) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Throwable t) {
                Log.e ("TouchViewPager", "mCurrentView.onLeftSide || mCurrentView.onRightSide IllegalArgumentException: pointerIndex out of range", t);
            }
        }
        return false;
    }

    public TouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
     public boolean onTouchEvent(MotionEvent ev) {
        // Same rules as onInterceptTouchEvent, but without catching exceptions; the release again
        // always reaches ViewPager first.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onTouchEvent (ev);
        }

        // Returning false here leaves the event to other views while no image page is registered.
        if(currentView == null) {
            return false;
        }
        final float[] difference = trackTouchDelta(ev);
        if(currentView.pagerCanScroll()) {
            return super.onTouchEvent(ev);
        }


        if (difference != null && currentView.onRightSide && difference[0] < 0) {
            return super.onTouchEvent(ev);
        }
        if (difference != null && currentView.onLeftSide && difference[0] > 0) {
            return super.onTouchEvent(ev);
        }
        if (difference == null && (currentView.onLeftSide || currentView.onRightSide)) {
            return super.onTouchEvent(ev);
        }

        return false;
    }
}
