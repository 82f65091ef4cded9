/*
 * Snaps RecyclerView items so that an item's centre lands on the pixel offset centerOffset rather
 * than on the list's middle. findSnapView picks the child whose centre is nearest that offset, and
 * calculateDistanceToFinalSnap returns the scroll needed to move its centre there. snapToPosition
 * and snapToView let callers snap from code: they jump to the position, then smooth-scroll the
 * bound view into place, trying once more after 300 ms if it is not laid out yet.
 * attachToRecyclerView stores the list those methods scroll.
 */
package app.acne;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import com.pf.common.utility.Log;

public class CenterSnapHelper extends LinearSnapHelper {
    @Nullable public OrientationHelper verticalHelper;
    @Nullable public OrientationHelper horizontalHelper;
    @Nullable public RecyclerView recyclerView;
    /**
     * Measured in the same coordinates as getDecoratedStart; at the default 0, items snap with
     * their centre on the start edge.
     */
    public int centerOffset;

    @NonNull
    private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        // The cached helper is rebuilt whenever a different layout manager is passed in.
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    @NonNull
    private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        // Both axes are filled when both can scroll; an axis that cannot scroll stays at 0.
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(targetView, getHorizontalHelper(layoutManager));
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToCenter(targetView, getVerticalHelper(layoutManager));
        }

        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // When both directions can scroll, the vertical axis decides which view is the snap
        // target.
        if (layoutManager.canScrollVertically()) {
            return findCenterView(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
        }

        return null;
    }

    public final int distanceToCenter(@NonNull View targetView, OrientationHelper helper) {
        // A start of 100 and a size of 50 give a centre of 125; with centerOffset 200 the result
        // is -75, which scrolls back by 75 pixels.
        final float viewCenter = helper.getDecoratedStart(targetView) + 0.5f * helper.getDecoratedMeasurement(targetView);
        return Math.round(viewCenter - centerOffset);
    }

    public final View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0)
            return null;

        View closestChild = null;
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < childCount; i++) {
            // Find distance between child and center.
            final View child = layoutManager.getChildAt(i);
            int distance = Math.abs(helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child) / 2 - centerOffset);
            // The strict less-than means that, when two children are equally close, the earlier
            // child wins.
            if (distance < min) {
                min = distance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    /**
     * Needs a prior attachToRecyclerView call; without one it logs and returns.
     */
    public void snapToPosition(int position) {
        if (recyclerView == null) {
            Log.debug("FinalViewSnapHelper", "recyclerView null");
            return;
        }

        recyclerView.scrollToPosition(position);
        // 先查看这个Position的view是否存在，如果存在，说明这个Position能够显示在屏幕(可能不完全)
        final int delay = 300;
        Globals.runOnUiThread(new Runnable() {
            private void trySnap(int position) {
                if (recyclerView == null) {
                    return;
                }
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder != null) {
                    snapToView(viewHolder.itemView);
                }
            }

            @Override
            public void run() {
                if (recyclerView == null) {
                    return;
                }
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder != null) {
                    snapToView(viewHolder.itemView);
                } else {
                    // There is only one retry; if the holder is still not bound after the delay,
                    // no snap happens.
                    Globals.runOnUiThreadDelayed(() -> trySnap(position), (long) delay);
                }
            }
        });
    }

    /**
     * Posted to the UI thread, so the distance is worked out from the layout as it is when the
     * runnable runs.
     */
    public final void snapToView(View view) {
        Globals.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                    int[] distances = calculateDistanceToFinalSnap(recyclerView.getLayoutManager(), view);
                    recyclerView.smoothScrollBy(distances[0], distances[1]);
                }
            }
        });
    }

    public void setCenterOffset(int centerOffset) {
        this.centerOffset = centerOffset;
    }
}
