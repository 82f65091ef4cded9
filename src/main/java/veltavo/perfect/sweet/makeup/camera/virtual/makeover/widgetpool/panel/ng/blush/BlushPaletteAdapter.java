/*
 * Backs a palette picker list in which position 0 is a fixed header cell and each later position
 * wraps one palette from the iterable given to the constructor. Each cell's colours load
 * asynchronously through fetchItemState. getItemViewType picks one of two ViewType factories,
 * whose ordinals index the list handed to the base adapter. Positions can be flagged through
 * markEdited, which keeps them in a set apart from the items.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.blush;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Collections;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.colorlist.ColorItemAdapter;
import app.colorlist.HeaderColorAdapter;
import app.colorlist.SelectableAdapter;

import app.util.ConcatLists;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import io.reactivex.Single;

/**
 * Adapter for blush palette selection.
 */
public class BlushPaletteAdapter extends HeaderColorAdapter<ColorItemAdapter.ColorItemWrapper, ColorItemAdapter.ColorViewHolder, ColorItemAdapter.ColorItemData> {

    public BlushPaletteAdapter(Activity activity, Iterable<SkuUnit2.PaletteItem> eyeShadowPaletteItems) {
        super(activity, Arrays.asList(ViewType.values()));

        // The header goes first, so palette i of the iterable lands at position i + 1. An empty
        // iterable leaves only the header.
        setItems(ConcatLists.concatVarargs(Collections.singletonList(headerItem), toItems(eyeShadowPaletteItems)));
    }

    /** Positions whose palette took the picker's own colours in this panel. */
    private final java.util.Set<Integer> editedPositions = new java.util.HashSet<>();

    /** A cell can take the picker's colours when it holds a palette (not the header). */
    public boolean isEditable(int position) {
        // Position 0 is the header, so it is rejected. The range check runs before getItem, so an
        // out-of-range position never reaches it, and any int is a valid argument.
        return position > 0 && position < getItemCount() && getItem(position) != null;
    }

    public void markEdited(int position) {
        // The set is a HashSet, so marking the same position twice keeps a single entry.
        editedPositions.add(position);
    }

    @NonNull
    @Override
    public Single<ColorItemAdapter.ColorItemData> fetchItemState(int position) {
        final ColorItemAdapter.ColorItemWrapper itemWrapper = getItem(position);
        // The wrapper is captured before the load, so the result pairs the requested position and
        // item with the colours once they arrive.
        return ColorItemAdapter.loadColorsObservable(itemWrapper).map(colors -> new ColorItemAdapter.ColorItemData(position, itemWrapper, colors));
    }

    @Override
    public ColorItemAdapter.ColorItemWrapper createItem(SkuUnit2.PaletteItem item) {
        return new ColorItemAdapter.ColorItemWrapper(item);
    }

    @Override
    public int getItemViewType(int position) {
        final ViewType viewType = (isNonHeaderAt(position)) ? ViewType.NONE : ViewType.COLOR;
        // The ordinal equals the constant's index in the list given to super, because values()
        // returns constants in ordinal order.
        return viewType.ordinal();
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorItemAdapter.ColorViewHolder> {
        NONE() {
            @Override
            public ColorItemAdapter.ColorViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
                // Inflated with attachToRoot false because the RecyclerView attaches item views
                // itself.
                return new ColorItemAdapter.ColorViewHolder(layoutInflater.inflate(R.layout.item_color_feature_none_ex, parent, false));
            }
        },
        COLOR() {
            @Override
            public ColorItemAdapter.ColorViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
                // Takes its inflater from the parent's context instead of the one passed in.
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature_ex, parent, false);
                return new ColorItemAdapter.ColorViewHolder(view);
            }
        };
    }
}
