/*
 * Reacts to load state changes of the coin history list by toggling either the network error view
 * or the no-transaction view of its CoinHistoryFragment.
 */
package com.torletro.beautycircle.controller.fragment;

import android.view.View;

import com.torletro.beautycircle.utility.DialogUtils;

import app.resources.StringResources;

class HistoryLoadCallback extends BasePagingFragment.AdapterCallback {
    private final CoinHistoryFragment fragment;

    HistoryLoadCallback(CoinHistoryFragment fragment) {
        // Qualified superclass call that makes the fragment the enclosing instance the inner
        // AdapterCallback requires.
        fragment.super();
        this.fragment = fragment;
    }
    @Override
    public void onLoadStateChanged(boolean loading, boolean isError) {
        // Both views follow the first flag. For example, (true, false) shows the no-transaction
        // view and (false, true) hides the error view.
        if (isError) {
            if (null != fragment.emptyLayout) {
                DialogUtils.updateEmptyMessage(fragment.emptyLayout, StringResources.bc_error_network_off);
                fragment.emptyLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        } else {
            if (null != CoinHistoryFragment.getNoTransactionView(fragment)) {
                CoinHistoryFragment.getNoTransactionView(fragment).setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        }
    }
}
