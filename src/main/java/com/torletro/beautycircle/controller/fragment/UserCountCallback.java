/*
 * Adapter callback for DebugPanelFragment that posts each count change to the fragment's content
 * view for display. It ignores load state changes.
 */
package com.torletro.beautycircle.controller.fragment;

class UserCountCallback extends BasePagingFragment.AdapterCallback {
    final DebugPanelFragment fragment;

    UserCountCallback(DebugPanelFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onCountChanged(int count) {
        // With no content view, the count is dropped.
        if (DebugPanelFragment.getContentView(fragment) != null) {
            DebugPanelFragment.getContentView(fragment).post(new CountUpdateRunnable(this, count));
        }
    }

    @Override
    public void onLoadStateChanged(boolean isLoading, boolean hasError) {
    }
}
