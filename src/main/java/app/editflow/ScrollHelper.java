package app.editflow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import app.appinfo.PfCommons;

/**
 * Scroll helpers for RecyclerView. The centring helpers do nothing while touch exploration is
 * active.
 */
public class ScrollHelper {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fetched once when the class loads and may be null, which isAccessibilityGuided treats as not
     * guided.
     */
    public static final AccessibilityManager accessibilityManager = (AccessibilityManager)PfCommons.getAppContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

    public static Handler getMainHandler() {
        return mainHandler;
    }

    // Scrolling is skipped while touch exploration (e.g. TalkBack) is active.
    public static boolean isAccessibilityGuided() {
        AccessibilityManager am = accessibilityManager;
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    /**
     * The holder must still map to this index. A holder that is being rebound reports another
     * position and counts as not shown.
     */
    public static boolean isItemShown(@NonNull RecyclerView recyclerView, int index) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
        if (viewHolder != null && viewHolder.getAdapterPosition() == index) {
            return viewHolder.itemView.isShown();
        } else {
            return false;
        }
    }

    public static boolean isItemFullyVisible(@NonNull RecyclerView recyclerView, int index) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
        if (holder != null && holder.getAdapterPosition() == index) {
            View itemView = holder.itemView;
            // The item's right edge plus the list's left edge is compared with the list's right
            // edge, and the left edge is not checked. For example, with left 20, right 1000 and
            // item right 990, the value 1010 fails, so the item is not fully visible.
            int location = itemView.getRight() + recyclerView.getLeft();
            return itemView.isShown() && location < recyclerView.getRight();
        }
        return false;
    }

    /**
     * Does nothing when the item is already shown.
     */
    public static void scrollIntoViewIfHidden(RecyclerView recyclerView, int index, boolean smooth) {
        if (!isItemShown(recyclerView, index)) {
            recyclerView.stopScroll();
            if (smooth) {
                recyclerView.smoothScrollToPosition(index);
            } else {
                recyclerView.scrollToPosition(index);
            }
        }
    }

    public static void scrollIntoViewIfNotFullyVisible(RecyclerView recyclerView, int index, boolean smooth) {
        if (!isItemFullyVisible(recyclerView, index)) {
            recyclerView.stopScroll();
            if (smooth) {
                recyclerView.smoothScrollToPosition(index);
            } else {
                recyclerView.scrollToPosition(index);
            }
        }
    }

    public static void postScrollIntoViewDefault(@NonNull final RecyclerView recyclerView, final int index) {
        postScrollIntoView(recyclerView, index, false);
    }

    /**
     * Deferred to the view's message queue, so a layout requested before this call has a chance to
     * run first.
     */
    public static void postScrollIntoView(@NonNull final RecyclerView recyclerView, final int index, final boolean smooth) {
        recyclerView.post(() -> {
            ScrollHelper.scrollIntoViewIfHidden(recyclerView, index, smooth);
        });
    }

    public static void postScrollIntoViewFully(@NonNull final RecyclerView recyclerView, final int index, final boolean smooth) {
        recyclerView.post(() -> {
            ScrollHelper.scrollIntoViewIfNotFullyVisible(recyclerView, index, smooth);
        });
    }

    /**
     * Needs holders for both items. If either is missing, it moves to index1 and tries once more;
     * with maxRetry 1 that allows at most two attempts.
     */
    public static void scrollBetweenItems(RecyclerView recyclerView, int index1, int index2) {
        if (recyclerView != null && !isAccessibilityGuided()) {
            ScrollRetryTask task = new ScrollRetryTask(recyclerView, index1, index2, 1) {
                @Override
                public void onTryScroll(@NonNull RecyclerView recyclerView, int index1, int index2) {
                    RecyclerView.ViewHolder vh1 = recyclerView.findViewHolderForAdapterPosition(index1);
                    RecyclerView.ViewHolder vh2 = recyclerView.findViewHolderForAdapterPosition(index2);
                    if (vh1 != null && vh2 != null) {
                        ScrollHelper.scrollToCenterBetween(recyclerView, vh1.itemView, vh2.itemView);
                    } else {
                        recyclerView.stopScroll();
                        recyclerView.scrollToPosition(index1);
                        this.retry();
                    }
                }
            };
            getMainHandler().post(task);
        }
    }

    /**
     * The left edge comes from itemView2 and the right edge from itemView1, both shifted by the
     * parent's extra width. Example: parent 1080 and list 1000 give a margin of 80. An item2 left
     * of 100 and an item1 right of 500 span 400 < 1000, so with a list left of 40 the offset is 40
     * - 180 = -140.
     */
    public static void scrollToCenterBetween(RecyclerView recyclerView, final View itemView1, final View itemView2) {
        if (recyclerView != null && !isAccessibilityGuided()) {
            ViewGroup recyclerViewParent = (ViewGroup)recyclerView.getParent();
            int recyclerViewWidth = recyclerView.getWidth();
            int recyclerViewLeft = recyclerView.getLeft();
            int recyclerViewRight = recyclerView.getRight();
            int marginWidth = 0;
            if (recyclerViewParent != null) {
                marginWidth = recyclerViewParent.getWidth() - recyclerViewWidth;
            }

            final int left = marginWidth + itemView2.getLeft();
            final int right = marginWidth + itemView1.getRight();
            final int offset;
            if (right - left < recyclerViewWidth) {
                offset = recyclerViewLeft - left;
            } else {
                offset = right - recyclerViewRight;
            }

            getMainHandler().post(() -> {
                scrollToOffset(recyclerView, offset);
            });
        }
    }

    public static void scrollToOffset(RecyclerView recyclerView, int offset) {
        // Scrolls horizontally only; the vertical offset is always 0.
        recyclerView.smoothScrollBy(offset, 0);
    }

    public static void scrollToCenterItem(RecyclerView recyclerView, int index) {
        if (recyclerView != null && !isAccessibilityGuided()) {
            ScrollRetryTask task = new ScrollRetryTask(recyclerView, index, -1, 1) {
                @Override
                public void onTryScroll(@NonNull RecyclerView recyclerView, int index, int unused) {
                    RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(index);
                    if (vh != null) {
                        ScrollHelper.centerItemView(recyclerView, vh.itemView);
                    } else {
                        recyclerView.stopScroll();
                        recyclerView.scrollToPosition(index);
                        this.retry();
                    }
                }
            };
            getMainHandler().post(task);
        }
    }

    /**
     * left = itemLeft - (listWidth - itemWidth) / 2 + (parentWidth - listWidth) / 2, truncated by
     * the int cast. Example: list 1000, item 200 at 700 and parent 1000 give 700 - 400 + 0 = 300.
     */
    public static void centerItemView(final RecyclerView recyclerView, View itemView) {
        if (recyclerView != null && !isAccessibilityGuided()) {
            final int recyclerViewWidth = recyclerView.getWidth();
            int itemWidth = itemView.getWidth();
            int itemLeft = itemView.getLeft();
            ViewGroup recyclerViewParent = (ViewGroup)recyclerView.getParent();
            double recyclerViewParentWidth = 0.0D;
            if (recyclerViewParent != null) {
                recyclerViewParentWidth = (double)(recyclerViewParent.getWidth() - recyclerViewWidth) * 0.5D;
            }

            int left = (int)((double)itemLeft - (double)(recyclerViewWidth - itemWidth) * 0.5D + recyclerViewParentWidth);
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollBy(left, 0);
                }
            });
        }
    }

    // Runs a scroll attempt on the main thread, re-posting itself up to maxRetry times.
    public abstract static class ScrollRetryTask implements Runnable {
        /**
         * Held weakly so that a queued task does not keep the list alive. Once it is collected,
         * run does nothing.
         */
        public final Reference<RecyclerView> viewRef;
        public final int index1;
        public final int maxRetry;
        public int retry;
        public final int index2;

        public ScrollRetryTask(RecyclerView recyclerView, int index1, int index2, int maxRetry) {
            this.retry = 0;
            this.viewRef = new WeakReference(recyclerView);
            this.index1 = index1;
            this.maxRetry = maxRetry;
            this.index2 = index2;
        }

        public abstract void onTryScroll(@NonNull RecyclerView recyclerView, int index1, int index2);

        public final boolean isRetryExceeded() {
            // retry counts runs already started. With maxRetry 1, the second run still proceeds
            // and the third is refused.
            return this.retry > this.maxRetry;
        }

        public final void retry() {
            if (!this.isRetryExceeded()) {
                ScrollHelper.getMainHandler().post(this);
            }
        }

        @Override
        public final void run() {
            if (!this.isRetryExceeded()) {
                ++this.retry;
                RecyclerView recyclerView = (RecyclerView)this.viewRef.get();
                // If index2 is invalid (for example the -1 passed by scrollToCenterItem), only
                // index1 is tried. If index1 is invalid, nothing happens.
                if (isValidPosition(recyclerView, this.index2) && isValidPosition(recyclerView, this.index1)) {
                    this.onTryScroll(recyclerView, this.index1, this.index2);
                } else if (isValidPosition(recyclerView, this.index1)) {
                    this.onTryScroll(recyclerView, this.index1, -1);
                }

            }
        }

        /**
         * False for a null view, a missing adapter, or an index outside 0 to itemCount - 1.
         */
        public static boolean isValidPosition(RecyclerView recyclerView, int index) {
            if (recyclerView == null) {
                return false;
            } else {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                return adapter != null && index >= 0 && index < adapter.getItemCount();
            }
        }
    }
}
