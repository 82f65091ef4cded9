/*
 * Snap helper for RecyclerView that lines the chosen item up with the list's start edge instead of
 * its center. findSnapView picks a target view, checking the horizontal axis before the vertical
 * one. calculateDistanceToFinalSnap then returns the x and y offsets from that view's decorated
 * start to the start after padding. OrientationHelpers are created lazily on first use and then
 * kept in fields.
 */
package app.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;

import com.pf.common.utility.Log;

public class AlignStartLinearSnapHelper extends LinearSnapHelper {

    /** Snaps the list's items to its start (null: stops snapping the list it had). */
    public void attachTo(@androidx.annotation.Nullable RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
    }

    public OrientationHelper horizontalHelper;
    public OrientationHelper verticalHelper;

    @NonNull
    private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    @NonNull
    private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // Axes the layout manager cannot scroll stay 0.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager.canScrollHorizontally()) {
            return findStartView(layoutManager, getHorizontalHelper(layoutManager));
        } else if (layoutManager.canScrollVertically()) {
            return findStartView(layoutManager, getVerticalHelper(layoutManager));
        }
        return null;
    }

    @Nullable
    public final View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // Uses the first partly visible item but the last completely visible one; when no item
            // is completely visible, lastChildPosition is NO_POSITION.
            int firstChildPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastChildPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();

            // NO_POSITION means no position is available, so there is nothing to snap to.
            if (firstChildPosition == RecyclerView.NO_POSITION) {
                return null;
            }

            final View firstView = layoutManager.findViewByPosition(firstChildPosition);

            // When the first visible item is also the last fully visible one, snap to it.
            if (firstChildPosition == lastChildPosition) {
                return firstView;
            }
            // When the last adapter item is fully visible and ends at or before the helper's end,
            // it becomes the target, so scrolling can rest at the list's end.
            if (lastChildPosition == (layoutManager.getItemCount() - 1)) {
                final View lastView = layoutManager.findViewByPosition(lastChildPosition);
                if (helper.getDecoratedEnd(lastView) <= helper.getEnd()) {
                    return lastView;
                }
            }

            // Keep the first item while at least half its size still shows past the start. For
            // example, a 200px item with decorated end 120 stays, because 120 >= 100; one ending
            // at 80 gives way to the next position.
            if (helper.getDecoratedEnd(firstView) >= helper.getDecoratedMeasurement(firstView) / 2 && helper.getDecoratedEnd(firstView) > 0) {
                return firstView;
            }

            return layoutManager.findViewByPosition(firstChildPosition + 1);
        } else {
            Log.warn("AlignStartLinearSnapHelper", "layoutManager is not LinearLayoutManager");
        }
        // Non-linear layout managers fall back to LinearSnapHelper's center-based choice after the
        // warning.
        return super.findSnapView(layoutManager);
    }

    /**
     * Positive when the view starts after the padded start edge, so scrolling by this amount moves
     * the view's start onto that edge.
     */
    public static int distanceToStart(View targetView, OrientationHelper helper) {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }
}
