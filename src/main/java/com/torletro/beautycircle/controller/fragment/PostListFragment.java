package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.controller.adapter.PfBasePostListAdapter;
import com.torletro.beautycircle.controller.adapter.PfPagingArrayAdapter;

/***
 * A basis class provides the additional feature to
 * a basic PageableListViewFragment in order to interact with its PfPagingArrayAdapter
 */
public abstract class PostListFragment extends PromoteRegisterFragment {

    /**
     * Reloads only when the adapter is a PfBasePostListAdapter or a subclass. A null adapter or
     * any other type is ignored.
     */
    public void refreshPosts() {
        final PfPagingArrayAdapter adapter = getAdapter();
        if (adapter != null && PfBasePostListAdapter.class.isAssignableFrom(adapter.getClass())) {
            final PfBasePostListAdapter pfAdapter = (PfBasePostListAdapter)adapter;
            pfAdapter.reload();
        }
    }
}
