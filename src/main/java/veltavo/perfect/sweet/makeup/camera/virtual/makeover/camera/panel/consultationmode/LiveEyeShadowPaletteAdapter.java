/*
 * Eye-shadow palette adapter for consultation mode. The ViewType constants are the holder
 * factories, handed to the base adapter in enum order. Each factory picks an accessibility layout
 * when ConsultationModeUnit.isOptionW() is true. Binding adds selection state, a spoken
 * description for the none row and luxury backgrounds for palette rows. It restores default
 * backgrounds from view tags that the PALETTE factory stores at inflation, so recycled holders do
 * not keep luxury styling.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.content.AccessibilityUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow.EyeShadowPaletteAdapter;
import app.colorlist.SelectableAdapter;

import com.pf.ymk.model.SkuBeautyMode.FeatureMode;

import java.util.Arrays;

public class LiveEyeShadowPaletteAdapter extends EyeShadowPaletteAdapter
{
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position)
    {
        // Base binding runs first; selection state is then set on every row from
        // isSelectedPosition.
        super.onBindViewHolder(holder, position);

        holder.itemView.setSelected(isSelectedPosition(position));

        if (isNoneItem(position))
        {
            Resources resources = Globals.getAppContext().getResources();
            // The spoken text joins the turn-off string, the EYE_SHADOW feature description and
            // the button string, with no separators added.
            String noneAccessibilityStr = resources.getString(R.string.accessibility_turn_off) +
                    AccessibilityUtils.getFeatureModeDescription(FeatureMode.EYE_SHADOW) +
                    resources.getString(R.string.accessibility_button);
            holder.itemView.setContentDescription(noneAccessibilityStr);
        }
        else if (holder.getItemViewType() == ViewType.PALETTE.ordinal())
        {
            // Only luxury SKUs get the luxury backgrounds. Other rows get back the backgrounds
            // kept at inflation, since holders are recycled.
            boolean isLuxury = SkuUnit2.isLuxurySku(getItem(position).getPaletteItem().getSkuGuid());

            if (isLuxury)
            {
                View itemNameRef = holder.itemView.findViewById(R.id.itemName);
                View itemBorderRef = holder.itemView.findViewById(R.id.itemBorder);
                itemNameRef.setBackgroundResource(R.drawable.bg_item_luxury_template_text);
                itemBorderRef.setBackgroundResource(R.drawable.image_selector_item_sku_series_luxury_selected);
            }
            else
            {
                // Non-luxury rows take back the drawables saved by the PALETTE factory; a null tag
                // clears the background.
                View itemNameRef = holder.itemView.findViewById(R.id.itemName);
                View itemBorderRef = holder.itemView.findViewById(R.id.itemBorder);
                itemNameRef.setBackground((Drawable) itemNameRef.getTag(R.id.itemName));
                itemBorderRef.setBackground((Drawable) itemBorderRef.getTag(R.id.itemBorder));
            }
        }
    }

    /**
     * True when the position is not the last row and the row after it is not a PALETTE row. With 5
     * items, position 4 is false because it is last. Position 2 followed by a PALETTE row is
     * false, and position 2 followed by a SUB_PALETTE_COLOR_1 row is true.
     */
    public boolean isIsolatedItem(int position)
    {
        boolean isLastItem = position == getItemCount() - 1;
        boolean isPrevItemSkuLabelType =
                position < getItemCount() - 1 &&
                        getItemViewType(position + 1) == ViewType.PALETTE.ordinal();
        return !isLastItem && !isPrevItemSkuLabelType;
    }

    public LiveEyeShadowPaletteAdapter(Activity activity)
    {
        // The factories go in as a list in declaration order, so each constant's ordinal is its
        // index in that list.
        super(activity, Arrays.asList(ViewType.values()));
    }

    /**
     * Each constant inflates its layout without attaching it to the parent, and reads isOptionW()
     * at holder creation time.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ItemViewHolder>
    {
        NONE
                {
                    @Override
                    public ItemViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent)
                    {
                        // NONE inflates through the supplied inflater and wraps the view in a
                        // plain ItemViewHolder.
                        return new ItemViewHolder(layoutInflater.inflate(
                                ConsultationModeUnit.isOptionW() ? R.layout.item_color_none_accessibility : R.layout.item_color_none,
                                parent,
                                false
                        ));
                    }
                },
        PALETTE
                {
                    @Override
                    public ItemViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent)
                    {
                        View view = LayoutInflater.from(parent.getContext()).inflate(
                                ConsultationModeUnit.isOptionW() ? R.layout.item_template_live_eye_shadow_accessibility : R.layout.item_template_live_eye_shadow,
                                parent, false);
                        View itemName = view.findViewById(R.id.itemName);
                        // Original backgrounds are kept in tags keyed by each view's own id, which
                        // setTag(int, Object) requires to be a resource id.
                        itemName.setTag(R.id.itemName, itemName.getBackground());
                        View itemBorder = view.findViewById(R.id.itemBorder);
                        itemBorder.setTag(R.id.itemBorder, itemBorder.getBackground());
                        return new ItemViewHolder(view);
                    }
                },
        /**
         * The five numbered sub-palette types and SUB_PALETTE_COLOR_PICTURE differ only in layout.
         * Each returns a SubPaletteViewHolder and saves no backgrounds.
         */
        SUB_PALETTE_COLOR_1
                {
                    @Override
                    public ItemViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent)
                    {
                        View view = LayoutInflater.from(parent.getContext()).inflate(
                                ConsultationModeUnit.isOptionW() ? R.layout.item_palette_sku_1_color_cm_accessibility : R.layout.item_palette_sku_1_color_cm,
                                parent, false);
                        return new SubPaletteViewHolder(view);
                    }
                },
        SUB_PALETTE_COLOR_2
                {
                    @Override
                    public ItemViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent)
                    {
                        View view = LayoutInflater.from(parent.getContext()).inflate(
                                ConsultationModeUnit.isOptionW() ? R.layout.item_palette_sku_2_color_cm_accessibility : R.layout.item_palette_sku_2_color_cm,
                                parent, false);
                        return new SubPaletteViewHolder(view);
                    }
                },
        SUB_PALETTE_COLOR_3
                {
                    @Override
                    public ItemViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent)
                    {
                        View view = LayoutInflater.from(parent.getContext()).inflate(
                                ConsultationModeUnit.isOptionW() ? R.layout.item_palette_sku_3_color_cm_accessibility : R.layout.item_palette_sku_3_color_cm,
                                parent, false);
                        return new SubPaletteViewHolder(view);
                    }
                },
        SUB_PALETTE_COLOR_4
                {
                    @Override
                    public ItemViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent)
                    {
                        View view = LayoutInflater.from(parent.getContext()).inflate(
                                ConsultationModeUnit.isOptionW() ? R.layout.item_palette_sku_4_color_cm_accessibility : R.layout.item_palette_sku_4_color_cm,
                                parent, false);
                        return new SubPaletteViewHolder(view);
                    }
                },
        SUB_PALETTE_COLOR_5
                {
                    @Override
                    public ItemViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent)
                    {
                        View view = LayoutInflater.from(parent.getContext()).inflate(
                                ConsultationModeUnit.isOptionW() ? R.layout.item_palette_sku_5_color_cm_accessibility : R.layout.item_palette_sku_5_color_cm,
                                parent, false);
                        return new SubPaletteViewHolder(view);
                    }
                },
        SUB_PALETTE_COLOR_PICTURE
                {
                    @Override
                    public ItemViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent)
                    {
                        View view = LayoutInflater.from(parent.getContext()).inflate(
                                ConsultationModeUnit.isOptionW() ? R.layout.item_palette_sku_image_color_cm_accessibility : R.layout.item_palette_sku_image_color_cm,
                                parent, false);
                        return new SubPaletteViewHolder(view);
                    }
                }
    }
}
