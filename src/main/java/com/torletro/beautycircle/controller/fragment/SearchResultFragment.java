/*
 * Shows post search results in a RecyclerView. onCreateView inflates the general list layout and
 * stores the list and host activity. setupSearch then reads the keyword from the host intent,
 * passes it to the host if that host is a BaseActivity, and builds a SearchPostAdapter that starts
 * loading at once.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.controller.adapter.PostAdapterListener;
import com.torletro.beautycircle.controller.adapter.SearchPostAdapter;

import javax.annotation.Nonnull;

import app.resources.LayoutRes2;
import app.resources.ViewIds;

public class SearchResultFragment extends PostListFragment {
    public Activity hostActivity;
    public String keyword;
    public RecyclerView recyclerView;
    /**
     * Callback object handed to the adapter as its listener.
     */
    public PostAdapterListener adapter3 = new AdapterCallback();

    public final void setupSearch(Intent intent) {
        if (intent != null) {
            keyword = intent.getStringExtra("SearchKeyword");
        }
        // If the intent is null, the keyword keeps its prior value (null on first use), and the
        // adapter is still built with it.
        if (keyword != null) {
            if (hostActivity instanceof BaseActivity) {
                ((BaseActivity)hostActivity).setSearchKeyword(keyword);
            }
        }

        adapter = new SearchPostAdapter(hostActivity, recyclerView, LayoutRes2.bc_view_item_discover_list,
                "search", keyword, adapter3, false, "Search", null);
        adapter.setFooterLayout(LayoutRes2.bc_view_pf_footer);
        // Caching is off, so each search loads fresh results, and refresh starts the first load.
        adapter.setCacheEnabled(false);
        adapter.refresh();
    }

    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutRes2.bc_fragment_pf_general, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.bc_list_view);
        // recyclerView and hostActivity must be set before setupSearch, since the adapter
        // constructor receives both.
        hostActivity = getActivity();

        setupViews(inflater, rootView, null, LayoutRes2.bc_view_footer);
        // With no host activity, no adapter is created.
        if (hostActivity != null) {
            setupSearch(hostActivity.getIntent());
        }

        setupButtons(rootView, true, false, false);

        setEmptyView(rootView, 0, true);
        attachBottomBar();
        return rootView;
    }
}
