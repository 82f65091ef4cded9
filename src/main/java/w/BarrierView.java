/*
 * Turns touches on a plain View into callbacks that say whether the touch falls on a barrier area.
 * Barrier areas are fixed screen rectangles in barrierRects plus the current on-screen bounds of
 * views in barrierViews. Every constructor installs one internal touch listener. It rebuilds these
 * areas at each ACTION_DOWN, hit-tests each event's raw coordinates against them, and forwards the
 * event and the result to the OnBarrierTouchListener. setOnTouchListener is blocked so that
 * listener cannot be replaced.
 */
package w;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import app.util.Iterables2;

public final class BarrierView extends View {
    /**
     * Compared with raw touch coordinates, so these must be in screen coordinates.
     */
    public final Collection<RectF> barrierRects = new ArrayList<>();
    /**
     * A set, so a view added twice is tested once; null entries are skipped when rects are
     * rebuilt.
     */
    public final Collection<View> barrierViews = new HashSet<>();

    public BarrierView(Context context) {
        super(context);
        installTouchListener();
    }

    public BarrierView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        installTouchListener();
    }

    public BarrierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        installTouchListener();
    }

    public void resetBarriers() {
        barrierRects.clear();
        barrierViews.clear();
    }

    public void addBarrierView(View view) {
        barrierViews.add(view);
    }

    public void addBarrierViews(Iterable<View> views) {
        Iterables2.addAll(barrierViews, views);
    }

    public final void installTouchListener() {
        // Goes through super because this class's own setter throws.
        super.setOnTouchListener(new OnTouchListener() {
            // Empty until the first ACTION_DOWN, so earlier events report no barrier hit.
            public Iterable<RectF> rects = Collections.emptyList();

            public final boolean containsTouch(MotionEvent e) {
                float x = e.getRawX();
                float y = e.getRawY();
                boolean found = false;
                // Any single containing rect makes the result true.
                for (RectF rect : rects) {
                    found |= rect.contains(x, y);
                }
                return found;
            }

            // Snapshot the on-screen bounds of the barrier views, joined with the fixed rects
            public final void updateRects() {
                Collection<RectF> viewRects = new ArrayList<>();
                for (View view : barrierViews) {
                    if (view == null) {
                        continue;
                    }
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    viewRects.add(new RectF(location[0], location[1], (float) location[0] + view.getWidth(), (float) location[1] + view.getHeight()));
                }
                rects = Iterables2.concatPair(barrierRects, viewRects);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Later events of the gesture reuse this snapshot, even if the barrier views
                    // move meanwhile.
                    updateRects();
                }
                // Without a listener the touch is not consumed and goes on to the view's own
                // handling.
                return barrierTouchListener != null && barrierTouchListener.onBarrierTouch(v, event, containsTouch(event));
            }
        });
    }

    public OnBarrierTouchListener barrierTouchListener;

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Replacing the listener would bypass barrier detection; callers use
        // setOnBarrierTouchListener.
        throw new UnsupportedOperationException();
    }

    public void setOnBarrierTouchListener(OnBarrierTouchListener l) {
        barrierTouchListener = l;
    }
    public interface OnBarrierTouchListener {
        boolean onBarrierTouch(View v, MotionEvent event, boolean onBarrierArea);
    }
}
