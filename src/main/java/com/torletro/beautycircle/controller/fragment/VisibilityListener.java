/*
 * Adapter callback bound to a CoinBalanceFragment; it hides the fragment's exchange-coupon title
 * while the list is empty.
 */
package com.torletro.beautycircle.controller.fragment;

import android.view.View;

public class VisibilityListener extends CoinBalanceFragment.AdapterCallback {
    public final CoinBalanceFragment fragment;

    public VisibilityListener(CoinBalanceFragment fragment) {
        // Supplies the fragment as the enclosing instance that the inner superclass needs.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onLoadStateChanged(boolean empty, boolean finished) {
        CoinBalanceFragment.getExchangeCouponTitle(fragment).setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
