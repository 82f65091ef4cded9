/*
 * Smooth scroller for RecyclerView that lands the target view centered in the parent, shifted by
 * extraOffset, moving slower than the default and capping each scroll time at 400 ms.
 */
package app.recycler;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import us.LayoutOrientationHelper;
import us.OrientationHelper;

public class CenterSmoothScroller extends LinearSmoothScroller {

    public final OrientationHelper orientationHelper;
    public final PointF vector = new PointF(0, 0);
    public int extraOffset = 0;

    public CenterSmoothScroller(Context context, RecyclerView.LayoutManager layoutManager) {
        super(context);
        orientationHelper = new LayoutOrientationHelper(layoutManager);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // Scrolls backward when the target lies before the first attached child, otherwise
        // forward; the same PointF is reused on every call.
        int direction = layoutManager != null && layoutManager.getChildCount() > 0
                && targetPosition < layoutManager.getPosition(layoutManager.getChildAt(0)) ? -1 : 1;
        // orientation 0 is horizontal
        if (orientationHelper.getOrientation() == 0) {
            vector.set(direction, 0);
        } else {
            vector.set(0, direction);
        }
        return vector;
    }

    @Override
    public int getHorizontalSnapPreference() {
        return -1;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // snapPreference is not read. Example: view 100 to 200 in box 0 to 1000 gives centers 150
        // and 500, so dt is 350 plus extraOffset.
        int viewCenter = viewStart + (viewEnd - viewStart) / 2;
        int boxCenter = boxStart + (boxEnd - boxStart) / 2;
        return boxCenter - viewCenter + extraOffset;
    }

    @Override
    public float calculateSpeedPerPixel  (DisplayMetrics displayMetrics) {
        // Milliseconds per pixel; at 480 dpi this is about 0.31, so 1000 pixels take about 313 ms
        // before the cap.
        return 150f / displayMetrics.densityDpi; // more value means slow down.
    }

    @Override
    public int calculateTimeForScrolling(int dx) {
        return Math.min(super.calculateTimeForScrolling(dx), 400);
    }

}
