package com.torletro.beautycircle.controller.adapter;

import android.view.View;

/**
 * <p> View holder bound by its adapter position. </p>
 */
public abstract class PositionViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
    public PositionViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Entry point for binding; subclasses put their binding logic in bindItem.
     */
    public void bind(int position) {
        bindItem(position);
    }

    public abstract void bindItem(int position);
}
