/*
 * Shows the coupon wallet list under a header that switches between its empty and non-empty forms.
 * When the wallet has no data it falls back to a coin-balance list. The wallet adapter reports its
 * load state to CoinBalanceCallback. On no data with the network up, that callback swaps the
 * inherited adapter for a CoinBalanceAdapter, whose load state then goes to CoinAdapterCallback. A
 * coupon-wallet change event only sets needsRefresh, and the wallet adapter is rebuilt on the next
 * onResume.
 */
package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.beautycircle.controller.adapter.CoinBalanceAdapter;
import com.torletro.beautycircle.controller.adapter.MyCouponWalletAdapter;
import com.torletro.beautycircle.controller.adapter.PostAdapterListener;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.RefreshManager;

public class MyCouponWalletFragment extends BasePagingFragment {
    private boolean needsRefresh = false;
    private View emptyHeaderView;
    private View nonEmptyHeaderView;
    private View couponTitleView;
    private RecyclerView couponRecycler;

    /**
     * Static nested class that holds the fragment explicitly. fragment.super() supplies the
     * enclosing instance that the inner AdapterCallback class needs.
     */
    private static class CoinBalanceCallback extends BasePagingFragment.AdapterCallback {
        final MyCouponWalletFragment fragment;

        CoinBalanceCallback(MyCouponWalletFragment fragment) {
            fragment.super();
            this.fragment = fragment;
        }

        @Override
        public void onLoadStateChanged(boolean isNoData, boolean isNetworkOff) {
            // With data, the non-empty header shows and both the empty header and the empty layout
            // are hidden.
            if (!isNoData) {
                fragment.emptyHeaderView.setVisibility(View.GONE);
                fragment.nonEmptyHeaderView.setVisibility(View.VISIBLE);
                fragment.emptyLayout.setVisibility(View.GONE);
            } else {
                if (!isNetworkOff) {
                    // Setup adapter
                    fragment.adapter = new CoinBalanceAdapter(fragment.getActivity(), fragment.couponRecycler, new CoinAdapterCallback(this), true);
                    fragment.adapter.reload();
                } else {
                    // With the network off, no coin adapter is made, and the current adapter is
                    // only marked offline below.
                    DialogUtils.updateEmptyMessage(fragment.emptyLayout, R.string.bc_error_network_off);
                }
                fragment.adapter.setNetworkOff(isNetworkOff);

                // The empty header shows for an empty wallet while online. The empty layout,
                // carrying the offline message, shows only when the network is off.
                fragment.emptyHeaderView.setVisibility(isNetworkOff ? View.GONE : View.VISIBLE);
                fragment.nonEmptyHeaderView.setVisibility(View.GONE);

                // Show NetworkOff / EmptyView
                fragment.emptyLayout.setVisibility(isNetworkOff ? View.VISIBLE : View.GONE);
            }
        }
    }

    private static class CoinAdapterCallback extends BasePagingFragment.AdapterCallback {
        /**
         * Reaches the fragment through the balance callback it was built with.
         */
        final CoinBalanceCallback balanceCallback;

        CoinAdapterCallback(CoinBalanceCallback coinBalanceCallback) {
            coinBalanceCallback.fragment.super();
            balanceCallback = coinBalanceCallback;
        }

        @Override
        public void onLoadStateChanged(boolean isFinish, boolean isNetworkOff) {
            View couponTitle = balanceCallback.fragment.couponTitleView;
            // The coupon title is hidden once this load reports it is finished, and shown
            // otherwise.
            couponTitle.setVisibility(isFinish ? View.GONE : View.VISIBLE);

            // Show / Hide network off view
            if (balanceCallback.fragment.emptyLayout != null) {
                if (isNetworkOff) {
                    DialogUtils.updateEmptyMessage(balanceCallback.fragment.emptyLayout, R.string.bc_error_network_off);
                }
                balanceCallback.fragment.emptyLayout.setVisibility(isNetworkOff ? View.VISIBLE : View.GONE);
            }
            balanceCallback.fragment.adapter.setNetworkOff(isNetworkOff);

            // Show the empty header unless the network is off
            balanceCallback.fragment.emptyHeaderView.setVisibility(isNetworkOff ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * One callback instance is shared by every wallet adapter that setupAdapter builds.
     */
    private final PostAdapterListener adapterCallback = new CoinBalanceCallback(this);

    private final RefreshManager.RefreshListener walletRefreshListener = new RefreshManager.RefreshListener() {
        @Override
        public void onRefreshEvent(Bundle bundle) {
            // The event only marks the flag. The rebuild happens in onResume.
            needsRefresh = true;
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_coupon_wallet, container, false);

        // The same footer layout is also set on each adapter in setupAdapter.
        setupViews(inflater, rootView, R.layout.bc_view_header_my_coupon_wallet, R.layout.bc_view_pf_footer);
        setEmptyView(rootView, 0, true);

        emptyHeaderView = rootView.findViewById(R.id.my_coupon_wallet_header_empty);
        nonEmptyHeaderView = rootView.findViewById(R.id.my_coupon_wallet_header_nonempty);
        couponRecycler = rootView.findViewById(R.id.bc_list_view);
        couponTitleView = rootView.findViewById(R.id.my_coupon_wallet_coupon_title);
        setupAdapter();
        // Registered for each view and removed in onDestroyView, so the listener lives as long as
        // the view.
        RefreshManager.couponWalletChange.addListener(walletRefreshListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        RefreshManager.couponWalletChange.removeListener(walletRefreshListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            // The flag is cleared before the rebuild, so one or more events lead to a single
            // rebuild.
            needsRefresh = false;
            setupAdapter();
        }

        // Checked after any rebuild, so it asks whichever adapter is now in place.
        if (adapter != null && adapter.needsRefresh()) {
            onRefresh();
        }
    }

    private void setupAdapter() {
        // The new adapter replaces the inherited field, including any coin adapter swapped in
        // earlier.
        adapter = new MyCouponWalletAdapter(getActivity(), couponRecycler, adapterCallback, true);
        adapter.setFooterLayout(R.layout.bc_view_pf_footer);
    }
}
