/*
 * Shows suggestion tags built from plain strings or from string resource ids, which are resolved
 * once at construction. Binding activates the row when it is the selected position, sets its text
 * and tags the view with its position.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import app.appinfo.PfCommons;
import app.resources.LayoutRes2;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class SuggestionTagAdapter extends TagAdapter<TagItem> {
    public SuggestionTagAdapter(Activity activity, List<String> items) {
        super(activity, LayoutRes2.bc_view_item_suggestion_tag, toTagItems(items));
    }

    public SuggestionTagAdapter(Activity activity, @NonNull @StringRes int[] arrayResId) {
        super(activity, LayoutRes2.bc_view_item_suggestion_tag, toTagItemsFromResIds(arrayResId));
    }

    public static List<TagItem> toTagItems(List<String> args) {
        final List<TagItem> tagItems = new ArrayList<>();
        for (String item : args) {
            tagItems.add(new TagItem(item));
        }
        return tagItems;
    }

    /**
     * Each id is resolved through the application context now, so the text will not follow a later
     * configuration change; an unknown id throws Resources.NotFoundException.
     */
    public static List<TagItem> toTagItemsFromResIds(@NonNull @StringRes int[] arrayResId) {
        final List<TagItem> tagItems = new ArrayList<>();
        for (int resId: arrayResId) {
            tagItems.add(new TagItem(PfCommons.getAppContext().getString(resId)));
        }
        return tagItems;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // With the default selectedPosition of -1, no row is activated.
        holder.itemView.setActivated(position == getSelectedPosition());
        final View itemView = holder.itemView;
        final TextView nameView = itemView.findViewById(ViewIds.name);
        nameView.setText(getItem(position).text);
        // Replaced on each bind, so the tag matches the row's current position.
        itemView.setTag(position);
    }
}
