/*
 * A list row with no data that only inflates a progress layout, and binding it does nothing. Every
 * instance is equal to every other and shares one hash code, so the adapter treats any two of them
 * as the same item.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.view.View;

import java.util.List;

import app.adapter.items.BeautyCircleItem;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** The row a FlexibleAdapter list shows at its end while it loads more (a spinning progress). */
public class EndlessProgressItem extends BeautyCircleItem<EndlessProgressItem.ProgressViewHolder> {

    public static class ProgressViewHolder extends FlexibleViewHolder {
        public ProgressViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }

    /**
     * Equal to any other instance, because the row carries no state of its own.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof EndlessProgressItem;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: all instances hash to the class's hash code.
        return EndlessProgressItem.class.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bc_view_item_endless_progress;
    }

    @Override
    public ProgressViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ProgressViewHolder(view, adapter);
    }

    /**
     * Nothing to bind, since the layout alone shows the progress.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ProgressViewHolder holder, int position, List<Object> payloads) {
    }
}
