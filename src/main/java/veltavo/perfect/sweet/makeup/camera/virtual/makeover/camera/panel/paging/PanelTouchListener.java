/*
 * Tells taps from long presses on effect rows. ACTION_DOWN posts a LongPressRunnable after
 * holdDelay. An ACTION_UP before that delay cancels it and sends a click to the panel. Cancel or
 * movement outside the view plus touch slop also cancels it. The last event and position are kept
 * for the runnable to read.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class PanelTouchListener implements EffectAdapter.TouchListener {
    /**
     * Latest event of any kind, read by LongPressRunnable for coordinates and times.
     */
    public MotionEvent lastEvent;
    /**
     * Wall-clock time of the last ACTION_DOWN, compared with the ACTION_UP time.
     */
    public long downTime;
    public final EffectsPanel panel;
    /**
     * 250 ms: the long-press delay and the tap cut-off.
     */
    public long holdDelay;
    /**
     * Position of the latest touched row; -1 until the first event.
     */
    public int pressedPosition;
    public final Runnable longPressRunnable;

    public PanelTouchListener(EffectsPanel panel) {
        this.panel = panel;
        holdDelay = 250L;
        pressedPosition = -1;
        longPressRunnable = new LongPressRunnable(this);
    }

    /**
     * Every event overwrites lastEvent and pressedPosition. An UP at 180 ms cancels the runnable
     * and clicks. An UP at 300 ms does neither, so the long press has already run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e, int position) {
        lastEvent = e;
        pressedPosition = position;
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downTime = System.currentTimeMillis();
            v.postDelayed(longPressRunnable, holdDelay);
            return true;
        }
        if (e.getAction() == MotionEvent.ACTION_UP) {
            // A release after the delay is a long press and sends no click.
            if (System.currentTimeMillis() - downTime < holdDelay) {
                v.removeCallbacks(longPressRunnable);
                EffectsPanel.accessOnItemClicked(panel, position, panel.adapter.getItem(position));
            }
        } else if (e.getAction() == MotionEvent.ACTION_CANCEL
                || !isInside(v, e.getX(), e.getY(), ViewConfiguration.get(v.getContext()).getScaledTouchSlop())) {
            v.removeCallbacks(longPressRunnable);
        }
        return false;
    }

    /**
     * Checks whether the coordinate lies inside the view's bounds widened by the given slop.
     *
     * @param view    the view
     * @param x       coordinate
     * @param y       coordinate
     * @param inRange slop for over flow tap
     * @return true if the tap inside the view boundary, otherwise, return false
     */
    public final boolean isInside(View view, float x, float y, float inRange) {
        // The bounds are the view's size, since x and y are relative to it. With width 100 and
        // slop 8, x from -8 up to but not including 108 counts as inside.
        float min = -inRange;
        return x >= min && y >= min && x < view.getRight() - view.getLeft() + inRange
                && y < view.getBottom() - view.getTop() + inRange;
    }

    public static int accessPressedPosition(PanelTouchListener touchListener) {
        return touchListener.pressedPosition;
    }

    public static MotionEvent accessLastEvent(PanelTouchListener touchListener) {
        return touchListener.lastEvent;
    }
}
