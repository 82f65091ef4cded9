/*
 * Shows contour pattern SKUs in a RecyclerView with a single view type. setPatternItems wraps each
 * SKU pattern item and passes the whole list to setItems. onBindViewHolder lets the base class
 * bind the row, then loads that item's thumbnail into the holder.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.colorlist.BasePatternAdapter;
import app.colorlist.SelectableAdapter;
import app.colorlist.SkuPatternAdapter;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContourPatternAdapter extends SkuPatternAdapter<BasePatternAdapter.PatternItem, BasePatternAdapter.PatternViewHolder> {
    /**
     * There is only one layout, so getViewType and getItemViewType both return the PATTERN
     * ordinal. That ordinal is its index in the factory list given to the base constructor.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<BasePatternAdapter.PatternViewHolder> {
        PATTERN {
            @Override
            public BasePatternAdapter.PatternViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
                final int layoutID = R.layout.item_contour_pattern;
                return new BasePatternAdapter.PatternViewHolder(layoutInflater.inflate(layoutID, parent, false));
            }
        }
    }

    public ContourPatternAdapter(@NonNull Fragment fragment, RecyclerView recyclerView) {
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    @Override
    public int getViewType() {
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public BasePatternAdapter.PatternItem createDefaultItem(SkuUnit2.PatternItem item) {
        return null;
    }

    @Override
    public int getItemViewType(int position){
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public void onBindViewHolder(BasePatternAdapter.PatternViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The thumbnail is loaded after the base bind, and it comes from the item at the same
        // position.
        holder.loadImage(getItem(position).getThumbnail());
    }

    public final void setPatternItems(Iterable<SkuUnit2.PatternItem> objects) {
        // Each call builds a fresh list in input order and replaces the items in one setItems
        // call. An empty iterable yields an empty list.
        List<BasePatternAdapter.PatternItem> items = new ArrayList<>();

        for (SkuUnit2.PatternItem item : objects) {
            items.add(new BasePatternAdapter.PatternItem(item));
        }

        setItems(items);
    }
}
