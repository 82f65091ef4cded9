/*
 * Builds the coin screen. It inflates the layout, switches off pull-to-refresh, and sets up the
 * buttons and bottom bar through the paging base class. It also embeds a CoinPurchaseFragment in
 * the footer container. Activity results received here go to that footer before the base class
 * handles them. Separately, loadUserInfo fetches the signed-in user's info from the server and
 * stores it in AccountManager.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.PromisedTask;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import app.resources.LayoutRes2;
import app.resources.ViewIds;

public class CoinFragment extends BasePagingFragment {

    /**
     * Set by addFooterFragment during onCreateView, and used by onActivityResult to pass results
     * on.
     */
    private CoinPurchaseFragment footerFragment;

    private void addFooterFragment() {
        footerFragment = new CoinPurchaseFragment();
        // The footer gets this fragment's own argument bundle, so both read the same arguments.
        footerFragment.setArguments(getArguments());
        // The child fragment manager ties the footer's lifecycle to this fragment's.
        FragmentManager fm = getChildFragmentManager();
        if (null != fm) {
            fm.beginTransaction()
                .replace(ViewIds.live_coin_footer_container, footerFragment)
                .commit();
        }
    }

    public void loadUserInfo() {
        final Long uid = AccountManager.getUserId();
        // Without a signed-in user id, no request is made.
        if (uid == null) {
            return;
        }
        final String token = AccountManager.getAccountToken();
        // The signed-in id fills both user arguments. The token read above is reused when saving
        // the result, and a null result leaves the stored info unchanged.
        NetworkUser.queryUserInfo(uid, uid, token).chainTo(new PromisedTask.ResultTask<UserInfo>() {
            @Override
            public void onResult(UserInfo userInfo) {
                if (null != userInfo) {
                    AccountManager.updateUserInfo(token, userInfo, false);
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The footer goes first, so its billing helper sees the result before the base class
        // handling.
        footerFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes2.daltarex_fragment_coin, container, false);

        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(ViewIds.live_point_swipe_refresh_layout);

        if (null != refreshLayout) {
            // Repeating one color four times gives the spinner a single color. Refreshing is then
            // disabled, so swiping does nothing.
            refreshLayout.setColorSchemeResources(R.color.bc_color_main_style,
                    R.color.bc_color_main_style,
                    R.color.bc_color_main_style,
                    R.color.bc_color_main_style);
            refreshLayout.setEnabled(false);
        }
        setupButtons(rootView, true, false, false);
        addFooterFragment();
        attachBottomBar();

        return rootView;
    }


}
