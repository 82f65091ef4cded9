/*
 * Renders every option the same way: color and texture layers both visible and the delete icon
 * hidden, with no special first slot and no use of the spectral or removal flags. It reuses the
 * parent's context and itemType fields. No texture resource is set here, so the texture layer
 * shows whatever background the cell's layout or its last binding gave it.
 */
package com.torletro.youperfect.widgetpool.textbubble.submenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

public class SimpleColorAdapter extends ColorAdapter {

    public SimpleColorAdapter(Context context, List<ColorItem.ColorOption> objects, ColorItem.ItemType type) {
        super(context, objects, type);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ColorItem colorItem;
        if (convertView != null) {
            colorItem = (ColorItem) convertView;
        } else {
            colorItem = new ColorItem(context, itemType);
        }

        // Set color
        ColorItem.ColorOption option =  getItem(position);
        Objects.requireNonNull(option);
        colorItem.setColor(option.color);
        colorItem.setTextureVisible(true);
        colorItem.setColorVisible(true);
        colorItem.setDeleteVisible(false);

        return colorItem;
    }
}
