package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-to-refresh layout that also pages: pulling down at the top of its list refreshes it (the
 * platform behaviour), and pulling up once the list can scroll no further asks for the next page.
 * A layout holding more than the list is told which child the list is through setTarget.
 */
public class BiDirectionSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadNextListener {
        void onLoadNext();
    }

    @Nullable
    private OnLoadNextListener loadNextListener;
    @Nullable
    private View target;
    private final int touchSlop;
    private float downY;
    private boolean loadNextRequested;

    public BiDirectionSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public BiDirectionSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadNextListener(@Nullable OnLoadNextListener listener) {
        loadNextListener = listener;
    }

    /** The scrolling child whose ends decide refresh and paging. */
    public void setTarget(@Nullable View target) {
        this.target = target;
    }

    @Override
    public boolean canChildScrollUp() {
        return target != null ? target.canScrollVertically(-1) : super.canChildScrollUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                loadNextRequested = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View list = target;
                // An upward drag past the touch slop at the list's end asks once for the next page.
                if (!loadNextRequested && loadNextListener != null && isEnabled() && list != null
                        && downY - ev.getY() > touchSlop && !list.canScrollVertically(1)) {
                    loadNextRequested = true;
                    loadNextListener.onLoadNext();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
