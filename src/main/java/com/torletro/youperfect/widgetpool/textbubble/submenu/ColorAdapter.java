/*
 * Binds a list of color options to ColorItem cells for a fill or border grid, deciding per
 * position whether a cell shows a solid color, a texture, or both, and whether its delete icon
 * appears. The owning fragment sets the spectral flag and the click listener after construction,
 * and getView reads both on each bind. A tap on a wired delete icon reports that cell's position
 * through the listener.
 */
package com.torletro.youperfect.widgetpool.textbubble.submenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import java.util.List;
import java.util.Objects;

public class ColorAdapter extends ArrayAdapter<ColorItem.ColorOption> {
    /**
     * Gives the FILL or BORDER drawing mode to every cell this adapter creates.
     */
    public ColorItem.ItemType itemType;
    public Context context;
    /**
     * When true, position 0 shows the spectral texture instead of its color, taking priority over
     * the FILL and BORDER rules below.
     */
    public boolean spectralEnabled;
    public ColorSubMenuFragment.ColorClickListener clickListener;
    /**
     * Gates both delete-icon visibility and delete-click wiring in getView; it changes only when
     * this public field is assigned directly.
     */
    public boolean removable;

    public ColorAdapter(Context context, List<ColorItem.ColorOption> objects, ColorItem.ItemType type) {
        // Resource id 0 is passed because getView builds ColorItem views itself and never asks
        // ArrayAdapter to inflate one.
        super(context, 0, objects);
        this.context = context;
        this.itemType = type;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ColorItem colorItem;
        // Recycled views are reused as they are; the cast relies on the grid only handing back
        // ColorItem cells produced here.
        if (convertView != null) {
            colorItem = (ColorItem) convertView;
        } else {
            colorItem = new ColorItem(context, itemType);
        }

        // Set color
        ColorItem.ColorOption option =  getItem(position);
        Objects.requireNonNull(option);
        // The color is set even when it is hidden below, so a recycled cell that is later bound at
        // another position already holds the right value.
        colorItem.setColor(option.color);
        if (spectralEnabled && position == 0) {
            colorItem.setTextureBackgroundResource(R.drawable.btn_ycp_spectral_color);
            colorItem.setTextureVisible(true);
            colorItem.setColorVisible(false);
        } else if (itemType == ColorItem.ItemType.FILL) {
            if (position == 0) {
                colorItem.setTextureBackgroundResource(R.drawable.thumbnail_nocolor);
                colorItem.setTextureVisible(true);
                colorItem.setColorVisible(false);
            } else {
                colorItem.setTextureVisible(false);
                colorItem.setColorVisible(true);
            }
        } else {
            // BORDER cells after slot 0 show the light-border texture and the color layer
            // together.
            if (position == 0) {
                colorItem.setTextureBackgroundResource(R.drawable.thumbnail_nocolor);
                colorItem.setTextureVisible(true);
                colorItem.setColorVisible(false);
            } else {
                colorItem.setTextureBackgroundResource(R.drawable.color_border_light);
                colorItem.setTextureVisible(true);
                colorItem.setColorVisible(true);
            }
        }

        // Set delete ico
        boolean deleteVisible = option.deletable && removable;
        View deleteView = colorItem.setDeleteVisible(deleteVisible);
        // The lambda captures this bind's position, so a tap reports the slot the cell shows now.
        if (deleteView != null && clickListener != null && removable) {
            deleteView.setOnClickListener(v -> onItemClicked(position, v));
        }
        return colorItem;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setSpectralEnabled(boolean enabled) {
        spectralEnabled = enabled;
    }

    private void onItemClicked(int position, View v) {
        clickListener.onItemClick(position);
    }

    public void setClickListener(@Nullable ColorSubMenuFragment.ColorClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
