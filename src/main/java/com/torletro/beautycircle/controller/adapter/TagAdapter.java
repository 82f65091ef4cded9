/*
 * Base for single-layout tag lists. Every row is inflated from one layout into a plain
 * TagViewHolder, counts and lookups come from the items list, and selectedPosition marks one row
 * for subclasses to use when binding.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class TagAdapter<T extends TagItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static class TagViewHolder extends RecyclerView.ViewHolder {
        public TagViewHolder(View itemView) {
            super(itemView);
        }
    }

    public final int layoutResId;
    /**
     * -1 means nothing is selected, since no valid position is negative.
     */
    public int selectedPosition = -1;
    public List<T> items;

    public TagAdapter(Activity activity, @LayoutRes int layoutResId, List<T> items) {
        this.layoutResId = layoutResId;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent still
        // supplies its layout params.
        final View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public T getItem(int position) {
        return items.get(position);
    }
}
