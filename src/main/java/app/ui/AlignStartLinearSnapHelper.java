package app.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.p_2;
import androidx.recyclerview.widget.t_2;

import com.pf.common.utility.Log;

/**
 * Snaps the chosen item to the start edge of the list, via distanceToStart.
 */
public class AlignStartLinearSnapHelper extends p_2 {

    public t_2 horizontalHelper;
    public t_2 verticalHelper;

    /**
     * Created once and cached; assumes the same layout manager is passed on later calls.
     */
    @NonNull
    private t_2 getHorizontalHelper(@NonNull RecyclerView.m_2 layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = t_2.a(layoutManager);
        }
        return horizontalHelper;
    }

    @NonNull
    private t_2 getVerticalHelper(@NonNull RecyclerView.m_2 layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = t_2.c(layoutManager);
        }
        return verticalHelper;
    }

    @Override
    public int[] c(@NonNull RecyclerView.m_2 layoutManager, @NonNull View targetView) {
        // Index 0 uses the horizontal helper, index 1 the vertical; an axis whose check fails
        // stays 0.
        int[] out = new int[2];
        if (layoutManager.s()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        }

        if (layoutManager.t()) {
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        }
        return out;
    }

    @Override
    public View h(RecyclerView.m_2 layoutManager) {
        // Horizontal takes precedence when both checks pass; null means no snap target.
        if (layoutManager.s()) {
            return findStartView(layoutManager, getHorizontalHelper(layoutManager));
        } else if (layoutManager.t()) {
            return findStartView(layoutManager, getVerticalHelper(layoutManager));
        }
        return null;
    }

    @Nullable
    public final View findStartView(RecyclerView.m_2 layoutManager, t_2 helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstChildPosition = linearLayoutManager.g();
            int lastChildPosition = linearLayoutManager.e();

            // -1 means no position is available, so there is nothing to snap to.
            if (firstChildPosition == -1) {
                return null;
            }

            final View firstView = layoutManager.M(firstChildPosition);

            // A single candidate is returned as is.
            if (firstChildPosition == lastChildPosition) {
                return firstView;
            }
            // When the last position is the final item and passes the y0 check, it wins, so the
            // list can settle at its end.
            if (lastChildPosition == (layoutManager.i0() - 1)) {
                final View lastView = layoutManager.M(lastChildPosition);
                if (helper.d(lastView) <= layoutManager.y0()) {
                    return lastView;
                }
            }

            // Keep the first view only if helper.d is positive and at least half of helper.e: with
            // e 200, d 120 keeps it, d 80 moves on.
            if (helper.d(firstView) >= helper.e(firstView) / 2 && helper.d(firstView) > 0) {
                return firstView;
            }

            return layoutManager.M(firstChildPosition + 1);
        } else {
            Log.warn("AlignStartLinearSnapHelper", "layoutManager is not LinearLayoutManager");
        }
        // Other layout managers fall back to the base class choice.
        return super.h(layoutManager);
    }

    public static int distanceToStart(View targetView, t_2 helper) {
        return helper.g(targetView) - helper.n();
    }
}
