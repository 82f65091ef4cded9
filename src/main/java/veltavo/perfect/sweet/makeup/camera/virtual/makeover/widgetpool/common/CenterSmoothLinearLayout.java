/*
 * A LinearLayoutManager that sends every smooth scroll through one CenterSmoothScroller, built
 * once in the constructor and reused. Any exception thrown while laying out children is caught and
 * logged, so that layout pass simply stops.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.common;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CenterSmoothScroller;

import com.pf.common.utility.Log;

public class CenterSmoothLinearLayout extends LinearLayoutManager {
    public RecyclerView.SmoothScroller smoothScroller;
    public CenterSmoothLinearLayout(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        smoothScroller = new CenterSmoothScroller(context, this);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The one scroller is retargeted on each request, so the target must be set before
        // startSmoothScroll runs it.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            //Log layout exceptions instead of letting them crash the app
            Log.wtfThrowable("CenterSmoothLinearLayout", e);
        }
    }

}
