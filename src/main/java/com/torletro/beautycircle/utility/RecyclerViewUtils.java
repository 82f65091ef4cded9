/*
 * Helpers for RecyclerView: scrollToPositionIfNeeded jumps to an item only when isItemVisible
 * finds its view not already shown.
 */
package com.torletro.beautycircle.utility;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewUtils {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void scrollToPositionIfNeeded(@NonNull final RecyclerView recyclerView, final int position) {
        if (!isItemVisible(recyclerView, position)) {
            // Posting runs the scroll from the view's message queue after the current work, such
            // as a pending layout, instead of in the middle of it.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(position);
                }
            });
        }
    }

    // True when the holder at this adapter position exists and its view is shown
    public static boolean isItemVisible(@NonNull RecyclerView recyclerView, int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            View itemView = holder.itemView;
            // The holder's position is checked again because it can differ from the one asked for;
            // isShown requires the view and all its ancestors to be visible and attached, but it
            // does not check on-screen bounds.
            return holder.getAdapterPosition() == position && itemView != null && itemView.isShown();
        }
        return false;
    }
}
