package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * - Touch listener for Look panel.
 * - Handle touch event for addition / remove to favorites.
 */
public class PanelTouchListener implements ItemBinding.TouchListener
{
    /**
     * Long press handler.
     */
    private final Runnable longPressRunnable;
    /**
     * Parent panel.
     */
    final LookEffectPanel panel;
    /**
     * Gesture detector.
     */
    private GestureDetector gestureDetector;
    /**
     * Last touch event.
     */
    private MotionEvent lastEvent;
    /**
     * Delay before a press counts as a long press.
     */
    private long longPressDelay;

    /**
     * Time when current press event happens.
     */
    private long downTime;
    /**
     * Position pending to operation (look application / remove from favorites.)
     */
    private int pendingPosition;

    /**
     * Constructor.
     *
     * @param panel Parent panel.
     */
    PanelTouchListener(LookEffectPanel panel)
    {
        // While the panel is not ready or is busy, a press held for longPressDelay runs
        // LookApplyRunnable, and a shorter press is a normal item click.
        this.panel = panel;

        gestureDetector = new GestureDetector(panel.getActivity(), new TapGestureListener(this));
        // Long-press threshold in milliseconds. It is compared against System.currentTimeMillis
        // differences.
        longPressDelay = 250;

        // -1 means no position is pending. LookApplyRunnable ignores it.
        pendingPosition = -1;
        longPressRunnable = new LookApplyRunnable(this);
    }

    @Override
    public boolean onItemTouch(View v, MotionEvent event, int position)
    {
        // In this state the gesture detector consumes everything. lastEvent and pendingPosition
        // are not updated, so they keep the values from the last non-ready touch.
        if (panel.panelState.isReady() && !panel.panelState.isBusy())
        {
            gestureDetector.onTouchEvent(event);
            return true;
        }

        // Recorded for every event so the delayed runnable sees the latest coordinates and
        // position.
        lastEvent = MotionEvent.obtain(event);
        pendingPosition = position;

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            downTime = System.currentTimeMillis();
            v.postDelayed(longPressRunnable, longPressDelay);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            long currentTime = System.currentTimeMillis();
            // Released before the delay: cancel the long press and treat it as a click. A later
            // release gets no click, because the long press has already run.
            if (currentTime - downTime < longPressDelay)
            {
                v.removeCallbacks(longPressRunnable);
                panel.onItemClick(v, position);
            }
        }
        else
        {
            // A cancel event cancels the long press, and any other action cancels it once the
            // pointer leaves the view bounds widened by the touch slop.
            if (event.getAction() == MotionEvent.ACTION_CANCEL
                    || !isWithinBounds(v, event.getX(), event.getY(), ViewConfiguration.get(v.getContext()).getScaledTouchSlop()))
            {
                v.removeCallbacks(longPressRunnable);
            }
        }

        // Returns false so the view's own handling still gets the event.
        return false;
    }

    /**
     * x and y are view-local. Example: width 100 and slop 8 accept x from -8 up to but not
     * including 108.
     */
    private boolean isWithinBounds(View view, float x, float y, float touchSlop)
    {
        return (x >= -touchSlop && y >= -touchSlop &&
                x < (view.getRight() - view.getLeft()) + touchSlop &&
                y < (view.getBottom() - view.getTop()) + touchSlop);
    }

    MotionEvent getLastEvent()
    {
        return lastEvent;
    }

    int getPendingPosition()
    {
        return pendingPosition;
    }
}
