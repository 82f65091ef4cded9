/*
 * Shows a list of strings as smart-tag rows. Each string is wrapped in a TagItem at construction,
 * and binding writes its text into the row and tags the row with its position.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutRes2;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class SmartTagAdapter extends TagAdapter<TagItem> {
    public SmartTagAdapter(Activity activity, List<String> items) {
        super(activity, LayoutRes2.bc_view_item_smart_tag, toTagItems(items));
    }

    /**
     * Copies the strings in order into a new list; an empty list gives no rows and a null list
     * throws NullPointerException.
     */
    public static List<TagItem> toTagItems(List<String> args) {
        final List<TagItem> tagItems = new ArrayList<>();
        for (String item : args) {
            tagItems.add(new TagItem(item));
        }
        return tagItems;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final View itemView = holder.itemView;
        final TextView nameView = itemView.findViewById(ViewIds.bc_smart_tag);
        nameView.setText(getItem(position).text);
        // The row's tag holds its current position and is replaced on every rebind.
        itemView.setTag(position);
    }
}
