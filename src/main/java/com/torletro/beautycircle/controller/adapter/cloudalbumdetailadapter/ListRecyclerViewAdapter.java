/*
 * Adds a backing item list to the base adapter. The item count and getItem come straight from
 * items, and binding only refreshes each row's activated state. A null list, whether given at
 * construction or to setItems, is replaced with an empty list, so neither path leaves items null.
 */
package com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter;

import android.app.Activity;

import com.pf.common.utility.Log;

import java.util.Collections;
import java.util.List;

public class ListRecyclerViewAdapter<I extends ListRecyclerViewAdapter.Item, V extends BaseRecyclerViewAdapter.ViewHolder> extends BaseRecyclerViewAdapter<V> {

    public List<? extends I> items;

    public ListRecyclerViewAdapter(Activity activity, List<? extends ViewHolderFactory<V>> viewHolderFactories) {
        this(activity, viewHolderFactories, Collections.<I>emptyList());
    }

    public ListRecyclerViewAdapter(Activity activity, List<? extends ViewHolderFactory<V>> viewHolderFactories, List<? extends I> initItems) {
        super(activity, viewHolderFactories);
        this.items = initItems == null ? Collections.<I>emptyList() : initItems;
    }

    public interface Item {
    }

    public final void setItems(List<? extends I> items) {
        // Replacing a non-empty list only logs a warning; the new list is still taken.
        if (!this.items.isEmpty()) {
            Log.warn("ListRecyclerViewAdapter", "CAUTION: Reusing Adapter instances is considered a bad practice because it is error prone.\n" +
                    "Supporting of this usage is subject to be removed in near future.");
        }

        this.items = items == null ? Collections.<I>emptyList() : items;
        // notifyDataSetChanged makes the view rebind every row, since no finer change information
        // is known here.
        notifyDataSetChanged();
    }

    public final I getItem(int position) {
        // A position outside 0 to size minus one makes get throw.
        return items.get(position);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }


    /** A row shows whether it is the activated one; subclasses bind the item itself. */
    @Override
    public void onBindViewHolder(V holder, int position) {
        setActivatedState(holder, position);
    }
}
