package com.torletro.beautycircle.view.widgetpool.common.behavior;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Follows how far a list (a RecyclerView) has scrolled under a page header: the offset runs from
 * 0 (top) to the header's height (getMaxScroll), and the listener hears each change and when the
 * list comes to rest.
 */
public final class SmoothScrollBehavior {

    public interface ScrollListener {
        void onScrollChanged(int offset);

        void onScrollIdle(int offset);
    }

    private int headerOffset;
    private int scrolled;
    @Nullable
    private ScrollListener listener;

    private SmoothScrollBehavior() {
    }

    /** The behavior of the list (the one already attached, or a new one). */
    @NonNull
    public static SmoothScrollBehavior from(@Nullable ViewGroup listView) {
        if (listView != null && listView.getTag(R.id.bc_smooth_scroll_behavior) instanceof SmoothScrollBehavior) {
            return (SmoothScrollBehavior) listView.getTag(R.id.bc_smooth_scroll_behavior);
        }
        final SmoothScrollBehavior behavior = new SmoothScrollBehavior();
        if (listView instanceof RecyclerView) {
            listView.setTag(R.id.bc_smooth_scroll_behavior, behavior);
            ((RecyclerView) listView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                    behavior.onScrolled(rv.computeVerticalScrollOffset());
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && behavior.listener != null) {
                        behavior.listener.onScrollIdle(behavior.getScrollOffset());
                    }
                }
            });
        }
        return behavior;
    }

    private void onScrolled(int listOffset) {
        scrolled = Math.max(0, listOffset);
        if (listener != null) {
            listener.onScrollChanged(getScrollOffset());
        }
    }

    /** The header's height: how far the list scrolls before the header is gone. */
    public void setHeaderOffset(int offset) {
        headerOffset = Math.max(0, offset);
    }

    public void setScrollListener(@Nullable ScrollListener listener) {
        this.listener = listener;
    }

    public int getMinScroll() {
        return 0;
    }

    public int getMaxScroll() {
        return headerOffset;
    }

    /** How far the header has scrolled away, from getMinScroll to getMaxScroll. */
    public int getScrollOffset() {
        return Math.min(scrolled, headerOffset);
    }
}
