/*
 * Binds palette rows to colour swatch cells in a list. ColorItemWrapper wraps a PaletteItem
 * together with its chosen colours. ColorItemData snapshots a row's position, colours and
 * visibility flags, and ColorViewHolder pushes those into a set of optional swatch, mask, gloss
 * and label views. bindState ties these together: it runs the base binding first, then sets
 * colours, name, serial visibility and the two marker views. A row's colours come from its stored
 * selection when there is one, else from its palette; loadColorsObservable resolves them lazily
 * and writes the result back as the selection.
 */
package app.colorlist;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.colorpalette.ColorStore;
import app.util.CollectionUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.PaletteItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;
import com.pf.ymk.model.YMKPrimitiveData.LipstickStyle;

import java.util.ArrayList;
import java.util.List;

import w.MultiColorView;
import w.TintableImageView;
import w.TwoColorGradientView;

import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * Subclasses supply createItem. toItems and setItems2 turn palette items into rows through it, one
 * row per palette item, in input order.
 */
public abstract class ColorItemAdapter<ITEM extends ColorItemAdapter.ColorItemWrapper, VH extends ColorItemAdapter.ColorViewHolder, VH_DATA extends ColorItemAdapter.ColorItemData> extends SkuListAdapter<ITEM, VH, VH_DATA> {

    public static class ColorItemData extends SkuItemAdapter.ItemState {
        public final ColorItemWrapper item;
        public final List<ColorData> colors;
        public final boolean visible;
        public final boolean sortable;

        public ColorItemData(int position, @NonNull ColorItemWrapper item, @NonNull List<ColorData> colors) {
            super(position, item.getSkuItem());
            this.item = item;
            this.colors = colors;
            // Computed once, when the snapshot is built, through shouldShowItem. That method is
            // @WorkerThread and may read consultation settings, so snapshots belong off the main
            // thread, and the flag is not refreshed if those settings change later.
            this.visible = isItemVisible(item);
            // True only for the palette's "none" entry. bindState passes this flag to
            // setNoneVisible.
            this.sortable = item.getSku().isNone();
        }

        public boolean isVisible() {
            return visible;
        }
    }

    public static class ColorViewHolder extends SkuViewHolder {
        public final MultiColorView colorView;
        public final TintableImageView maskImage;
        public final View hotIcon;
        public final TextView serialNumber;
        public final TwoColorGradientView gradientView;
        public final TintableImageView noneButton;
        public final View glossMask;
        public final View pickerAdjustMarker;

        public ColorViewHolder(View v) {
            this(v, true);
        }

        public ColorViewHolder(View v, boolean withAlternativeView) {
            super(v, withAlternativeView);
            // Rotation follows the activated position: 1 gives 90°, 3 gives 270°, and any other
            // value gives 0. Setting it on every construction also resets a view that was rotated
            // earlier.
            if (SkuItemAdapter.getActivatedPosition() == 1) {
                v.setRotation(90);
            } else if (SkuItemAdapter.getActivatedPosition() == 3) {
                v.setRotation(270);
            } else {
                v.setRotation(0);
            }
            // Any lookup may give null when the layout lacks that id. Most setters below return
            // early on null, so one holder class can serve layouts that carry different subsets of
            // these views.
            colorView = (MultiColorView) findViewById2(R.id.colorItemColor);
            maskImage = (TintableImageView) findViewById2(R.id.colorItemMask);
            hotIcon = findViewById2(R.id.colorItemHotIcon);
            serialNumber = (TextView) findViewById2(R.id.colorItemSerialNumber);
            gradientView = (TwoColorGradientView) findViewById2(R.id.colorItemGradientColor);
            noneButton = (TintableImageView) findViewById2(R.id.btn_livecam_none);
            glossMask = findViewById2(R.id.colorGlossMask);
            pickerAdjustMarker = findViewById2(R.id.colorPickerAdjustMarker);
        }

        /**
         * Drives hotIcon: true makes it VISIBLE, false makes it GONE and frees its space.
         * bindState feeds it the sortable flag.
         */
        public final void setNoneVisible(boolean visible) {
            if (hotIcon != null) {
                hotIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Does nothing here; subclasses may override it.
         */
        public void setSubtitle(String title) {

        }

        /** The camera lists' name for the row's name text. */
        public final void setPrimaryText(String title) {
            setNameText(title);
        }

        public final void setNameText(String title) {
            if (serialNumber == null) {
                return;
            }

            // The literal text "null", in any letter case, is skipped. The view then keeps
            // whatever it showed before, which may be text from an earlier bind of a recycled
            // holder.
            if ("null".equalsIgnoreCase(title)) {
                return;
            }
            serialNumber.setText(title);
        }

        public final void setSerialVisibility(int visibility) {
            if (serialNumber == null) {
                return;
            }
            serialNumber.setVisibility(visibility);
        }

        public final void setSerialTypeface(Typeface tf) {
            if (serialNumber == null) {
                return;
            }
            serialNumber.setTypeface(tf);
        }

        public final void setSerialTextSize(int textSize) {
            if (serialNumber == null) {
                return;
            }
            // The size is taken in raw pixels, not scaled sp.
            serialNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        public void setColors(List<ColorData> colors) {
            if (colorView == null) {
                return;
            }
            // Only one to four colours are drawn; an empty list or five or more give a transparent
            // swatch. Only the single-colour case resets the label colour, so multi-colour
            // swatches keep the colour set before. For example, [red] gives a red background with
            // the default label colour, while [red, blue] gives a two-colour split.
            switch (colors.size()) {
                case 1:
                    ColorData data1 = colors.get(0);
                    setTextColorFor(data1);
                    colorView.setBackgroundColor(data1.getColor());
                    break;
                case 2:
                    ColorData data1_2 = colors.get(0);
                    ColorData data2 = colors.get(1);
                    colorView.setTwoColors(data1_2.getColor(), data2.getColor());
                    break;
                case 3:
                    ColorData data1_3 = colors.get(0);
                    ColorData data2_3 = colors.get(1);
                    ColorData data3 = colors.get(2);
                    colorView.setThreeColors(data1_3.getColor(), data2_3.getColor(), data3.getColor(), 0.8f);
                    break;
                case 4:
                    ColorData data1_4 = colors.get(0);
                    ColorData data2_4 = colors.get(1);
                    ColorData data3_4 = colors.get(2);
                    ColorData data4 = colors.get(3);
                    colorView.setFourColors(data1_4.getColor(), data2_4.getColor(), data3_4.getColor(), data4.getColor());
                    break;
                default:
                    colorView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        public void setColorsWithStyle(@NonNull List<ColorData> colorList, LipstickStyle lipstickStyle) {
            // The gradient highlight shows only with at least two colours and a non-null style
            // whose mode is not none, and it then blends the first two colours. One colour with
            // any style, or two colours with a null style, hides it.
            if (colorList.size() < 2) {
                setHighlightVisible(false);
            } else {
                if (lipstickStyle != null && !lipstickStyle.getMode().isNone()) {
                    setGradientColors(colorList.get(0).getColor(), colorList.get(1).getColor());
                    setHighlightVisible(true);
                } else {
                    setHighlightVisible(false);
                }
            }
        }

        public final void setMaskBitmap(Bitmap maskBitmap) {
            if (maskImage == null) {
                return;
            }
            // Passing the view's resources lets the drawable scale the bitmap for the view's
            // display density.
            Drawable maskDrawable = new BitmapDrawable(maskImage.getContext().getResources(), maskBitmap);
            setMaskDrawable(maskDrawable);
        }

        public final void setMaskDrawable(Drawable maskDrawable) {
            if (maskImage == null) {
                return;
            }
            maskImage.setImageDrawable(maskDrawable);
            maskImage.invalidateTint();
        }

        public final void setMaskBitmapWithColor(Bitmap maskBitmap, int color) {
            if (maskImage == null) {
                return;
            }

            maskImage.setImageBitmap(maskBitmap);

            // A single colour becomes a state list that covers every state, so the mask keeps the
            // same tint whether it is pressed, selected or neither.
            ColorStateList colorState = ColorStateList.valueOf(color);
            maskImage.setColorFilter(colorState);
        }

        public void setIconColor(int color) {
            if (noneButton != null) {
                ColorStateList colorState = ColorStateList.valueOf(color);
                noneButton.setColorFilter(colorState);
            }
        }

        public void setTextColorFor(ColorData color) {
            if (serialNumber == null) {
                return;
            }

            int textColor;
            // Only a near-white swatch, with every channel at 230 or above, gets the grey label,
            // so the text stays readable. For example, (240,240,240) gives 0x8A8A8A, (240,229,240)
            // gives the default, and null gives the default.
            if (color == null || color.getRed() < 230 || color.getGreen() < 230 || color.getBlue() < 230) {
                textColor = getDefaultTextColor();
            } else {
                textColor = Color.rgb(0x8A, 0x8A, 0x8A);
            }
            serialNumber.setTextColor(textColor);
        }

        /**
         * White is the label colour on any swatch that is not near white; subclasses override this
         * to change it.
         */
        public int getDefaultTextColor() {
            return Color.WHITE;
        }

        /**
         * Drives pickerAdjustMarker, not hotIcon. bindState sets it from whether ColorStore holds
         * an entry for the row.
         */
        public void setHotIconVisible(boolean isHot) {
            if (pickerAdjustMarker == null) {
                return;
            }
            pickerAdjustMarker.setVisibility(isHot ? View.VISIBLE : View.GONE);
        }

        /**
         * INVISIBLE keeps the view's layout space, so the cell does not reflow. Unlike most
         * setters, neither this nor setGradientColors checks for null, so every layout used with
         * them must contain colorItemGradientColor.
         */
        public void setHighlightVisible(boolean visible) {
            gradientView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        public void setGradientColors(int color1, int color2) {
            gradientView.setColors(color1, color2);
        }

        public final void setGlossBitmap(Bitmap bitmap) {
            if (glossMask == null) {
                return;
            }
            // Each call builds a new drawable and forces the view visible; only hideGloss removes
            // it again.
            BitmapDrawable drawable = new BitmapDrawable(glossMask.getContext().getResources(), bitmap);
            glossMask.setBackground(drawable);
            glossMask.setVisibility(View.VISIBLE);
        }

        public final void hideGloss() {
            if (glossMask == null) {
                return;
            }
            glossMask.setVisibility(View.GONE);
        }
    }

    /**
     * Several getters are aliases: getGuid, getPaletteGuid and getId all give the palette guid,
     * and getPaletteId and getSubItemId both give the palette id.
     */
    public static class ColorItemWrapper extends SkuItem {

        public ColorItemWrapper(PaletteItem s) {
            super(s);
        }

        /** The palette's guid and its SKU item's guid, as the camera panels ask them of a row. */
        public String getGuid() {
            return getPaletteItem().getGuid();
        }

        public String getItemGuid() {
            return getPaletteItem().getItemGuid();
        }

        public String getPaletteGuid() {
            return getGuid();
        }

        public String getId() {
            return getGuid();
        }

        /** The palette id (the SKU item's sub item id) the panels look names and labels up by. */
        public String getPaletteId() {
            return getPaletteItem().getPaletteId();
        }

        public String getSubItemId() {
            return getPaletteId();
        }

        /** The row takes new colours (its palette's, and its selection when that was the whole palette). */
        public void setColors(List<ColorData> colors) {
            updateColors(colors);
        }

        public com.pf.ymk.model.BeautyMode getMode() {
            return getPaletteItem().getBeautyMode();
        }

        public int getColorCount() {
            com.pf.ymk.model.YMKPrimitiveData.PaletteData data = getPaletteItem().getPaletteData();
            // Gives 0 when the palette has no data object.
            return data != null ? data.getColorCount() : 0;
        }

        public String getLabelText() {
            return getPaletteItem().getLabel();
        }

        /** The row's colours: the stored selection when there is one, else its palette's. */
        public List<ColorData> getColors() {
            // A non-empty selection wins; a null or empty selection falls back to the palette's
            // own colours.
            return !CollectionUtils.isEmpty(getSelectedColors()) ? getSelectedColors() : getPaletteItem().getColors();
        }

        /** The pattern the row's palette goes with. */
        public veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.PatternItem getPattern() {
            return getPaletteItem().getPattern();
        }

        /** The row's key: its palette's SKU item key. */
        public String getKey() {
            return getPaletteItem().getKey();
        }
    }

    public ColorItemAdapter(final Activity activity, final List<? extends ViewHolderFactory<VH>> viewHolderProvider) {
        this(activity, viewHolderProvider, true);
    }

    public ColorItemAdapter(final Activity activity, final List<? extends ViewHolderFactory<VH>> viewHolderProvider, boolean accessibilityEnabled) {
        super(activity, viewHolderProvider, accessibilityEnabled);
    }

    /**
     * Uses the same preference as getColors: the selection when non-empty, else the palette's
     * colours, wrapped in a Single that is ready at once.
     */
    public static SingleSource<List<ColorData>> resolveColorsSingle(ColorItemWrapper item) throws Exception {
        if (!CollectionUtils.isEmpty(item.getSelectedColors()))
            return Single.just(item.getSelectedColors());

        return Single.just(item.getSku().getColors());
    }

    /**
     * setSelectedColors stores a copy. The returned list is the caller's own, so later edits to it
     * do not reach the item.
     */
    public static List<ColorData> applyColors(ColorItemWrapper item, List<ColorData> data) throws Exception {
        item.setSelectedColors(data);

        return data;
    }

    public static Single<List<ColorData>> loadColorsObservable(ColorItemWrapper item) {
        // defer postpones the read until subscription, so each subscriber sees the item's current
        // selection. map then stores the result as the selection, so after a first load the
        // selection equals the palette colours, which is the case in which updateColors keeps the
        // two in step.
        return Single.defer(() -> resolveColorsSingle(item))
                .map(data -> (List<ColorData>) applyColors(item, data));
    }

    /**
     * Called from toItems, and also from HeaderColorAdapter's constructor to build its header row.
     */
    public abstract ITEM createItem(PaletteItem s);

    public final List<ITEM> toItems(final Iterable<PaletteItem> skuSets) {
        final List<ITEM> items = new ArrayList<>();
        for (final PaletteItem s : skuSets) {
            items.add(createItem(s));
        }
        return items;
    }

    @Deprecated
    public void setItems2(final Iterable<PaletteItem> skuSets) {
        // Sets exactly the converted rows; HeaderColorAdapter overrides this to prepend its
        // header.
        setItems(toItems(skuSets));
    }

    @WorkerThread
    public static boolean shouldShowItem(ColorItemWrapper item) {
        final SkuUnit2.SkuItem<?> skuItem = item.getSkuItem();
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            return ConsultationModeUnit.getCurrentBrandSetting().getSavedBrand() && skuItem.isValid();
        } else {
            return skuItem.isValid();
        }
    }

    public static boolean isItemVisible(ColorItemWrapper item) {
        return shouldShowItem(item);
    }

    public final boolean isCurrentPosition(int position, boolean isVisible) {
        int curVisiblePos = getFirstSelectedPosition();
        // Both conditions must hold: the position is the first selected one and the caller's
        // visible flag is set.
        return position == curVisiblePos && isVisible;
    }

    public final boolean shouldShowAt(int position, boolean isVisible) {
        if (VideoConsultationUtility.isInMeeting()) {
            // Always shown during a video consultation
            return true;
        }

        // Outside a meeting, a row shows only when a brand id exists, consultation has started,
        // the row is not the current visible selection, and it is not locked; with no brand id it
        // is always hidden. For example, if consultation has started and row 2 is selected and
        // visible, row 2 is hidden while an unlocked row 3 is shown.
        boolean isCur = isCurrentPosition(position, isVisible);
        return QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ?
                !(!ConsultationModeUnit.getCurrentBrandSetting().isStarted() || (isCur || this.isLockedAt(position))) : false;
    }

    public final boolean isLockedAt(int position) {
        // getItem reads the list by index, so an out-of-range position throws.
        SkuItem item = this.getItem(position);
        return item.getSkuItem().isLocked();
    }

    @Override
    public void bindState(VH holder, VH_DATA data) {
        // The base binding runs first, so the settings below override anything it set on the same
        // views.
        super.bindState(holder, data);
        holder.setColors(data.colors);
        holder.setNameText(data.item.getSkuName());
        holder.setSerialVisibility(shouldShowAt(data.position, data.visible) ? View.VISIBLE : View.GONE);
        holder.setNoneVisible(data.sortable);
        // The lookup key pairs the palette guid with the row's product id.
        holder.setHotIconVisible(ColorStore.getInstance().hasEntry(data.item.getSku().getGuid(), data.item.getProductId()));
    }
}
