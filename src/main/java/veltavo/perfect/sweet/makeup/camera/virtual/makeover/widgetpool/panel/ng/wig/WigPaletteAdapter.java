/*
 * Supplies a color palette list on top of ColorItemAdapter, where every position uses the single
 * COLOR view type. Its holder lays a fixed texture image under a swatch that is tinted with the
 * item's first color. fetchItemState loads an item's colors asynchronously and wraps them, with
 * the position and the item, into a ColorItemData. createItem wraps each SkuUnit2.PaletteItem in a
 * ColorItemWrapper.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.wig;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.colorlist.ColorItemAdapter;
import app.colorlist.SelectableAdapter;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;

public class WigPaletteAdapter extends ColorItemAdapter<ColorItemAdapter.ColorItemWrapper, WigPaletteAdapter.ColorViewHolder, ColorItemAdapter.ColorItemData> {

    public static class ColorViewHolder extends ColorItemAdapter.ColorViewHolder {
        public ColorViewHolder(View view) {
            super(view);
            ((ImageView) itemView.findViewById(R.id.colorItemColorTexture)).setImageResource(R.drawable.texture_hair);
        }

        @Override
        public final void setColors(@NonNull List<YMKPrimitiveData.ColorData> color) {
            // Only the first color is shown. An empty list leaves the swatch and text color
            // unchanged.
            if (!color.isEmpty()) {
                YMKPrimitiveData.ColorData c = color.get(0);
                setTextColorFor(c);
                // Alpha 204 of 255 makes the swatch 80% opaque, so the texture image shows
                // through.
                colorView.setBackgroundColor(Color.argb(204, c.getRed(), c.getGreen(), c.getBlue()));
            }
        }
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorViewHolder> {
        COLOR{
            @Override
            public ColorViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                return new ColorViewHolder(inflater.inflate(R.layout.item_color_feature, parent, false));
            }
        },
    }

    @Override
    @NonNull
    public Single<ColorItemData> fetchItemState(final int position) {
        final ColorItemWrapper item = getItem(position);
        // The position and item are captured when this is called, and the map step pairs them with
        // the colors once they arrive.
        return loadColorsObservable(item).map(c -> createColorData(position, item, c));
    }

    public static ColorItemData createColorData(int position, ColorItemWrapper item, List c) throws Exception {
        return new ColorItemData(position, item, c);
    }

    public WigPaletteAdapter(Activity activity) {
        super(activity, Arrays.asList(ViewType.values()));
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is COLOR, whose ordinal 0 is its index in the values list given to the base
        // constructor.
        return ViewType.COLOR.ordinal();
    }

    @Override
    public ColorItemWrapper createItem(SkuUnit2.PaletteItem item) {
        return new ColorItemWrapper(item);
    }
}
