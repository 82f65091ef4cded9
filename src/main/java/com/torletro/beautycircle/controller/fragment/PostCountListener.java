/*
 * Paging callback that posts each new post count to the UI thread through the tab scroll view. It
 * does nothing while that view is null and ignores load-state changes.
 */
package com.torletro.beautycircle.controller.fragment;

public class PostCountListener extends BasePagingFragment.AdapterCallback {
    final DebugPanelFragment fragment;

    @Override
    public void onCountChanged(final int count) {
        if (DebugPanelFragment.getTabScrollView(fragment) != null) {
            DebugPanelFragment.getTabScrollView(fragment).post(new PostCountRunnable(this, count));
        }
    }

    public PostCountListener(DebugPanelFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onLoadStateChanged(boolean firstDataSet, boolean isEmpty) {

    }
}
