/*
 * Shows an eyelash pattern list: buildItems puts defaultItem first and then one item per SKU
 * pattern, and each bound row loads its item's thumbnail. A row uses the original-looking NONE
 * layout only when its item's metadata counts as a perfect SKU in SkuManager2 and the row is the
 * default position; every other row uses PATTERN. buildItems only returns the list; installing it
 * is left to the caller.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyelashes;

import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.colorlist.BasePatternAdapter;
import app.colorlist.SelectableAdapter;
import app.colorlist.SkuPatternAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EyelashesPatternAdapter extends SkuPatternAdapter<EyelashesPatternAdapter.EyelashPatternItem, EyelashesPatternAdapter.EyelashPatternHolder> {

    public EyelashesPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    @Override
    public int getViewType() {
        // The single view type reported to the base class is PATTERN's ordinal.
        return ViewType.PATTERN.ordinal();
    }

    @WorkerThread
    @Override
    public EyelashPatternItem createDefaultItem(SkuUnit2.PatternItem pattern) {
        return new EyelashPatternItem(pattern);
    }

    @Override
    public void onBindViewHolder(EyelashPatternHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Loads the thumbnail after the base bind for every row, the default included.
        holder.loadImage(getItem(position).getThumbnail());
    }

    @WorkerThread
    public List<EyelashPatternItem> buildItems(List<SkuUnit2.PatternItem> patterns) {
        final List<EyelashPatternItem> items = new ArrayList<>();
        // The default row comes first, ahead of the SKU patterns in their given order.
        items.add(defaultItem);
        for (SkuUnit2.PatternItem item : patterns) {
            items.add(createDefaultItem(item));
        }
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        // The null check comes first so getPatternItem is never called on a missing item. For
        // example, a non-perfect item at the default position still gets PATTERN.
        if (getItem(position) != null && SkuManager2.isPerfectSku(getItem(position).getPatternItem().getMetadata()))
            return (isDefaultPosition(position) ? ViewType.NONE : ViewType.PATTERN).ordinal();
        else
            return ViewType.PATTERN.ordinal();
    }

    public static class EyelashPatternItem extends BasePatternAdapter.PatternItem {
        /**
         * Creates an item with no SKU pattern behind it.
         */
        public EyelashPatternItem() {
            super();
        }

        @WorkerThread
        public EyelashPatternItem(SkuUnit2.PatternItem pattern) {
            super(pattern);
        }
    }

    public static class EyelashPatternHolder extends BasePatternAdapter.PatternViewHolder {

        public EyelashPatternHolder(View itemView) {
            super(itemView);
        }
    }


    public enum ViewType implements SelectableAdapter.ViewHolderFactory<EyelashPatternHolder> {
        NONE {
            @Override
            public EyelashPatternHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // The NONE layout shows the original, unpatterned look.
                final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_original_feature, parent, false);
                return new EyelashPatternHolder(itemView);
            }
        },
        PATTERN {
            @Override
            public EyelashPatternHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // Inflated without attaching; the RecyclerView adds the view itself.
                final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_feature, parent, false);
                return new EyelashPatternHolder(itemView);
            }
        };
    }
}
