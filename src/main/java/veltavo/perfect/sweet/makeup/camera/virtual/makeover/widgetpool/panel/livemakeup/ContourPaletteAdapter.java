/*
 * Builds the face-contour color list: createItem wraps each SKU palette as a FaceContourItem,
 * whose colors come from the effects currently applied in LiveSettings when that palette is the
 * stored secondary color. fetchItemState loads an item's colors asynchronously, and
 * getItemViewType picks one of two holder factories by ordinal. Palette rows use a two-slot color
 * chooser. Its swatch bitmaps come from a thumbnail cache keyed by resource id and shared by every
 * palette holder.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.cache.KeyedCache;
import app.colorlist.ColorItemAdapter;
import app.colorlist.HeaderColorAdapter;
import app.colorlist.SelectableAdapter;

import io.reactivex.Single;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import chooser.ColorChooser;

import com.pf.common.utility.Bitmaps;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContourPaletteAdapter extends HeaderColorAdapter<ColorItemAdapter.ColorItemWrapper, ColorItemAdapter.ColorViewHolder, ColorItemAdapter.ColorItemData>{

    public static class FaceContourItem extends ColorItemAdapter.ColorItemWrapper{

        public FaceContourItem(SkuUnit2.PaletteItem paletteItem) {
            super(paletteItem);
        }

        @Override
        public List<YMKPrimitiveData.ColorData> getColorList() {
            LiveSettings liveSettings = LiveSettings.getInstance();
            BeautyMode beautyMode = BeautyMode.FACE_CONTOUR;
            String secondaryColor = liveSettings.getSecondaryColor(beautyMode);
            SkuUnit2.PaletteItem palette = getPalette();

            // This matches only when a secondary color is stored and equals this palette's GUID,
            // ignoring case. An empty or missing stored value falls through to the palette's own
            // colors.
            if(!TextUtils.isEmpty(secondaryColor) && palette.getGuid().equalsIgnoreCase(secondaryColor)) {
                List<YMKPrimitiveData.ColorData> effects = LiveSettings.getInstance().getEffects(beautyMode);
                // A null or empty effect list also falls back to the palette colors. Otherwise
                // callers get a read-only view of the live effects, so they cannot change the
                // LiveSettings list through it.
                return effects == null || effects.isEmpty() ? super.getColorList() : Collections.unmodifiableList(effects);
            }

            return super.getColorList();
        }
    }

    /**
     * These are the holder factories, indexed by ordinal. The constructor passes values() in
     * declaration order, so each ordinal returned by getItemViewType is that factory's index in
     * the list.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorItemAdapter.ColorViewHolder>{
        NONE{
            @Override
            public ColorItemAdapter.ColorViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent){
                final int layoutID = R.layout.item_color_none_eye_color_video;
                return new ItemViewHolder(layoutInflater.inflate(layoutID, parent, false));
            }
        },
        PALETTE{
            @Override
            public ColorItemAdapter.ColorViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent){
                final int layoutID = R.layout.item_live_palette_color_previewer_two_color;
                return new ItemViewHolder.PaletteItemViewHolder(layoutInflater.inflate(layoutID, parent, false));
            }
        };
    }

    @Override
    @NonNull
    public Single<ColorItemAdapter.ColorItemData> fetchItemState(final int position) {
        final ColorItemAdapter.ColorItemWrapper item = getItem(position);
        return ColorItemAdapter.loadColorsObservable(item).map(colorLists -> new ColorItemAdapter.ColorItemData(position, item, colorLists));
    }

    public ContourPaletteAdapter(Activity activity) {
        super(activity, Arrays.asList(ViewType.values()));
    }

    @Override
    public ColorItemAdapter.ColorItemWrapper createItem(SkuUnit2.PaletteItem items ){
      return new FaceContourItem(items);
    }
    @Override
    public int getItemViewType(int position) {
        // A position where isNonHeaderAt is true gets the NONE layout; every other position gets
        // the two-color palette layout.
        final ViewType viewType = isNonHeaderAt(position) ? ViewType.NONE : ViewType.PALETTE;
        return viewType.ordinal();
    }

    public static class ItemViewHolder extends ColorItemAdapter.ColorViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public static final class PaletteItemViewHolder extends ItemViewHolder {
            /**
             * This cache is static, so it is shared by every palette holder. Its keys are drawable
             * resource ids.
             */
            public static final KeyedCache<Integer> thumbnailCache = new KeyedCache<Integer>(64) {
                @Override public Bitmap create(Integer key) {
                    Bitmap bitmap = super.create(key);
                    if (Bitmaps.isValid(bitmap)) {
                        return bitmap;
                    }

                    // This line is reached only when the base result is not valid. If decoding
                    // fails too, a blank 1x1 ARGB_8888 bitmap is returned, so the BitmapDrawables
                    // built in the constructor always get a bitmap.
                    bitmap = BitmapFactory.decodeResource(Globals.getContext().getResources(), key);
                    return Bitmaps.isValid(bitmap) ? bitmap : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                }
            };

            public final ColorChooser panel;

            public PaletteItemViewHolder(View view) {
                super(view);

                // Binds only the first two color views, with no arrow views and with labels
                // enabled. The default and selected swatches use the cached bitmaps of the plain
                // and shine eyeshadow buttons.
                this.panel = new ColorChooser.Builder(view).setColorIds(ColorChooser.colorViewIds.subList(0, 2)).setArrowIds(Collections.<Integer>emptyList()).enableLabels().setDefaultDrawable(new BitmapDrawable(Globals.getContext().getResources(), thumbnailCache.get(R.drawable.colorbtn_eyeshadow_color))).setSelectedDrawable(new BitmapDrawable(Globals.getContext().getResources(), thumbnailCache.get(R.drawable.colorbtn_eyeshadow_color_shine))).build();

                // INVISIBLE, unlike GONE, hides the close icon but keeps its space in the row
                // layout.
                itemView.findViewById(R.id.panel_beautify_template_close_icon).setVisibility(View.INVISIBLE);
            }

            /**
             * The chooser gets the colors first, with true as the second argument, and only then
             * is the row made visible.
             */
            public void bindItems(List<YMKPrimitiveData.ColorData> items) {
                this.panel.applyColors(items, true);
                this.itemView.setVisibility(View.VISIBLE);
            }
        }
    }
}
