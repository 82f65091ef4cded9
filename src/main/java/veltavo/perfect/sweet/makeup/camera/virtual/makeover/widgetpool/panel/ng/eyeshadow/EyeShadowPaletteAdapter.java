/*
 * Feeds an eye-shadow list whose rows are a kept header, then one palette row per SKU, then, for
 * SKUs with several consecutive palette items, one sub-palette row per item. Each sub row's layout
 * is picked from how many colours it shows. setItems2 builds the row list, createItem chooses each
 * sub row's ViewType, and the ViewType enum inflates the matching holder. Binding runs in two
 * steps: onBindViewHolder sets the subtitle and name, and fetchItemState loads colours
 * asynchronously into a LoadedItem that bindState applies to swatches, markers, the gap and the
 * accessibility text. updateColorsForSku and updateColors change colours on existing rows and
 * request rebinds.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.colorlist.ColorItemAdapter;
import app.colorlist.HeaderColorAdapter;
import app.colorlist.SelectableAdapter;
import app.colorpalette.ColorStore;
import app.util.CollectionUtils;
import app.util.StringUtils2;
import app.util.ViewSet;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.google.common.collect.ImmutableList;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import w.RoundedColorView;

import io.reactivex.Single;

public class EyeShadowPaletteAdapter extends HeaderColorAdapter<EyeShadowPaletteAdapter.PaletteItem, EyeShadowPaletteAdapter.ItemViewHolder, EyeShadowPaletteAdapter.LoadedItem> {

    /**
     * Holder for the header and PALETTE rows. Its colour, marker, gap and image methods do nothing
     * here, so bindState can call them on any holder; SubPaletteViewHolder overrides them to draw
     * swatches.
     */
    public static class ItemViewHolder extends ColorItemAdapter.ColorViewHolder {
        public final TextView itemName;

        public ItemViewHolder(View itemView) {
            this(itemView, true);
        }

        /**
         * byTouch goes to ColorViewHolder unchanged; the one-argument constructor passes true.
         */
        public ItemViewHolder(View itemView, boolean byTouch) {
            super(itemView, byTouch);
            itemName = (TextView) findViewById(R.id.itemName);
        }

        /**
         * An empty or null name hides the label with INVISIBLE, so the label keeps its layout
         * space; otherwise the text is set and shown.
         */
        public void setItemName(CharSequence itemName) {
            if (TextUtils.isEmpty(itemName)) {
                this.itemName.setVisibility(View.INVISIBLE);
            }
            else {
                this.itemName.setVisibility(View.VISIBLE);
                this.itemName.setText(itemName);
            }
        }

        /**
         * Unlike setItemName, this tolerates a layout without an itemName view; bindState uses it
         * to hide the name with GONE.
         */
        public void setItemNameVisibility(int visibility) {
            if(itemName != null) {
                itemName.setVisibility(visibility);
            }
        }

        public void bindColors(List<YMKPrimitiveData.ColorData> colors) {
        }

        public void setColors(List<YMKPrimitiveData.ColorData> colors) {

        }

        public void setColorMarker(int index, PaletteItem item, int colorDataIndex) {

        }

        public void setColorGapVisible(boolean visible) {

        }

        public void loadImageFile(String colorPickerPicturePath) {

        }
    }

    /**
     * Pairs a SKU palette item with the row type it is drawn as. setItems2 can wrap the same SKU
     * item twice: once as its SKU's PALETTE row and once as a sub row.
     */
    public static final class PaletteItem extends ColorItemAdapter.ColorItemWrapper {
        public final ViewType viewType;

        public PaletteItem(SkuUnit2.PaletteItem item, ViewType viewType) {
            super(item);
            this.viewType = viewType;
        }

        public static ViewType getViewType(PaletteItem item) {
            return item.viewType;
        }
    }

    /**
     * Views of one colour swatch: a solid colour plus two overlays, of which setColors shows
     * exactly one.
     */
    public static class ColorSwatchHolder {
        public final RoundedColorView colorView;
        public final RoundedImageView textureImageView;
        public final RoundedImageView shimmerImageView;

        public ColorSwatchHolder(View colorItemView) {
            colorView = colorItemView.findViewById(R.id.colorView);
            textureImageView = colorItemView.findViewById(R.id.textureGeneralImageView);
            shimmerImageView = colorItemView.findViewById(R.id.textureShimmerImageView);
        }
    }

    /**
     * Holder for every sub-palette layout. It is always wired to five swatches and five markers,
     * whatever colour count the inflated layout is for.
     */
    public static class SubPaletteViewHolder extends ItemViewHolder {
        public final List<ColorSwatchHolder> colorSwatches;
        public final ImageView paletteImage;
        public final View colorGap;

        public SubPaletteViewHolder(View itemView)  {
            super(itemView);
            colorSwatches = ImmutableList.of(
                    new ColorSwatchHolder(itemView.findViewById(R.id.color1)),
                    new ColorSwatchHolder(itemView.findViewById(R.id.color2)),
                    new ColorSwatchHolder(itemView.findViewById(R.id.color3)),
                    new ColorSwatchHolder(itemView.findViewById(R.id.color4)),
                    new ColorSwatchHolder(itemView.findViewById(R.id.color5))
            );
            paletteImage = (ImageView) findViewById(R.id.palette_item_image);
            colorGap = findViewById(R.id.color_gap);
        }

        @Override
        public void setColors(List<YMKPrimitiveData.ColorData> colors) {
            // An empty or null list leaves the swatches as they were last bound.
            if (CollectionUtils.isEmpty(colors)){
                return;
            }
            // Only the first min(5, colors.size()) swatches change, so with 3 colours swatches 4
            // and 5 keep earlier values. Shimmer colours show the shimmer overlay and hide the
            // texture overlay; other colours do the reverse.
            for (int i = 0; i < colorSwatches.size(); ++i) {
                if (i < colors.size()) {
                    final YMKPrimitiveData.ColorData color = colors.get(i);
                    final ColorSwatchHolder colorSwatch = colorSwatches.get(i);
                    colorSwatch.colorView.setColor(color.getColor());
                    colorSwatch.textureImageView.setVisibility(color.isShimmer() ? View.INVISIBLE : View.VISIBLE);
                    colorSwatch.shimmerImageView.setVisibility(color.isShimmer() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }

        /**
         * Marker ids are indexed by display slot 0 to 4, not by colour data index.
         */
        public static final List<Integer> colorMarkerIds = ImmutableList.of(
                R.id.colorPickerAdjustMarker1,
                R.id.colorPickerAdjustMarker2,
                R.id.colorPickerAdjustMarker3,
                R.id.colorPickerAdjustMarker4,
                R.id.colorPickerAdjustMarker5
        );

        @Override
        public void setColorMarker(int index, PaletteItem item, int colorDataIndex) {
            // The marker in display slot index shows only when ColorStore holds a colour for this
            // SKU guid, item guid and colour data index. index must be below five, or the list
            // lookup throws.
            ViewSet.ofView(itemView, colorMarkerIds.get(index))
                    .setVisibility(ColorStore.getInstance().hasColor(
                            item.getSkuItem().getSkuGuid(),
                            item.getSkuItem().getGuid(),
                            colorDataIndex)
                            ? View.VISIBLE
                            : View.INVISIBLE);
        }

        @Override
        public void setColorGapVisible(boolean visible) {
            // GONE rather than INVISIBLE, so a hidden gap takes no space.
            colorGap.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void loadImageFile(String colorPickerPicturePath) {
            // A path that cannot be decoded gives null, and the previous image stays.
            final Bitmap bitmap = BitmapFactory.decodeFile(colorPickerPicturePath);
            if (bitmap != null) {
                paletteImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Row types, each inflating its own layout. Ordinals matter: getItemViewType returns them, and
     * the default constructor passes values() in declaration order, so each ordinal is also that
     * factory's position in the list.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ItemViewHolder> {
        NONE {
            @Override
            public ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // NONE alone uses the supplied inflater; the others build an inflater from the
                // parent's context.
                final View view = inflater.inflate(R.layout.item_color_feature_none, parent, false);
                return new ItemViewHolder(view);
            }
        },
        PALETTE {
            @Override
            public ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // PALETTE rows use the base holder, so colour binding calls on them have no
                // effect.
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_eye_shadow, parent, false);
                return new ItemViewHolder(view);
            }
        },
        SUB_PALETTE_COLOR_1 {
            @Override
            public ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_1_color, parent, false);
                return new SubPaletteViewHolder(view);
            }
        },
        SUB_PALETTE_COLOR_2 {
            @Override
            public ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_2_color, parent, false);
                return new SubPaletteViewHolder(view);
            }
        },
        SUB_PALETTE_COLOR_3 {
            @Override
            public ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_3_color, parent, false);
                return new SubPaletteViewHolder(view);
            }
        },
        SUB_PALETTE_COLOR_4 {
            @Override
            public ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_4_color, parent, false);
                return new SubPaletteViewHolder(view);
            }
        },
        SUB_PALETTE_COLOR_5 {
            @Override
            public ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_5_color, parent, false);
                return new SubPaletteViewHolder(view);
            }
        },
        /**
         * Chosen for any item with a picture path, whatever its colour count.
         */
        SUB_PALETTE_COLOR_PICTURE {
            @Override
            public ItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_image_color, parent, false);
                return new SubPaletteViewHolder(view);
            }
        }
    }

    /**
     * Registers every ViewType as a factory.
     */
    public EyeShadowPaletteAdapter(Activity activity) {
        this(activity, Arrays.asList(ViewType.values()));
    }

    public EyeShadowPaletteAdapter(Activity activity, List<? extends SelectableAdapter.ViewHolderFactory<ItemViewHolder>> viewHolderFactorys) {
        super(activity, viewHolderFactorys, false);
    }

    /**
     * All three lookups key SkuInfo by the item's sub item id. The name becomes the sub header,
     * the label becomes the item name, and the collage path becomes the subtitle of a lone palette
     * row.
     */
    public static String getSubHeaderText(ColorItemAdapter.ColorItemWrapper item) {
        final String subItemId = item.getSubItemId();
        return item.getSkuItem().getSkuInfo().getSubItemName(subItemId);
    }

    public static String getItemName(ColorItemAdapter.ColorItemWrapper item) {
        final String subItemId = item.getSubItemId();
        return item.getSkuItem().getSkuInfo().getSubItemLabel(subItemId);
    }

    public static String getPaletteTitle(ColorItemAdapter.ColorItemWrapper item) {
        final String subItemId = item.getSubItemId();
        return item.getSkuItem().getSkuInfo().getSubItemCollagePath(subItemId);
    }

    /**
     * Rebuilds the rows from a flat item list, which must be a List because of the cast. The first
     * item of each SKU adds a PALETTE row; if the next item shares its SKU id, it also adds a sub
     * row, and each later item of that SKU adds one more. Example: A1, A2, B1 gives header,
     * PALETTE(A1), sub(A1), sub(A2), PALETTE(B1), so a single-item SKU gets no sub row. A SKU that
     * reappears after another SKU adds only sub rows, with no second PALETTE row.
     */
    @Override
    @SuppressWarnings({"unchecked", "DuplicatedCode"})
    public void setItems2(Iterable<SkuUnit2.PaletteItem> items) {
        final List<SkuUnit2.PaletteItem> paletteItems = (List<SkuUnit2.PaletteItem>)items;
        List<PaletteItem> newItems = new ArrayList<>();
        // Ids of SKUs that already have a PALETTE row; it is a list, so each check scans it.
        Collection<String> coveredSkuIds = new ArrayList<>();
        // keep header item
        newItems.add(headerItem);
        for (int i=0; i<paletteItems.size(); ++i) {
            final SkuUnit2.PaletteItem paletteItem = paletteItems.get(i);
            if (!coveredSkuIds.contains(paletteItem.getSkuId())) {
                newItems.add(new PaletteItem(paletteItem, ViewType.PALETTE));
                coveredSkuIds.add(paletteItem.getSkuId());
                final SkuUnit2.SkuItem nextPaletteItem =
                        ((i < paletteItems.size() - 1) ? paletteItems.get(i + 1) : null);
                if ((nextPaletteItem != null) && TextUtils.equals(paletteItem.getSkuId(), nextPaletteItem.getSkuId())) {
                    // Add the first sub palette item only when it belongs to the same SKU as its next item.
                    newItems.add(createItem(paletteItem));
                }
            } else {
                newItems.add(createItem(paletteItem));
            }
        }
        setItems(newItems);
    }

    /**
     * Returns the position of the first row with this SKU id, which after setItems2 is that SKU's
     * PALETTE row, or -1 if there is none. indexOf finds the item again by equality.
     */
    public int indexOfSku(String skuId) {
        for (PaletteItem item : items) {
            if (item.getSkuItem().getSkuId().equals(skuId)) {
                return items.indexOf(item);
            }
        }
        return -1;
    }

    /**
     * Picks a sub row layout from the colour count shown. With no sub type, the palette's full
     * count is used; with one, the count is capped by the number of colour indices, so 3 indices
     * on a 5-colour palette give SUB_PALETTE_COLOR_3. A count of 0 or above 5 falls back to NONE,
     * and a non-empty picture path overrides everything with SUB_PALETTE_COLOR_PICTURE.
     */
    @Override
    public PaletteItem createItem(SkuUnit2.PaletteItem paletteItem) {
        int numColors;
        if (TextUtils.isEmpty(paletteItem.getSubType())) {
            numColors = paletteItem.getPaletteData().getColorCount();
        }
        else {
            // A patterned palette shows no more colors than it has indices for.
            numColors = Math.min(
                    paletteItem.getColorIndices().size(),
                    paletteItem.getPaletteData().getColorCount());
        }
        ViewType viewType;
        switch (numColors) {
            case 1:
                viewType = ViewType.SUB_PALETTE_COLOR_1;
                break;
            case 2:
                viewType = ViewType.SUB_PALETTE_COLOR_2;
                break;
            case 3:
                viewType = ViewType.SUB_PALETTE_COLOR_3;
                break;
            case 4:
                viewType = ViewType.SUB_PALETTE_COLOR_4;
                break;
            case 5:
                viewType = ViewType.SUB_PALETTE_COLOR_5;
                break;
            default:
                viewType = ViewType.NONE;
        }
        if (!StringUtils2.isNullOrEmpty(paletteItem.getPicturePath())) {
            viewType = ViewType.SUB_PALETTE_COLOR_PICTURE;
        }
        return new PaletteItem(paletteItem, viewType);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        boolean selected = isSelectedPosition(position);
        holder.itemView.setActivated(selected);

        final PaletteItem currentItem = getItem(position);
        final PaletteItem nextItem = (position < getItemCount() - 1) ? getItem(position + 1) : null;
        final ViewType currentViewType = PaletteItem.getViewType(currentItem);

        // With && binding tighter than ||, this reads: not a PALETTE row, or followed by a
        // non-PALETTE row. Sub rows, and a PALETTE row that heads sub rows, show the sub item
        // name. A PALETTE row that is last, or followed by another PALETTE row, shows the collage
        // path instead.
        if (currentViewType != ViewType.PALETTE
                || nextItem != null && PaletteItem.getViewType(nextItem) != ViewType.PALETTE) {
            holder.setSubtitle(getSubHeaderText(currentItem));
        } else {
            holder.setSubtitle(getPaletteTitle(currentItem));
        }
        holder.setItemName(getItemName(currentItem));
    }

    @Override
    public void bindState(ItemViewHolder holder, LoadedItem loadedItem) {
        super.bindState(holder, loadedItem);

        final PaletteItem item = loadedItem.item2;

        boolean selected = isSelectedPosition(loadedItem.position);
        // A row is applicable when loadedItem reports it visible, the SKU is not purchasable, or
        // it is a trial. When a consultation brand id is set, the brand setting must also allow
        // it; the single & evaluates both sides.
        boolean applicable = loadedItem.isVisible() || !item.getSkuItem().isPurchasable() || item.getSkuItem().isTrial();
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            applicable = applicable & ConsultationModeUnit.getCurrentBrandSetting().isApplicable();
        }

        // The name is hidden with GONE when it is empty, or when the row is both selected and
        // applicable.
        holder.setItemNameVisibility(TextUtils.isEmpty(getItemName(item)) || selected && applicable
                ? View.GONE
                : View.VISIBLE);

        // Header and PALETTE rows have no swatches, so binding stops here for them.
        if (PaletteItem.getViewType(item) == ViewType.NONE
                || PaletteItem.getViewType(item) == ViewType.PALETTE){
            return;
        }

        final List<Integer> colorIndices = item.getSkuItem().getColorIndices();

        final List<YMKPrimitiveData.ColorData> specifiedColors;
        // With no colour indices, colours are shown in data order, and markers are checked for the
        // first min(size, 5) of them, each slot matching its data index.
        if (CollectionUtils.isEmpty(colorIndices)) {
            specifiedColors = loadedItem.colors2;
            for (int i = 0; i < Math.min(specifiedColors.size(), SubPaletteViewHolder.colorMarkerIds.size()); ++i) {
                holder.setColorMarker(i, item, i);
            }
        }
        else {
            // With indices, only those inside colors2 are kept. They are packed into consecutive
            // display slots, while each marker still checks its data index. Example: indices [0,
            // 4, 2] with 3 colours skip 4, so slots 0 and 1 show data indices 0 and 2.
            specifiedColors = new ArrayList<>();
            for (int i = 0; i < colorIndices.size(); ++i) {
                int colorDataIndex = colorIndices.get(i);
                if (colorDataIndex < loadedItem.colors2.size()) {
                    holder.setColorMarker(specifiedColors.size(), item, colorDataIndex);
                    specifiedColors.add(loadedItem.colors2.get(colorDataIndex));
                }
            }
        }

        holder.setColors(specifiedColors);
        holder.loadImageFile(item.getSkuItem().getPicturePath());
        // The gap shows only when the next row is a PALETTE row, that is, under the last sub row
        // before the next SKU; the list's final row gets no gap.
        holder.setColorGapVisible(loadedItem.position + 1 < getItemCount()
                && PaletteItem.getViewType(getItem(loadedItem.position + 1)) == ViewType.PALETTE);

        // indexOfSku finds the SKU's PALETTE row, so position minus it gives this sub row's
        // 1-based place in its group: PALETTE at 3 and this row at 5 gives 2.
        final int skuHeaderIndex = indexOfSku(item.getSkuItem().getSkuId());
        final SkuUnit2.SkuItem skuItem = item.getSkuItem();
        final SkuInfo skuInfo = skuItem.getSkuInfo();
        final String popupSubItemName = skuInfo.getSubItemPopupPath(item.getSubItemId());
        // The popup path text wins when non-empty; otherwise the sub item label is used.
        final String subItemName = TextUtils.isEmpty(popupSubItemName)
                ? skuInfo.getSubItemLabel(item.getSubItemId())
                : popupSubItemName;
        // Joins the colour count, the sub palette string and the group ordinal, e.g. 3, then the
        // string, then 2.
        final String subPaletteCount = specifiedColors.size()
                + Globals.getAppContext().getString(R.string.accessibility_sub_palette)
                + (loadedItem.position - skuHeaderIndex);
        final String butTitle = Globals.getAppContext().getString(R.string.accessibility_button);
        holder.setDescription(subItemName + " " + subPaletteCount + butTitle);
    }

    /**
     * Each row of this SKU with a sub row type gets the new colours and a change notice; PALETTE
     * and NONE rows are skipped. notifyDataSetChanged then rebinds every row, even when no row
     * matched.
     */
    public void updateColorsForSku(final List<YMKPrimitiveData.ColorData> colors, String skuId) {
        for (int i=0; i<getItemCount(); ++i) {
            PaletteItem item = getItem(i);
            if (skuId.equals(item.getSkuItem().getSkuId())) {
                if (PaletteItem.getViewType(item) == ViewType.SUB_PALETTE_COLOR_1
                        || PaletteItem.getViewType(item) == ViewType.SUB_PALETTE_COLOR_2
                        || PaletteItem.getViewType(item) == ViewType.SUB_PALETTE_COLOR_3
                        || PaletteItem.getViewType(item) == ViewType.SUB_PALETTE_COLOR_4
                        || PaletteItem.getViewType(item) == ViewType.SUB_PALETTE_COLOR_5
                        || PaletteItem.getViewType(item) == ViewType.SUB_PALETTE_COLOR_PICTURE) {
                    notifyItemChanged(i);
                    item.updateColors(colors);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The key joins sub item id, pattern name and view type, e.g. id_pattern_3. The view type part
     * keeps a SKU's PALETTE row and its first sub row apart, since setItems2 wraps the same item
     * for both.
     */
    @NonNull
    @Override
    public Object getKey(int position) {
        final ColorItemAdapter.ColorItemWrapper item = getItem(position);
        return item.getSubItemId()
                + '_'
                + item.getSkuItem().pattern.getPatternName()
                + '_'
                + getItemViewType(position);
    }

    /**
     * Positions where isNonHeaderAt is true report NONE's ordinal; other positions report their
     * item's own type.
     */
    @Override
    public int getItemViewType(int position) {
        return isNonHeaderAt(position)
                ? ViewType.NONE.ordinal()
                : PaletteItem.getViewType(getItem(position)).ordinal();
    }

    /**
     * Loads colours for the row's item, then wraps them with the position into a LoadedItem for
     * bindState.
     */
    @NonNull
    @Override
    public Single<LoadedItem> fetchItemState(int position) {
        final PaletteItem paletteItem = getItem(position);
        return ColorItemAdapter.loadColorsObservable(paletteItem).map(colors -> createLoadedItem(position, paletteItem, colors));
    }

    /**
     * Keeps the typed item and the palette's own colours (colors2) beside the base class's fields.
     * bindState draws swatches from colors2, not from the loaded colours.
     */
    public static class LoadedItem extends ColorItemAdapter.ColorItemData {
        public final PaletteItem item2;
        public final List<YMKPrimitiveData.ColorData> colors2;

        public LoadedItem(int position, @NonNull PaletteItem item, @NonNull List<YMKPrimitiveData.ColorData> colors, @NonNull List<YMKPrimitiveData.ColorData> colors2) {
            super(position, item, colors);
            this.item2 = item;
            // A null colors2 fails here with a NullPointerException rather than later in
            // bindState.
            this.colors2 = Objects.requireNonNull(colors2);
        }
    }

    /**
     * colors2 is taken from the palette item itself, while colors is what the loader returned.
     */
    public static LoadedItem createLoadedItem(int position, PaletteItem item, List colors) throws Exception {
        return new LoadedItem(position, item, colors, item.getPaletteItem().getColors());
    }

    /** Gives the palette of the guid its new colours and redraws its row. */
    public void updateColors(List<YMKPrimitiveData.ColorData> colors, String paletteGuid) {
        // A negative position from indexOfProduct is skipped, so an unknown guid changes nothing.
        int position = indexOfProduct(paletteGuid);
        if (position >= 0) {
            getItem(position).getPaletteItem().getData().setColors(colors);
            notifyItemChanged(position);
        }
    }
}
