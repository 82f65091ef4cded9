/*
 * Keeps the adapter's rows in one list field and gives subclasses positional access and
 * replacement. setItems swaps the list reference and refreshes every row. replaceAt copies the
 * list, changes one slot and refreshes only that position, while removeAt edits the current list
 * in place. getItemCount and getItem read the field directly, so they always reflect the latest
 * list.
 */
package app.colorlist;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemListAdapter<ITEM extends ItemListAdapter.ListItem, VH extends SelectableAdapter.SelectableViewHolder> extends SelectableAdapter<VH> {
    public interface ListItem {
    }

    /**
     * Held by reference as passed. removeAt edits it in place, so the caller's list changes too,
     * and an immutable list such as the default empty one makes removeAt throw
     * UnsupportedOperationException.
     */
    public List<? extends ITEM> items;

    public ItemListAdapter(@NonNull final Activity activity, @NonNull final List<? extends ViewHolderFactory<VH>> viewHolderFactories) {
        this(activity, viewHolderFactories, Collections.<ITEM>emptyList());
    }

    public ItemListAdapter(@NonNull final Activity activity, @NonNull final List<? extends ViewHolderFactory<VH>> viewHolderFactories, final List<? extends ITEM> initialItems) {
        super(activity, viewHolderFactories);
        this.items = initialItems;
    }

    public void removeAt(int index) {
        items.remove(index);
        notifyDataSetChanged();
    }

    public final void replaceAt(@NonNull ITEM e, int index) {
        // This warning fires whenever the list already has rows, which is always the case when the
        // index can be valid.
        if (!items.isEmpty()) {
            Log.warn("ListRecyclerViewAdapter", "CAUTION: Reusing Adapter instances is considered a bad practice because it is error prone.\n" +
                    "Supporting of this usage is subject to be removed in near future.");
        }

        // Working on a copy leaves the caller's list untouched and works even when the current
        // list is unmodifiable.
        List<ITEM> itemList = new ArrayList<>(this.items);
        // Out-of-range indices are ignored silently, with no notification.
        if (index >= 0 && index < items.size()) {
            itemList.set(index, e);
            this.items = itemList;
            notifyItemChanged(index);
        }
    }

    public final void setItems(@NonNull final List<? extends ITEM> newItems) {
        if (!items.isEmpty()) {
            Log.warn("ListRecyclerViewAdapter", "CAUTION: Reusing Adapter instances is considered a bad practice because it is error prone.\n" +
                    "Supporting of this usage is subject to be removed in near future.");
        }

        // Stored without copying; later removeAt calls change this same list.
        this.items = newItems;
        this.notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    public final ITEM getItem(final int position) {
        return this.items.get(position);
    }

    public final ITEM getSelectedItem() {
        // If getFirstSelectedPosition reports -1 for no selection, the list's get throws
        // IndexOutOfBoundsException.
        return this.getItem(this.getFirstSelectedPosition());
    }
}
