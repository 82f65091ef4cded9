/*
 * List adapter for live rows. The base class first sets the row's selection state, then a
 * LiveViewHolder row receives its LiveItem through bind, which forwards to the subclass's
 * bindItem.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;

import ycl.daltarex.model.Live;

/**
 * <p> {@link ListRecyclerViewAdapter} for live items. </p>
 */
public class LiveListAdapter<I extends ListRecyclerViewAdapter.ListItem, V extends BaseRecyclerAdapter.BaseViewHolder> extends ListRecyclerViewAdapter<I, V> {

    public LiveListAdapter(Activity activity, List<? extends ViewHolderFactory<V>> factories) {
        super(activity, factories);
    }

    /** A live row binds its live. */
    @Override
    public void onBindViewHolder(V holder, int position) {
        super.onBindViewHolder(holder, position);
        I item = getItem(position);
        // A row whose holder or item is of another type gets only the selection state.
        if (holder instanceof LiveViewHolder && item instanceof LiveItem) {
            ((LiveViewHolder) holder).bind((LiveItem) item);
        }
    }

    public static abstract class LiveViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public LiveViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Entry point the adapter calls; subclasses supply the binding in bindItem.
         */
        public void bind(LiveItem item) {
            bindItem(item);
        }

        public abstract void bindItem(LiveItem item);
    }

    /**
     * Wraps one live info response so it can serve as a list item.
     */
    public static class LiveItem implements ListRecyclerViewAdapter.ListItem {
        @NonNull
        public Live.GetLiveInfoResponse getInfo() {
            return info;
        }

        public LiveItem(@NonNull Live.GetLiveInfoResponse info) {
            this.info = info;
        }

        @NonNull
        public final Live.GetLiveInfoResponse info;
    }
}
