/*
 * Wraps another RecyclerView adapter and, while load-more is enabled, adds one extra row after its
 * rows that holds a centred ProgressBar. Binding that row calls the listener. Every change the
 * wrapped adapter reports is passed on as a full notifyDataSetChanged, and so is each real toggle
 * of setLoadMoreEnabled, so the extra row's position is worked out again after each change.
 */
package app.loadmore;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a list's adapter with a "loading more" row at its end: when that row comes into view the
 * listener is asked for the next page. The caller turns the row off when there is nothing more
 * (setLoadMoreEnabled(false)) and on again when a page brought items.
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must differ from every view type the wrapped adapter returns, because onCreateViewHolder
     * builds the progress row for any view type equal to this one.
     */
    private static final int TYPE_LOAD_MORE = Integer.MIN_VALUE + 7;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final Context context;
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter inner;
    private final OnLoadMoreListener listener;
    private boolean loadMoreEnabled = true;

    @SuppressWarnings("rawtypes")
    public LoadMoreAdapter(Context context, RecyclerView.Adapter inner, OnLoadMoreListener listener) {
        this.context = context;
        this.inner = inner;
        this.listener = listener;
        // Any change in the wrapped adapter, even a ranged one, becomes a full refresh here, since
        // the extra row's position moves with the inner count.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void setLoadMoreEnabled(boolean enabled) {
        // Notifies only on a real change; switching off drops the progress row from getItemCount.
        if (loadMoreEnabled != enabled) {
            loadMoreEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + (loadMoreEnabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The position right after the inner rows is the progress row, e.g. position 10 when the
        // inner list has 10 rows (0 to 9). That position exists only while load-more is enabled,
        // because getItemCount leaves it out otherwise.
        return position == inner.getItemCount() ? TYPE_LOAD_MORE : inner.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            FrameLayout row = new FrameLayout(context);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.addView(new ProgressBar(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return new RecyclerView.ViewHolder(row) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each bind of the progress row calls onLoadMore, so the call can come again when the row
        // is bound again.
        if (getItemViewType(position) == TYPE_LOAD_MORE) {
            if (listener != null) {
                listener.onLoadMore();
            }
            return;
        }
        inner.onBindViewHolder(holder, position);
    }
}
