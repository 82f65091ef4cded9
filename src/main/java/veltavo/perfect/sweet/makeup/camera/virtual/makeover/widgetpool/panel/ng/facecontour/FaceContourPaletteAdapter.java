/*
 * Lists face-contour palettes behind a header item. For each SKU there is one PALETTE row followed
 * by its SUB_PALETTE rows, or a NONE row for the none item. setItems2 builds that flat list.
 * fetchItemState loads each row's colors and pairs them with the palette item's sub colors in a
 * PaletteItemState, and bindState uses that state to fill the holder's color chooser, color
 * markers, name visibility and accessibility text. onBindViewHolder sets the activated state and
 * the name texts from the SKU info. loadSkuVariants reads pattern ids for the header row's palette
 * on a worker thread. The static colorBitmapCache supplies the swatch background bitmaps shared by
 * all holders.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.facecontour;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.cache.KeyedCache;
import app.colorlist.ColorItemAdapter;
import app.colorlist.HeaderColorAdapter;
import app.colorlist.SelectableAdapter;
import app.colorpalette.ColorStore;
import app.util.CollectionUtils;

import chooser.ColorChooser;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.google.common.collect.ImmutableList;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Single;

public class FaceContourPaletteAdapter extends HeaderColorAdapter<FaceContourPaletteAdapter.PaletteItem, FaceContourPaletteAdapter.PaletteViewHolder, FaceContourPaletteAdapter.PaletteItemState> {
    // Falls back to decoding the drawable resource, then to a 1x1 placeholder bitmap.
    public static final KeyedCache<Integer> colorBitmapCache = new KeyedCache<Integer>(64) {
        @Override
        public Bitmap create(Integer id) {
            // Tries the base cache's own creation first, and only falls back when its result is
            // not a valid bitmap.
            Bitmap result = (Bitmap) super.create(id);
            if (Bitmaps.isValid(result)) {
                return result;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(Globals.getApp().getResources(), id.intValue());
            if (Bitmaps.isValid(bitmap)) {
                return bitmap;
            }
            // Returning a 1x1 bitmap means callers never receive null, even when the resource
            // cannot be decoded.
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    };

    public FaceContourPaletteAdapter(Activity activity) {
        this(activity, Arrays.asList(ViewType.values()));
    }

    public FaceContourPaletteAdapter(Activity activity, List<? extends SelectableAdapter.ViewHolderFactory<PaletteViewHolder>> viewHolderFactories) {
        super(activity, viewHolderFactories, false);
    }

    /**
     * Looks up the display name in the SKU info by the wrapper's palette id; getPaletteDescription
     * does the same lookup for the label.
     */
    public static String getPaletteName(ColorItemAdapter.ColorItemWrapper paletteItemWrapper) {
        String subId = paletteItemWrapper.getPaletteId();
        SkuInfo skuInfo = paletteItemWrapper.getSkuItem().getSkuInfo();
        return skuInfo.getSubItemName(subId);
    }

    public static String getPaletteDescription(ColorItemAdapter.ColorItemWrapper paletteItemWrapper) {
        String subId = paletteItemWrapper.getPaletteId();
        SkuInfo skuInfo = paletteItemWrapper.getSkuItem().getSkuInfo();
        return skuInfo.getSubItemLabel(subId);
    }

    // Adds a palette header row before the first sub palette of each SKU.
    @Override
    public void setItems2(Iterable<SkuUnit2.PaletteItem> skuPaletteItems) {
        List<PaletteItem> items = new ArrayList<>();
        // SKU ids that already have a PALETTE row. A SKU id seen again later, even after other
        // SKUs, gets no second PALETTE row. For example, inputs A1, A2, B1 give header,
        // PALETTE(A), SUB(A1), SUB(A2), PALETTE(B), SUB(B1).
        Collection<String> addedPaletteIds = new ArrayList<>();
        // The shared header item is always row 0.
        items.add((PaletteItem) this.headerItem);
        for (SkuUnit2.PaletteItem skuItem : skuPaletteItems) {
            if (!addedPaletteIds.contains(skuItem.getSkuId())) {
                // The PALETTE row wraps the same SKU item as the first sub row that follows it.
                // The NONE item also gets one of these rows if its SKU id is new.
                items.add(new PaletteItem(skuItem, ViewType.PALETTE));
                addedPaletteIds.add(skuItem.getSkuId());
            }
            // createItem gives the NONE sentinel a NONE row and every other item a SUB_PALETTE
            // row.
            items.add(createItem(skuItem));
        }
        setItems(items);
    }

    @WorkerThread
    public List<SkuUnit2.PatternItem> loadSkuVariants(SkuUnit2 skuUnit) {
        int headerIndex = findHeaderIndex();
        // Without a header row there is no palette to query, so no variants are returned.
        if (headerIndex == -1) {
            return Collections.emptyList();
        }
        List<SkuUnit2.PatternItem> items = new ArrayList<>();
        // Uses HIGHLIGHT when the unit's subtypes include it, and CONTOUR otherwise. The combined
        // contour-and-highlight position is also accepted, so patterns that cover both areas
        // match.
        int position = (skuUnit.getSubTypes().contains(ItemSubType.HIGHLIGHT) ? TemplateConsts.PatternPosition.HIGHLIGHT
                : TemplateConsts.PatternPosition.CONTOUR).getValue();
        int position2 = TemplateConsts.PatternPosition.combine(TemplateConsts.PatternPosition.CONTOUR, TemplateConsts.PatternPosition.HIGHLIGHT);
        List<Integer> availablePositions = Arrays.asList(Integer.valueOf(position), Integer.valueOf(position2));
        // Patterns are looked up by the header row's palette guid and sub palette id.
        List<String> patternIds = PanelDataCenter.getPaletteColorIdsWithType(getItem(headerIndex).getSkuItem().getPaletteGuid(), getItem(headerIndex).getSkuItem().subPaletteId, availablePositions, null);
        if (!CollectionUtils.isEmpty(patternIds)) {
            for (String patternId : patternIds) {
                items.add(new SkuUnit2.PatternItem(skuUnit.getSelectable(), patternId));
            }
        }
        // When no pattern ids are found, the unit's fallback items are returned instead. The cast
        // goes through List<?> because their declared element type differs.
        return items.isEmpty() ? (List<SkuUnit2.PatternItem>) (List<?>) skuUnit.getFallbackItems() : items;
    }

    /**
     * Returns the position of the first row, in list order, whose SKU id equals paletteId, or -1
     * if none matches. indexOf searches the list again to turn the matched object into its index.
     */
    public int findPaletteIndex(String paletteId) {
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            PaletteItem paletteItem = (PaletteItem) it.next();
            if (paletteItem.getSkuItem().getSkuId().equals(paletteId)) {
                return this.items.indexOf(paletteItem);
            }
        }
        return -1;
    }

    @Override
    public PaletteItem createItem(SkuUnit2.PaletteItem item) {
        // NONE is matched by identity with the sentinel, not by equals.
        return item == SkuUnit2.PaletteItem.NONE ? new PaletteItem(item, ViewType.NONE) : new PaletteItem(item, ViewType.SUB_PALETTE);
    }

    @Override
    public void onBindViewHolder(PaletteViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Marks the row activated whenever its position is selected.
        holder.itemView.setActivated(isSelectedPosition(position));
        PaletteItem paletteItemWrapper = getItem(position);
        holder.setNameText(getPaletteName(paletteItemWrapper));
        holder.setName(getPaletteDescription(paletteItemWrapper));
    }

    @Override
    public void bindState(PaletteViewHolder holder, PaletteItemState itemState) {
        super.bindState(holder, itemState);
        PaletteItem paletteItem = itemState.paletteItem;
        int nameVisibility = View.VISIBLE;
        // The selection-related state counts when the row is selected, or when its SKU item is
        // purchasable or removable.
        boolean visible = itemState.isSelected() || paletteItem.getSkuItem().isPurchasable() || paletteItem.getSkuItem().isRemovable();
        // Compared only with the first selected position, not with every selected one.
        boolean selected = itemState.position == getFirstSelectedPosition();
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            // When consultation prefs hold a brand id, the current brand setting's saved flag must
            // also be true.
            visible &= ConsultationModeUnit.getCurrentBrandSetting().getSavedBrand();
        }
        // The name is hidden with GONE when the description is empty, or when this row is the
        // first selected one and visible. Otherwise it is VISIBLE.
        if (TextUtils.isEmpty(getPaletteDescription(paletteItem)) || (selected && visible)) {
            nameVisibility = View.GONE;
        }
        holder.setNameVisibility(nameVisibility);
        // Only SUB_PALETTE rows draw swatches and set the accessibility description.
        if (PaletteItem.getViewType(paletteItem) == ViewType.SUB_PALETTE) {
            List<Integer> colorIndexIds = paletteItem.getSkuItem().getColorIndexes();
            List<YMKPrimitiveData.ColorData> colors = new ArrayList<>();
            // With no color indexes, all sub colors are shown in their own order and no markers
            // are updated.
            if (CollectionUtils.isEmpty(colorIndexIds)) {
                colors = itemState.subColors;
            } else {
                for (int i = 0; i < colorIndexIds.size(); i++) {
                    int colorIndex = colorIndexIds.get(i).intValue();
                    // Out-of-range indices are logged and skipped. Each marker slot follows its
                    // swatch's position in colors, so a skipped index shifts the later markers.
                    if (colorIndex < itemState.subColors.size()) {
                        // Example: indexes [0, 3] with two sub colors. Index 0 fills marker slot 0
                        // and swatch 0, and index 3 is logged and skipped. The holder has two
                        // marker ids, so at most two in-range indexes fit.
                        holder.updateColorVisibilityAt(colors.size(), paletteItem, colorIndex);
                        colors.add(itemState.subColors.get(colorIndex));
                    } else {
                        Log.wtfThrowable("FaceContourPaletteAdapter", new Throwable("paletteId:" + paletteItem.getSkuItem().getSkuId() + " paletteColorIndex:" + paletteItem.getSkuItem().subPaletteId));
                    }
                }
            }
            holder.bindColors(colors);
            // With the layout built by setItems2, this is the SKU's PALETTE row. So position minus
            // headerPosition is the sub row's 1-based number within its SKU: a header at 1 and a
            // sub row at 3 give 2.
            int headerPosition = findPaletteIndex(paletteItem.getSkuItem().getSkuId());
            SkuUnit2.SkuItem skuItem = paletteItem.getSkuItem();
            SkuInfo skuInfo = skuItem.getSkuInfo();
            String subPopupPath = skuInfo.getSubItemPopupPath(paletteItem.getPaletteId());
            // Falls back to the sub item's label when it has no popup path.
            if (TextUtils.isEmpty(subPopupPath)) {
                subPopupPath = skuInfo.getSubItemLabel(paletteItem.getPaletteId());
            }
            // Joins the swatch count, the sub-palette string and the row's number, for example 2,
            // the string, then 2.
            String subColorLabel = colors.size() + Globals.getApp().getString(R.string.accessibility_sub_palette) + (itemState.position - headerPosition);
            holder.setDescription(subPopupPath + " " + subColorLabel + Globals.getApp().getString(R.string.accessibility_button));
        }
    }

    /**
     * Updates the colors of every SUB_PALETTE row of that SKU and then redraws all rows. paletteId
     * must not be null, because equals is called on it.
     */
    public void updateSubPalette(List<YMKPrimitiveData.ColorData> colors, String paletteId) {
        for (int i = 0; i < getItemCount(); i++) {
            PaletteItem paletteItem = getItem(i);
            if (PaletteItem.getViewType(paletteItem) == ViewType.SUB_PALETTE && paletteId.equals(paletteItem.getSkuItem().getSkuId())) {
                paletteItem.updateColors(colors);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public Object getKey(int position) {
        PaletteItem paletteItem = getItem(position);
        // Including the view type keeps a PALETTE row and its first sub row, which wrap the same
        // item, from sharing a key.
        return paletteItem.getPaletteId() + "_" + paletteItem.getSkuItem().subPaletteId + "_" + getItemViewType(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions for which isNonHeaderAt is true report NONE, whatever view type the item
        // stores.
        if (isNonHeaderAt(position)) {
            return ViewType.NONE.ordinal();
        }
        return PaletteItem.getViewType(getItem(position)).ordinal();
    }

    @Override
    @NonNull
    public Single<PaletteItemState> fetchItemState(final int position) {
        final PaletteItem paletteItem = getItem(position);
        // The row's colors load asynchronously and are then combined with the palette item's sub
        // colors into the bind state.
        return ColorItemAdapter.loadColorsObservable(paletteItem).map(colors -> createPaletteItemState(position, paletteItem, colors));
    }

    public static PaletteItemState createPaletteItemState(int position, PaletteItem item, List colors) throws Exception {
        return new PaletteItemState(position, item, colors, item.getPaletteItem().getSubColors());
    }

    public static class PaletteItemState extends ColorItemAdapter.ColorItemData {
        public final PaletteItem paletteItem;
        /**
         * The full sub color list that bindState indexes into with the SKU's color indexes.
         */
        public final List<YMKPrimitiveData.ColorData> subColors;

        public PaletteItemState(int position, @NonNull PaletteItem item, @NonNull List<YMKPrimitiveData.ColorData> colors, @NonNull List<YMKPrimitiveData.ColorData> subColorsIn) {
            super(position, item, colors);
            this.subColors = subColorsIn;
            this.paletteItem = item;
        }
    }

    public static final class PaletteItem extends ColorItemAdapter.ColorItemWrapper {
        /**
         * Fixed when the item is created, and it decides which layout the row inflates.
         */
        public final ViewType viewType;

        public PaletteItem(SkuUnit2.PaletteItem item, ViewType viewType) {
            super(item);
            this.viewType = viewType;
        }

        public static ViewType getViewType(PaletteItem item) {
            return item.viewType;
        }
    }

    public static class PaletteViewHolder extends ColorItemAdapter.ColorViewHolder {
        /**
         * Marker view ids indexed by swatch slot in updateColorVisibilityAt; only two slots exist.
         */
        public static final List<Integer> colorIndexIds = ImmutableList.of(Integer.valueOf(R.id.colorPickerAdjustMarkerIndex1), Integer.valueOf(R.id.colorPickerAdjustMarkerIndex2));
        public ColorChooser colorChooser;
        public final TextView nameView;
        public View multiColorView;

        public PaletteViewHolder(View itemView) {
            this(itemView, true);
        }

        public PaletteViewHolder(View itemView, boolean isSingleColor) {
            super(itemView, isSingleColor);
            this.nameView = (TextView) findViewById2(R.id.itemName);
            this.multiColorView = findViewById2(R.id.paletteMultiColor);
        }

        public void bindColors(List<YMKPrimitiveData.ColorData> colors) {
            // A new chooser is built on every bind. It uses the first colors.size() color view
            // ids, no arrows, and cached normal and shine backgrounds.
            this.colorChooser = new ColorChooser.Builder(this.multiColorView).setColorIds(ColorChooser.colorViewIds.subList(0, colors.size())).setArrowIds(Collections.emptyList()).setDefaultDrawable(new BitmapDrawable(Globals.getApp().getResources(), (Bitmap) FaceContourPaletteAdapter.colorBitmapCache.get(Integer.valueOf(R.drawable.colorbtn_eyeshadow_color)))).setSelectedDrawable(new BitmapDrawable(Globals.getApp().getResources(), (Bitmap) FaceContourPaletteAdapter.colorBitmapCache.get(Integer.valueOf(R.drawable.colorbtn_eyeshadow_color_shine)))).enableLabels().build();
            View view = this.multiColorView;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            ColorChooser colorChooser = this.colorChooser;
            if (colorChooser != null) {
                colorChooser.applyColors(colors, true);
                // With one color, the second chooser slot and the second marker are hidden.
                if (colors.size() == 1) {
                    this.colorChooser.getView().findViewById(R.id.colorChooser2).setVisibility(View.GONE);
                    findViewById2(R.id.colorPickerAdjustMarkerIndex2).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void setColors(List<YMKPrimitiveData.ColorData> colors) {
        }

        public void setName(CharSequence name) {
            if (TextUtils.isEmpty(name)) {
                // INVISIBLE keeps the name's layout space when there is no text.
                this.nameView.setVisibility(View.INVISIBLE);
                return;
            }
            this.nameView.setVisibility(View.VISIBLE);
            this.nameView.setText(name);
        }

        public void setNameVisibility(int visibility) {
            TextView textView = this.nameView;
            if (textView != null) {
                textView.setVisibility(visibility);
            }
        }

        public final void updateColorVisibilityAt(int index, PaletteItem item, int itemIndex) {
            // The marker is shown only when ColorStore has a color for this SKU guid, item guid
            // and color index. INVISIBLE keeps its layout space.
            findViewById2(colorIndexIds.get(index).intValue()).setVisibility(ColorStore.getInstance().hasColor(item.getSkuItem().getSkuGuid(), item.getSkuItem().getGuid(), itemIndex) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Each constant inflates its own layout, and the constant's ordinal serves as the RecyclerView
     * view type int.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<PaletteViewHolder> {
        NONE {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
                return new PaletteViewHolder(LayoutInflater.from(container.getContext()).inflate(R.layout.item_template_face_contour_none, container, false));
            }
        },
        PALETTE {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
                return new PaletteViewHolder(LayoutInflater.from(container.getContext()).inflate(R.layout.item_template_face_contour, container, false));
            }
        },
        SUB_PALETTE {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
                return new PaletteViewHolder(LayoutInflater.from(container.getContext()).inflate(R.layout.item_template_face_contour_sub_palette, container, false));
            }
        }
    }
}
