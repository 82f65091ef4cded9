/*
 * Paging callback with empty count and load-state hooks, so list updates reported to it change
 * nothing on the profile page.
 */
package com.torletro.beautycircle.controller.fragment;

public class NoopCountListenerC extends BasePagingFragment.AdapterCallback {
    private final DebugPanelFragment fragment;

    public NoopCountListenerC(DebugPanelFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onCountChanged(int count) {

    }

    @Override
    public void onLoadStateChanged(boolean firstDataSet, boolean isEmpty) {

    }
}
