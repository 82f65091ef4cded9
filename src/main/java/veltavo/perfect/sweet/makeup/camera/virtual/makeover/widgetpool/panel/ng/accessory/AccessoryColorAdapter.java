/*
 * A RecyclerView adapter that shows one color swatch for each entry of a colored mask list. Every
 * position uses the single COLOR view type. Binding first lets the selectable base class bind,
 * then attaches the click action for that type, then paints the swatch from the entry's colors.
 * indexOfMask lets callers find the position that holds a given mask, so they can select it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.accessory;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.colorlist.SelectableAdapter;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.List;

import w.MultiColorView;

public final class AccessoryColorAdapter extends SelectableAdapter<AccessoryColorAdapter.ColorViewHolder> {
    @NonNull
    public final PanelDataCenter.ColoredMaskList panelData;

    public AccessoryColorAdapter(@NonNull Activity activity, @NonNull PanelDataCenter.ColoredMaskList panelData) {
        // The base adapter gets the view-type factories in ordinal order, so an ordinal from
        // getItemViewType maps back to its factory.
        super(activity, Arrays.asList(ViewType.values()));
        this.panelData = panelData;
    }

    @NonNull
    public PanelDataCenter.ColoredMaskList getPanelData() {
        return panelData;
    }

    public int indexOfMask(@NonNull YMKPrimitiveData.Mask mask) {
        return PanelDataCenter.indexOfMask(
                panelData,
                mask
        );
    }

    @Override
    public int getItemCount() {
        // One swatch for each entry in the panel data, with no extra none item.
        return panelData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // COLOR is the only view type, so every position returns its ordinal, 0.
        return ViewType.COLOR.ordinal();
    }

    @Override
    public void onBindViewHolder(AccessoryColorAdapter.ColorViewHolder holder, int position) {
        // The base binding runs before the click action and the colors are applied to the holder.
        super.onBindViewHolder(holder, position);

        holder.setClickAction(getClickAction(holder.getItemViewType()));

        // Update color
        holder.setColors(panelData.getColors(position));
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<AccessoryColorAdapter.ColorViewHolder> {
        COLOR {
            @Override
            public AccessoryColorAdapter.ColorViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                // The inflater argument is not used here. The view is inflated from the parent's
                // context without attaching, and RecyclerView attaches it later.
                return new AccessoryColorAdapter.ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature, parent, false));
            }
        };
    }

    public static class ColorViewHolder extends SelectableAdapter.SelectableViewHolder {

        public final MultiColorView colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);

            colorView = (MultiColorView) itemView.findViewById(R.id.colorItemColor);

            // The hot badge in this shared color layout is always hidden for accessory colors.
            itemView.findViewById(R.id.colorItemHotIcon).setVisibility(View.GONE);
        }

        /**
         * Chooses the MultiColorView call by list size: one color fills the background, two to
         * four colors split the swatch. An empty list, or one with five or more colors, gives a
         * transparent swatch.
         */
        public final void setColors(@NonNull List<YMKPrimitiveData.ColorData> colors) {
            // update main item image
            if (colors.size() == 1) {
                YMKPrimitiveData.ColorData color = colors.get(0);
                colorView.setBackgroundColor(color.getColor());
            } else if (colors.size() == 2) {
                YMKPrimitiveData.ColorData color1 = colors.get(0);
                YMKPrimitiveData.ColorData color2 = colors.get(1);
                colorView.setTwoColors(color1.getColor(), color2.getColor());
            } else if (colors.size() == 3) {
                YMKPrimitiveData.ColorData color1 = colors.get(0);
                YMKPrimitiveData.ColorData color2 = colors.get(1);
                YMKPrimitiveData.ColorData color3 = colors.get(2);
                colorView.setThreeColors(color1.getColor(), color2.getColor(), color3.getColor(), 0.8f);
            } else if (colors.size() == 4) {
                YMKPrimitiveData.ColorData color1 = colors.get(0);
                YMKPrimitiveData.ColorData color2 = colors.get(1);
                YMKPrimitiveData.ColorData color3 = colors.get(2);
                YMKPrimitiveData.ColorData color4 = colors.get(3);
                colorView.setFourColors(color1.getColor(), color2.getColor(), color3.getColor(), color4.getColor());
            } else {
                colorView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
