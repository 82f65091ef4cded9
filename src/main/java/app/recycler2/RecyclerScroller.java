/*
 * Scrolls a RecyclerView horizontally so that a child view, or the item at an adapter position,
 * ends up centered. The scroll itself always runs from a post to the main-thread handler.
 */
package app.recycler2;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerScroller {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void centerViewInRecycler(final RecyclerView recyclerView, View child)
    {
        final int recyclerWidth = recyclerView.getWidth();
        final int childWidth = child.getWidth();
        final int childLeft = child.getLeft();

        ViewGroup vg = (ViewGroup) recyclerView.getParent();

        // Offset by half the difference between the parent's and the recycler's width
        double padding = 0;
        if (vg != null) {
            final int parentWidth = vg.getWidth();
            padding = 0.5 * (parentWidth - recyclerWidth);
        }
        // With the recycler and its parent both 1000 wide and a child 200 wide at left 700, the
        // result is 700 - 400 + 0 = 300, which moves the child's left edge to 400 and centers it.
        final int position = (int) (childLeft - 0.5 * (recyclerWidth - childWidth) + padding);

        mainHandler.post(new Runnable() {
            @Override public void run() {
                recyclerView.smoothScrollBy(position, 0);
            }
        });
    }

    public static void scrollItemToCenter(final RecyclerView recyclerView, final int position) {
        // Look up the item's holder later on the main thread, then center it
        mainHandler.post(new Runnable() {
            @Override public void run() {
                // This is null when the item at that position has no laid-out holder, and then
                // nothing scrolls.
                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
                if (vh != null) {
                    centerViewInRecycler(recyclerView, vh.itemView);
                }
            }
        });
    }
}
