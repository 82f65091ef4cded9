/*
 * Builds the eyeliner color list for a recycler: a leading header entry followed by one wrapped
 * item per palette entry. The enum supplies one view-holder factory per row layout, and the
 * constructor fixes the item order once. fetchItemState later loads each row's colors
 * asynchronously and pairs them with the row position for binding.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeliner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.colorlist.ColorItemAdapter;
import app.colorlist.HeaderColorAdapter;
import app.colorlist.SelectableAdapter;

import io.reactivex.Single;

import app.util.ConcatLists;

public class EyelinerPaletteAdapter extends HeaderColorAdapter<ColorItemAdapter.ColorItemWrapper, ColorItemAdapter.ColorViewHolder, ColorItemAdapter.ColorItemData> {
    /**
     * The constants are passed to the parent as a list in declaration order, and each constant's
     * ordinal is the view-type number getItemViewType returns: NONE is 0 and COLOR is 1.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorItemAdapter.ColorViewHolder> {
        NONE {
            @Override
            public ColorItemAdapter.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ColorItemAdapter.ColorViewHolder(
                        inflater.inflate(R.layout.item_color_feature_none, parent, false));
            }
        },
        COLOR {
            @Override
            public ColorItemAdapter.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_color_feature, parent, false);
                return new ColorItemAdapter.ColorViewHolder(itemView);
            }
        },
        ;
    }

    public EyelinerPaletteAdapter(Activity activity, Iterable<SkuUnit2.PaletteItem> paletteItems) {
        super(activity, Arrays.asList(ViewType.values()));
        // The "none" entry always comes first, followed by the palette colors.
        Iterable<ColorItemAdapter.ColorItemWrapper> templateItems = ConcatLists
                .concatVarargs(Collections.singletonList(headerItem),
                        toItems(paletteItems));
        // The concatenated iterable is copied into a concrete list before setItems, so positions
        // are fixed at construction; with three palette entries the list holds four items, and
        // palette entry n sits at position n + 1.
        setItems(com.google.common.collect.Lists.newArrayList(templateItems));
    }

    @Override
    public ColorItemAdapter.ColorItemWrapper createItem(SkuUnit2.PaletteItem item) {
        return new ColorItemAdapter.ColorItemWrapper(item);
    }

    @NonNull
    @Override
    public Single<ColorItemAdapter.ColorItemData> fetchItemState(int position) {
        ColorItemAdapter.ColorItemWrapper item = getItem(position);
        // The result is emitted only after the item's colors have loaded, and it carries the same
        // position that was requested, so a caller can match it back to its row.
        return ColorItemAdapter.loadColorsObservable(item)
                .map(colors -> toItemData(position, item, colors));
    }

    /**
     * Static so it can serve as the mapping step above; it only bundles its arguments into a
     * ColorItemData.
     */
    public static ColorItemAdapter.ColorItemData toItemData(int position, ColorItemAdapter.ColorItemWrapper item,
            List colors) throws Exception {
        return new ColorItemAdapter.ColorItemData(position, item, colors);
    }

    @Override
    public int getItemViewType(int position) {
        return (isNonHeaderAt(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
    }
}
