/*
 * An abstract fragment that shows a list of BeautyCircleItem entries in a RecyclerView driven by a
 * FlexibleAdapter, with pull-to-refresh and endless scrolling. onCreateView inflates the layout
 * and wires the SwipeRefreshLayout, and onActivityCreated then builds the adapter and calls
 * loadData. Subclasses do the fetching in requestData(refresh, scrolling) and share two values
 * with this class: the loading flag, which makes pull-to-refresh ignore requests while a load
 * runs, and lastItemId, whose -1 and -2 values choose between a fresh load and no further loading
 * when the list end is reached.
 */
package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletro.beautycircle.view.widgetpool.common.EndlessProgressItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.appinfo.PfCommons;
import app.adapter.items.BeautyCircleItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import app.resources.LayoutRes2;
import app.resources.ViewIds;

public abstract class BaseFlexibleFragment extends Fragment implements FlexibleAdapter.EndlessScrollListener {
    public View rootView;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Volatile so that a value set by setLoading on one thread is seen by refreshData on another;
     * this class only reads it and leaves setting it to subclasses.
     */
    public volatile boolean loading;
    /**
     * The adapter is constructed over this list in setupRecyclerView.
     */
    public List<BeautyCircleItem> items = new ArrayList<>();
    public FlexibleAdapter<BeautyCircleItem> adapter;
    // -1 asks for a fresh load, -2 means there is nothing more to load
    public volatile long lastItemId = -1;

    public final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshData();
        }
    };

    @Override
    public void noMoreLoad(int newItemsSize) {
    }

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        // While a filter is active no paging happens; completing with null ends the current
        // load-more round without adding items.
        if (adapter.hasFilter()) {
            adapter.onLoadMoreComplete(null);
            return;
        }
        // lastItemId -2 marks the end of the data, so each later scroll to the bottom is closed at
        // once without calling requestData.
        if (-2L == lastItemId) {
            adapter.onLoadMoreComplete(null);
            return;
        }
        // For example, lastItemId -1 gives requestData(true, true), a first page, while an id such
        // as 42 gives requestData(false, true), so the subclass continues after that item.
        final boolean refresh = -1L == lastItemId;
        requestData(refresh, true);
    }

    public void setupRecyclerView() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Needs rootView, which onCreateView set; without an activity the method returns and
        // adapter stays null.
        adapter = new FlexibleAdapter<>(items);
        adapter.addListener(this)
                .setStickyHeaders(true)
                .expandItemsAtStartUp()
                .setAutoCollapseOnExpand(false)
                .setAutoScrollOnExpand(true)
                .setAnimateToLimit(Integer.MAX_VALUE)
                .setNotifyMoveOfFilteredItems(true)
                .setAnimationOnForwardScrolling(true)
                .setAnimationOnReverseScrolling(true)
                .setAnimationDuration(200);
        recyclerView = rootView.findViewById(ViewIds.bc_flexible_recyclerview);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // Endless loading is set up last, after the adapter is attached. EndlessProgressItem is
        // the progress row shown while onLoadMore runs, and with top endless off it appears at the
        // bottom.
        adapter.setLoadingMoreAtStartUp(true)
                .setEndlessScrollListener(this, new EndlessProgressItem())
                .setTopEndless(false);

    }

    public abstract void loadData();

    /**
     * When a load is already running no second request is started, but the spinner is still
     * cleared, since nothing else would stop it.
     */
    public final void refreshData() {
        if (!isLoading()) {
            requestData(true, false);
        } else if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * refresh asks for data from the start; scrolling tells whether the call came from endless
     * scrolling (true) or from pull-to-refresh (false).
     */
    public abstract void requestData(boolean refresh, boolean scrolling);

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the adapter must exist before loadData, and setupRecyclerView depends on
        // rootView from onCreateView.
        setupRecyclerView();
        loadData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes2.bc_fragment_flexible_recycler_view, container, false);
        swipeRefreshLayout = rootView.findViewById(ViewIds.bc_flexible_swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setBackgroundColor(PfCommons.getAppContext().getResources().getColor(R.color.bc_background_black_alpha_75));
            // The same color is passed four times, so the progress spinner keeps one color
            // throughout.
            swipeRefreshLayout.setColorSchemeResources(R.color.bc_color_main_style, R.color.bc_color_main_style, R.color.bc_color_main_style, R.color.bc_color_main_style);
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setOnRefreshListener(refreshListener);
        }
        return rootView;
    }
}
