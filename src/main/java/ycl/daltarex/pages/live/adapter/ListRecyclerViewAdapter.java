/*
 * Adds a typed item list on top of SelectableAdapter. The list drives getItemCount and getItem,
 * and binding only marks the activated row, leaving item content to subclasses. A null list is
 * stored as an empty list, so itemList is never null after construction or setItems.
 */
package ycl.daltarex.pages.live.adapter;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.pf.common.utility.Log;

import java.util.Collections;
import java.util.List;

public class ListRecyclerViewAdapter<ITEM extends ListRecyclerViewAdapter.ListItem, VH extends SelectableAdapter.BaseViewHolder>
        extends SelectableAdapter<VH> {
    public interface ListItem {
    }


    /**
     * The list is stored by reference as passed in, so later changes to the caller's list are
     * visible here without a notify call.
     */
    public List<? extends ITEM> itemList;

    public ListRecyclerViewAdapter(
            @NonNull final Activity activity,
            @NonNull final List<? extends ViewHolderFactory<VH>> factories) {
        this(activity, factories, Collections.<ITEM>emptyList());
    }

    public final void setItems(final List<? extends ITEM> items) {
        // Replacing a non-empty list logs the warning and still goes ahead; the whole view is then
        // redrawn with notifyDataSetChanged.
        if (!itemList.isEmpty()) {
            Log.warn("ListRecyclerViewAdapter",
                    "CAUTION: Reusing Adapter instances is considered a bad practice because it is error prone.\n" +
                            "Supporting of this usage is subject to be removed in near future.");
        }
        this.itemList = items == null ? Collections.<ITEM>emptyList() : items;
        notifyDataSetChanged();
    }

    public ListRecyclerViewAdapter(
            @NonNull final Activity activity,
            @NonNull final List<? extends ViewHolderFactory<VH>> factories,
            final List<? extends ITEM> items) {

        super(activity, factories);
        this.itemList = items == null ? Collections.<ITEM>emptyList() : items;
    }

    /**
     * index must be within 0..getItemCount()-1, otherwise List.get throws
     * IndexOutOfBoundsException.
     */
    public final ITEM getItem(final int index) {
        return itemList.get(index);
    }

    @Override
    public final int getItemCount() {
        return itemList.size();
    }

    /** A row shows whether it is the activated one; subclasses bind the item itself. */
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        updateActivated(holder, position);
    }
}
