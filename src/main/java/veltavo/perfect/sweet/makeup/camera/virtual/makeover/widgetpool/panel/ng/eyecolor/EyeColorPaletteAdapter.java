/*
 * Shows a palette list with a single cell layout and loads each cell's colours asynchronously.
 * fetchItemState takes the wrapper at a position, loads its colours through loadColorsObservable,
 * and maps them through buildHolder into a ColorItemData that carries the position, the item and
 * the colour list. A set of edited positions records cells passed to markEdited. setItems2 empties
 * that set before giving new palettes to the superclass, so marks from an old list never point at
 * the new list's cells.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyecolor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;

public final class EyeColorPaletteAdapter extends ColorItemAdapter<EyeColorPaletteAdapter.PaletteItem, EyeColorPaletteAdapter.PaletteHolder, ColorItemAdapter.ColorItemData> {

    /** Positions whose palette took the picker's own colours in this panel. */
    private final java.util.Set<Integer> editedPositions = new java.util.HashSet<>();

    public EyeColorPaletteAdapter(Activity activity) {
        // The factory list is every ViewType constant, and getItemViewType returns ordinals of
        // these same constants, so COLOR, ordinal 0, is the only layout ever requested.
        super(activity, Arrays.asList(ViewType.values()));
    }

    @NonNull
    @Override
    public Single<ColorItemAdapter.ColorItemData> fetchItemState(final int relativePosition) {
        final ColorItemAdapter.ColorItemWrapper item = getItem(relativePosition);
        // relativePosition is captured before loading, so the built ColorItemData keeps the
        // position that was asked for.
        return ColorItemAdapter.loadColorsObservable(item).map(colors -> buildHolder(relativePosition, item, colors));
    }

    /** A cell can take the picker's colours when it holds a palette. */
    public boolean isEditable(int position) {
        // The bounds are checked before getItem, so -1 or getItemCount() returns false without
        // reading an item.
        return position >= 0 && position < getItemCount() && getItem(position) != null;
    }

    public void markEdited(int position) {
        // Being a set, marking the same position twice keeps one entry.
        editedPositions.add(position);
    }

    public boolean isEdited(int position) {
        return editedPositions.contains(position);
    }

    @Override
    public void setItems2(final Iterable<SkuUnit2.PaletteItem> skuSets) {
        // Positions index the old list, so they are dropped before the new palettes arrive.
        editedPositions.clear();
        super.setItems2(skuSets);
    }

    @Override
    public PaletteItem createItem(SkuUnit2.PaletteItem paletteItem) {
        return new PaletteItem(paletteItem);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same layout; there is no header or none cell here.
        return ViewType.COLOR.ordinal();
    }

    /**
     * Declared to throw Exception so it can sit inside the RxJava map lambda, whose function type
     * allows checked exceptions.
     */
    public static ColorItemAdapter.ColorItemData buildHolder(int relativePosition, @NonNull ColorItemAdapter.ColorItemWrapper item, List colors) throws Exception {
        return new ColorItemAdapter.ColorItemData(relativePosition, item, colors);
    }

    public static class PaletteItem extends ColorItemAdapter.ColorItemWrapper {

        public PaletteItem(@NonNull SkuUnit2.PaletteItem delegate) {
            super(delegate);
        }
    }

    public static class PaletteHolder extends ColorItemAdapter.ColorViewHolder {
        public PaletteHolder(View itemView) {
            super(itemView);
        }
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<PaletteHolder> {
        COLOR {
            @Override
            public PaletteHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // Builds its inflater from the parent's context and inflates with attachToRoot
                // false, leaving the RecyclerView to attach the view.
                final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature, parent, false);
                return new PaletteHolder(itemView);
            }
        };

    }
}
