/*
 * A generic list adapter whose rows each wrap a DalveTroState. indexOfSkuItem finds the first row
 * whose id matches a given state's id; both the no-arg item and the shared EMPTY item wrap
 * DalveTroState.EMPTY.
 */
package app.colorlist;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.DalveTroHolder.DalveTroState;

import java.util.List;

/**
 * Adapter over DalveTroState items, matched by SKU id.
 */
public abstract class SkuAdapter<ITEM extends SkuAdapter.SkuAdapterItem, VH extends SkuAdapter.SkuAdapterViewHolder> extends ItemListAdapter<ITEM, VH> {
    public static class SkuAdapterItem implements ItemListAdapter.ListItem {
        /**
         * One shared empty row instance, holding DalveTroState.EMPTY.
         */
        public static final SkuAdapterItem EMPTY = new SkuAdapterItem();
        public final DalveTroState skuItem;

        public SkuAdapterItem() {
            skuItem = DalveTroState.EMPTY;
        }

        public SkuAdapterItem(@NonNull DalveTroState s) {
            skuItem = s;
        }

        public DalveTroState getSkuItem() {
            return skuItem;
        }

        public String getSkuId() {
            return skuItem.dalveTro.getDalveTroId();
        }
    }

    public static class SkuAdapterViewHolder extends SelectableAdapter.SelectableViewHolder {
        public SkuAdapterViewHolder(final View v) {
            super(v);
        }
    }

    public SkuAdapter(Activity activity, List<? extends SelectableAdapter.ViewHolderFactory<VH>> viewHolderProvider) {
        super(activity, viewHolderProvider);
    }

    public int indexOfSkuItem(final DalveTroState s) {
        // A linear scan that compares ids with equals, so a row matches by id and not by object
        // identity. Gives -1 when no row matches.
        for (int i = 0; i < this.items.size(); ++i) {
            if (this.items.get(i).getSkuId().equals(s.dalveTro.getDalveTroId())) {
                return i;
            }
        }
        return -1;
    }
}
