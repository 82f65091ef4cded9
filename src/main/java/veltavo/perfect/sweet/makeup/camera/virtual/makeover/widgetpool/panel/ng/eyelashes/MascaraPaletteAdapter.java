/*
 * Shows a mascara colour list with a header row first and one row per SKU palette after it, using
 * a none layout and a colour layout. Each row's colours are loaded asynchronously and wrapped in a
 * ColorItemData with its position and item. When a row is bound, a shop view is shown only if the
 * resource preloader is ready, the SKU's metadata is the very same object as
 * SkuManager2.perfectSkuMetadata, and the row is selected; otherwise it is hidden.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyelashes;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.colorlist.ColorItemAdapter;
import app.colorlist.HeaderColorAdapter;
import app.colorlist.SelectableAdapter;

import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;

import app.util.ConcatLists;

import preload.ResourcePreloader;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

public class MascaraPaletteAdapter extends HeaderColorAdapter<ColorItemAdapter.ColorItemWrapper, ColorItemAdapter.ColorViewHolder, ColorItemAdapter.ColorItemData> {

    public MascaraPaletteAdapter(Activity activity, List<SkuUnit2.PaletteItem> items) {
        super(activity, Arrays.asList(ViewType.values()));
        // headerItem sits at position 0 and the converted palettes follow, so SKU rows start at 1.
        setItems(ConcatLists.concatVarargs(Collections.singletonList(headerItem), toItems(items)));
    }

    @Override
    public ColorItemAdapter.ColorItemWrapper createItem(SkuUnit2.PaletteItem rawItem) {
        return new ColorItemAdapter.ColorItemWrapper(rawItem);
    }

    @Override
    public void onBindViewHolder(ColorItemAdapter.ColorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Reads the metadata of the item at this row, so the header item's wrapper must also
        // supply a SKU with metadata.
        SkuMetadata skuData = getItem(position).getSku().getMetadata();
        // This compares references with ==, not equals, so an equal but distinct metadata object
        // gives false.
        boolean showShopView = skuData == SkuManager2.perfectSkuMetadata;

        View shopView = holder.itemView.findViewById(R.id.shopView);
        // Layouts without a shopView view return null here and skip the visibility update.
        if (shopView != null) {
            // For example, with the preloader ready and a perfect-SKU row that is not selected,
            // the view is GONE; selecting the row shows it on its next bind.
            shopView.setVisibility(ResourcePreloader.isReady() && showShopView && (isSelectedPosition(position)) ? View.VISIBLE : View.GONE);
        }
    }

    @NonNull
    @Override
    public Single<ColorItemAdapter.ColorItemData> fetchItemState(final int relativePosition) {
        final ColorItemAdapter.ColorItemWrapper item = getItem(relativePosition);
        // The colour list emitted by loadColorsObservable is wrapped with the position captured
        // before loading.
        return ColorItemAdapter.loadColorsObservable(item).map(
                colors -> buildHolder(relativePosition, item, colors)
        );
    }

    /**
     * Declared to throw Exception so it fits the RxJava map lambda.
     */
    public static ColorItemAdapter.ColorItemData buildHolder(int relativePosition, @NonNull ColorItemAdapter.ColorItemWrapper item, List colors) throws Exception {
        return new ColorItemAdapter.ColorItemData(relativePosition, item, colors);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions where isNonHeaderAt returns true get the NONE layout, and all others get
        // COLOR.
        return (isNonHeaderAt(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
    }
    
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorItemAdapter.ColorViewHolder> {
        NONE {
            @Override
            public ColorItemAdapter.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // Uses the passed inflater, while COLOR builds one from the parent's context.
                final View itemView = inflater.inflate(R.layout.item_color_feature_none, parent, false);
                return new ColorItemAdapter.ColorViewHolder(itemView);
            }
        },
        COLOR {
            @Override
            public ColorItemAdapter.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // Inflated without attaching; the RecyclerView adds the view itself.
                final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature, parent, false);
                return new ColorItemAdapter.ColorViewHolder(itemView);
            }
        };

    }
}
