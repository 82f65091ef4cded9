/*
 * Shows eye shadow pattern items in a RecyclerView list with one view type. The base adapter gets
 * every ViewType constant as a holder factory, and every item reports PATTERN through getViewType.
 * Binding runs the base binding first and then loads the item's thumbnail into the holder.
 * toString prints the selected item, if any, and the display names of all items.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Joiner;

import java.util.Arrays;

import app.colorlist.BasePatternAdapter;
import app.colorlist.SelectableAdapter;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

public final class EyeShadowPatternAdapter extends BasePatternAdapter<EyeShadowPatternAdapter.PatternItem, EyeShadowPatternAdapter.PatternViewHolder> {

    public EyeShadowPatternAdapter(@NonNull Fragment fragment, @NonNull RecyclerView recyclerView) {
        // Every ViewType constant is passed to the base as a holder factory, in enum order;
        // PATTERN, at ordinal 0, is the only one.
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    @Override
    public void onBindViewHolder(EyeShadowPatternAdapter.PatternViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        PatternItem item = getItem(position);
        // The thumbnail is loaded after the base binding, so whatever the base does to the holder
        // comes first.
        holder.loadImage(item.getThumbnail());
    }

    @Override
    public int getViewType() {
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public String toString() {
        if (hasSelection()) {
            // Each item prints through its own toString, which is its display name, so two items
            // give for example { activated=A, mItems=A, B }.
            return "{ activated=" + String.valueOf(getSelectedItem()) + ", mItems=" + Joiner.on(", ").join(items) + " }";
        } else {
            return "{ mItems=" + Joiner.on(", ").join(items) + " }";
        }
    }

    public static final class PatternItem extends BasePatternAdapter.PatternItem {
        /**
         * Meant for a worker thread: building an item from a SKU pattern belongs off the main
         * thread.
         */
        @WorkerThread
        public PatternItem(@NonNull SkuUnit2.PatternItem pattern) {
            super(pattern);
        }

        @Override
        public boolean needsPurchase() {
            // No pattern item in this list is ever reported as needing a purchase.
            return false;
        }

        @Override
        public String toString() {
            return getDisplayName();
        }
    }

    public static class PatternViewHolder extends BasePatternAdapter.PatternViewHolder {
        public PatternViewHolder(View itemView) {
            super(itemView);
        }
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<PatternViewHolder> {

        PATTERN {
            @Override
            public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // Inflates with the parent's context rather than the inflater argument, and does
                // not attach to the parent, which RecyclerView requires of item views.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_edit, parent, false);
                return new PatternViewHolder(view);
            }
        }

    }
}
