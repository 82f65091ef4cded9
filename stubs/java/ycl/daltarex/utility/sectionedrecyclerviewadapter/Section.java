/*
 * Stand-in for the app's bundled copy of SectionedRecyclerViewAdapter (luizgrp, Apache 2.0), which no
 * served artifact provides: a section of rows with a loading / loaded / failed / empty state. Only the
 * members the app calls.
 */
package ycl.daltarex.utility.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Section {

    public enum State { LOADING, LOADED, FAILED, EMPTY }

    private State state = State.LOADED;
    private final int itemResourceId;
    private final int loadingResourceId;
    private final int failedResourceId;

    /** Rows from itemResourceId; while loading one row from loadingResourceId, when failed or empty one from failedResourceId. */
    public Section(int itemResourceId, int loadingResourceId, int failedResourceId) {
        this.itemResourceId = itemResourceId;
        this.loadingResourceId = loadingResourceId;
        this.failedResourceId = failedResourceId;
    }

    public final void setState(State state) {
        this.state = state;
    }

    public final State getState() {
        return state;
    }

    public final int getItemResourceId() {
        return itemResourceId;
    }

    public final int getLoadingResourceId() {
        return loadingResourceId;
    }

    public final int getFailedResourceId() {
        return failedResourceId;
    }

    /** The rows this section shows now: its items when loaded, else the one state row. */
    public final int getSectionItemsTotal() {
        return state == State.LOADED ? getContentItemsTotal() : 1;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getLoadingViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) { };
    }

    public RecyclerView.ViewHolder getFailedViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) { };
    }
}
