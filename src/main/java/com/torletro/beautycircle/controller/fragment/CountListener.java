/*
 * Paging callback that posts product counts and first-load badge changes to the UI through the tab
 * scroll view and the header view. Each step is skipped while its view is null.
 */
package com.torletro.beautycircle.controller.fragment;

public class CountListener extends BasePagingFragment.AdapterCallback {
    final DebugPanelFragment fragment;

    @Override
    public void onCountChanged(final int count) {
        if (DebugPanelFragment.getTabScrollView(fragment) != null) {
            DebugPanelFragment.getTabScrollView(fragment).post(new ProductCountRunnable(this, count));
        }
    }

    @Override
    public void onLoadStateChanged(final boolean firstDataSet, boolean isEmpty) {
        if (fragment.headerView == null) {
            return;
        }
        fragment.headerView.post(new VisibilityRunnable(this, firstDataSet));
    }

    public CountListener(DebugPanelFragment fragment) {
        // AdapterCallback is an inner class of the fragment's type, so the fragment must be
        // supplied as its enclosing instance.
        fragment.super();
        this.fragment = fragment;
    }

}
