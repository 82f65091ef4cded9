/*
 * Shows the eyebrow color palettes as a list of swatches. The constructor passes the SKU palette
 * items to setItems2, and createItem wraps a single palette item in a ColorItemWrapper.
 * fetchItemState loads an item's colors asynchronously and emits them together with the row's
 * index. getItemViewType picks either the "none" layout or the color swatch layout, through the
 * ordinals of the ViewType factories given to the superclass.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyebrows;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import app.colorlist.ColorItemAdapter;
import app.colorlist.HeaderColorAdapter;
import app.colorlist.SelectableAdapter;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import io.reactivex.Single;

public class EyebrowsPaletteAdapter extends HeaderColorAdapter<ColorItemAdapter.ColorItemWrapper, ColorItemAdapter.ColorViewHolder, ColorItemAdapter.ColorItemData> {
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorItemAdapter.ColorViewHolder> {
        NONE {
            @Override
            public ColorItemAdapter.ColorViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                // The none entry uses the supplied inflater, while the color entry below inflates
                // through the parent's context. Both use attachToRoot false, so the list attaches
                // the view.
                return new ColorItemAdapter.ColorViewHolder(inflater.inflate(R.layout.item_color_feature_none, parent, false));
            }
        },
        COLOR {
            @Override
            public ColorItemAdapter.ColorViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature, parent, false);
                return new ColorItemAdapter.ColorViewHolder(view);
            }
        };
    }

    public EyebrowsPaletteAdapter(final Activity activity,
                                  final List<SkuUnit2.PaletteItem> palettes) {
        // Factories are registered in ViewType.values() order, so NONE sits at index 0 and COLOR
        // at index 1. These are the ordinals that getItemViewType returns.
        super(activity, Arrays.asList(ViewType.values()));

        setItems2(palettes);
    }

    @NonNull
    @Override
    public Single<ColorItemAdapter.ColorItemData> fetchItemState(final int nonHeaderPosition) {
        // The index excludes header rows. It is copied into the emitted ColorItemData so the
        // loaded colors can be matched back to the same row.
        final ColorItemAdapter.ColorItemWrapper item = getItem(nonHeaderPosition);
        return ColorItemAdapter.loadColorsObservable(item).map(color -> {
            return new ColorItemAdapter.ColorItemData(nonHeaderPosition, item, color);
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A true result from isNonHeaderAt maps to NONE (type 0), and false maps to COLOR (type
        // 1).
        return (isNonHeaderAt(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
    }

    @Override
    public ColorItemAdapter.ColorItemWrapper createItem(SkuUnit2.PaletteItem paletteItem) {
        return new ColorItemAdapter.ColorItemWrapper(paletteItem);
    }
}
