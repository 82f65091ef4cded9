package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;

import com.pf.common.utility.Log;

import java.util.Collections;
import java.util.List;

/**
 * <p> RecyclerViewAdapter with data items. </p>
 */
public class ListRecyclerViewAdapter<I extends ListRecyclerViewAdapter.ListItem, V extends BaseRecyclerAdapter.BaseViewHolder> extends BaseRecyclerAdapter<V> {

    public ListRecyclerViewAdapter(Activity activity, List<? extends ViewHolderFactory<V>> factories) {
        this(activity, factories, Collections.emptyList());
    }

    /**
     * A null item list becomes an empty list, so getItemCount and getItem never see null.
     */
    public ListRecyclerViewAdapter(Activity activity, List<? extends ViewHolderFactory<V>> factories, List<? extends I> items) {
        super(activity, factories);
        this.items = items == null ? Collections.emptyList() : items;
    }

    /**
     * Sets items list without create a new instance of adapter.
     *
     * @param items List of ListItem.
     */
    public final void setItems(List<? extends I> items) {
        // Replacing a non-empty list only logs a warning; the new list still replaces the old one.
        if (!this.items.isEmpty()) {
            Log.warn("ListRecyclerViewAdapter", "CAUTION: Reusing Adapter instances is considered a bad practice because it is error prone.\nSupporting of this usage is subject to be removed in near future.");
        }

        this.items = items == null ? Collections.emptyList() : items;
        // Refreshes every row, since nothing is known about what changed between the two lists.
        notifyDataSetChanged();
    }

    public final I getItem(int position) {
        return items.get(position);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Holds the caller's list itself, not a copy.
     */
    public List<? extends I> items;

    public interface ListItem {

    }

    /** A row shows whether it is the selected one; subclasses bind the item itself. */
    @Override
    public void onBindViewHolder(V holder, int position) {
        updateSelectedState(holder, position);
    }
}
