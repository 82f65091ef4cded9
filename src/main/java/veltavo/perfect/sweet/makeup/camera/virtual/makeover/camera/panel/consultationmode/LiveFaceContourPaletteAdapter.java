/*
 * Drives the face contour and highlight palette list in consultation mode on top of
 * FaceContourPaletteAdapter. The selected row's SKU and sub palette decide which pattern items a
 * SkuUnit2 is given, with the unit's defaults as the fallback. findSubPalettePosition maps a
 * palette guid back to a row. Binding marks selection and gives rows where isNonHeaderAt holds a
 * spoken label chosen by the stored subType. It also swaps PALETTE row backgrounds between luxury
 * drawables and the originals that the PALETTE factory saved in view tags. View type integers are
 * ViewType ordinals, in the order passed to the superclass.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.WorkerThread;

import app.appinfo.PfCommons;
import app.colorlist.SelectableAdapter.ViewHolderFactory;
import app.content.AccessibilityUtils;
import app.util.CollectionUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.facecontour.FaceContourPaletteAdapter;

import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode.FeatureMode;
import com.pf.ymk.template.TemplateConsts.PatternPosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LiveFaceContourPaletteAdapter extends FaceContourPaletteAdapter {
    /**
     * Chooses the feature named in the accessibility label: CONTOUR gives the contour pattern
     * feature, and any other value gives the highlight feature.
     */
    public final ItemSubType subType;

    public LiveFaceContourPaletteAdapter(Activity activity, ItemSubType subType) {
        super(activity, Arrays.asList(ViewType.values()));
        this.subType = subType;
    }

    @Override
    @WorkerThread
    public List<SkuUnit2.PatternItem> loadSkuVariants(SkuUnit2 skuUnit) {
        int position = this.getFirstSelectedPosition();
        // With no row selected there is no SKU to query, so no variants are returned.
        if (position == -1) {
            return Collections.emptyList();
        } else {
            List<SkuUnit2.PatternItem> items = new ArrayList<>();
            int patternPosition;
            // A unit whose sub types include HIGHLIGHT queries the highlight slot; every other
            // unit, including one with neither type, queries the contour slot.
            if (skuUnit.getItemSubTypes().contains(ItemSubType.HIGHLIGHT)) {
                patternPosition = PatternPosition.HIGHLIGHT.getPosition();
            } else {
                patternPosition = PatternPosition.CONTOUR.getPosition();
            }

            // The combined CONTOUR plus HIGHLIGHT position is always queried as well, so patterns
            // stored for both slots at once are picked up alongside the single-slot ones. For a
            // highlight unit the list is [highlight position, combined position].
            int combinedPosition = PatternPosition.combine(new PatternPosition[]{PatternPosition.CONTOUR, PatternPosition.HIGHLIGHT});
            List<Integer> positions = Arrays.asList(patternPosition, combinedPosition);
            // Color set ids are looked up for the selected row's SKU guid and sub palette id, and
            // each returned id becomes one pattern item on the unit's current SKU.
            List<String> patternGuids = PanelDataCenter.getColorSetIdsByIndexes(this.getItem(position).getPaletteItem().getSku().getGuid(), this.getItem(position).getPaletteItem().getSubPaletteId(), positions, null);
            if (!CollectionUtils.isEmpty(patternGuids)) {
                for (String patternGuid : patternGuids) {
                    items.add(new SkuUnit2.PatternItem(skuUnit.getCurrentSku(), patternGuid));
                }
            }

            // Without matching patterns the unit's own pattern items are used.
            return items.isEmpty() ? skuUnit.getDefaultPatternItems() : items;
        }
    }

    /**
     * The first sub palette row of a palette guid; the palette row itself when the palette has no
     * sub palette row, -1 when the guid is not listed.
     */
    public int findSubPalettePosition(String guid) {
        int paletteRow = -1;
        for (int i = 0; i < getItemCount(); ++i) {
            // A null guid matches no row and yields -1. Matching rows are checked in order: the
            // first SUB_PALETTE match returns at once, while the first other match is only
            // remembered. Example: guid g on rows 3 (PALETTE) and 4 (SUB_PALETTE) gives 4, and on
            // row 3 alone it gives 3.
            if (guid == null || !guid.equals(getItem(i).getGuid())) {
                continue;
            }
            if (getItemViewType(i) == ViewType.SUB_PALETTE.ordinal()) {
                return i;
            }
            if (paletteRow == -1) {
                paletteRow = i;
            }
        }
        return paletteRow;
    }

    @Override
    public void onBindViewHolder(final PaletteViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Uses isSelectedPosition, so every selected row is marked, not only the first.
        holder.setItemSelected(this.isSelectedPosition(position));
        if (this.isNonHeaderAt(position)) {
            Resources r = PfCommons.getAppContext().getResources();
            String feature= "";
            if(subType == ItemSubType.CONTOUR){
                feature = AccessibilityUtils.getFeatureModeDescription(FeatureMode.FACE_CONTOUR_PATTERN);
            } else{
                feature = AccessibilityUtils.getFeatureModeDescription(FeatureMode.FACE_HIGHLIGHT);
            }
            // The label is the turn-off text, then the feature, then the button text, joined
            // without separators.
            String description = r.getString(R.string.accessibility_turn_off) +
                    feature +
                    r.getString(R.string.accessibility_button);
            holder.itemView.setContentDescription(description);
        }else {
            // Holders are recycled, so both branches must set the backgrounds. Otherwise a holder
            // that last showed a luxury SKU would keep the luxury drawables on an ordinary row.
            if (holder.getItemViewType() == LiveFaceContourPaletteAdapter.ViewType.PALETTE.ordinal()) {
                SkuUnit2.PaletteItem paletteItem = getItem(position).getPaletteItem();
                if(SkuUnit2.isLuxurySku(paletteItem.getSkuGuid())){
                    final View itemNameTV = holder.itemView.findViewById(R.id.itemName);
                    final View itemBorder = holder.itemView.findViewById(R.id.itemBorder);
                    itemNameTV.setBackgroundResource(R.drawable.bg_item_luxury_template_text);
                    itemBorder.setBackgroundResource(R.drawable.image_selector_item_sku_series_luxury_selected);
                } else {
                    final View itemNameTV = holder.itemView.findViewById(R.id.itemName);
                    final View itemBorder = holder.itemView.findViewById(R.id.itemBorder);
                    // Restores the drawables that the PALETTE factory stored at inflation in each
                    // view's tag, keyed by that view's own id.
                    itemNameTV.setBackground((Drawable) itemNameTV.getTag(R.id.itemName));
                    if (itemBorder != null) {
                        itemBorder.setBackground((Drawable) itemBorder.getTag(R.id.itemBorder));
                    }
                }
            }
        }
    }

    public enum ViewType implements ViewHolderFactory<PaletteViewHolder> {
        NONE {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new PaletteViewHolder(inflater.inflate(ConsultationModeUnit.isOptionW()? R.layout.item_color_none_accessibility: R.layout.item_color_none, parent, false));
            }
        },
        PALETTE {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(ConsultationModeUnit.isOptionW()? R.layout.item_template_live_contour_accessibility: R.layout.item_template_live_contour, parent, false);
                View itemName = view.findViewById(R.id.itemName);
                // Saves the layout's original background in a tag keyed by the view id before any
                // binding changes it, so onBindViewHolder can put it back after a luxury row.
                itemName.setTag(R.id.itemName, itemName.getBackground());
                // Not every palette layout has an itemBorder view.
                View itemBorder = view.findViewById(R.id.itemBorder);
                if (itemBorder != null) {
                    itemBorder.setTag(R.id.itemBorder, itemBorder.getBackground());
                }
                return new PaletteViewHolder(view, !ConsultationModeUnit.isOptionW());
            }
        },
        SUB_PALETTE {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(ConsultationModeUnit.isOptionW()? R.layout.item_template_face_contour_sub_palette_accessibility: R.layout.item_template_face_contour_sub_palette, parent, false);
                // Sub palette rows get no saved background tags, and onBindViewHolder swaps
                // backgrounds only on PALETTE rows.
                return new PaletteViewHolder(view);
            }
        };

        private ViewType() {
        }
    }
}
