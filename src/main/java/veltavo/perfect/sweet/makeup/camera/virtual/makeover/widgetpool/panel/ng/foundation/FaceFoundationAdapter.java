/*
 * Supplies the foundation color list: each row wraps a palette item, its colors load
 * asynchronously when the base adapter asks for item state, and rows use one of two layouts chosen
 * per position. It keeps its own selectedPosition next to the base adapter's selection, and
 * binding marks a row activated when it is the base adapter's first selected row but not the one
 * recorded here.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.foundation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.colorlist.ColorItemAdapter;
import app.colorlist.ColorItemAdapter.ColorItemData;
import app.colorlist.ColorItemAdapter.ColorItemWrapper;
import app.colorlist.ColorItemAdapter.ColorViewHolder;
import app.colorlist.HeaderColorAdapter;
import app.colorlist.SelectableAdapter.ViewHolderFactory;

import java.util.Arrays;
import java.util.List;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import io.reactivex.Single;

public class FaceFoundationAdapter extends HeaderColorAdapter<ColorItemWrapper, FaceFoundationAdapter.FaceViewHolder, ColorItemData> {

    public FaceFoundationAdapter(Activity activity) {
        super(activity, Arrays.asList(ViewType.values()));
    }

    @Override
    public void onBindViewHolder(FaceViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Example: if the first selected position is 3 and selectedPosition is -1, row 3 is
        // activated; after setSelectedPosition(3, true) it is not.
        holder.itemView.setActivated(position == getFirstSelectedPosition() && position != this.selectedPosition);
    }

    @Override
    @NonNull
    public Single<ColorItemData> fetchItemState(int position) {
        final ColorItemWrapper item = getItem(position);
        // Each emitted ColorItemData carries the requested position together with the item and its
        // loaded colors.
        return ColorItemAdapter.loadColorsObservable(item).map(cdata -> createItemData(position, item, cdata));
    }

    public static ColorItemData createItemData(int position, ColorItemWrapper item, List colors) throws Exception {
        return new ColorItemData(position, item, colors);
    }

    @Override
    public ColorItemWrapper createItem(SkuUnit2.PaletteItem src) {
        return new ColorItemWrapper(src);
    }

    public static class FaceViewHolder extends ColorViewHolder {
        public FaceViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public int getDefaultTextColor() {
            return itemView.getContext().getResources().getColor(R.color.text_color_foundation_color_number);
        }
    }

    public enum ViewType implements ViewHolderFactory<FaceViewHolder> {
        NONE {
            @Override
            public FaceViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new FaceViewHolder(inflater.inflate(R.layout.item_color_feature_none, parent, false));
            }
        },

        COLOR {
            @Override
            public FaceViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new FaceViewHolder(inflater.inflate(R.layout.item_color_feature, parent, false));
            }
        },
    }

    /**
     * -1 means no row is recorded; onBindViewHolder compares against it.
     */
    public int selectedPosition = -1;

    public final void setSelectedPosition(int position, boolean selected) {
        // Deselecting stores -1 whatever position is given; nothing is rebound here, so the change
        // shows on the next bind.
        this.selectedPosition = selected ? position : -1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions where isNonHeaderAt is true use the NONE layout and all others COLOR; the
        // ordinal (0 or 1) matches the factory's index in the list given to the constructor.
        ViewType type = isNonHeaderAt(position) ? ViewType.NONE : ViewType.COLOR;
        return type.ordinal();
    }
}
