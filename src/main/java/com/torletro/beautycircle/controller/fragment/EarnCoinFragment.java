/*
 * Shows the list of ways to earn coins. onCreateView inflates the page, wires pull-to-refresh and
 * starts loadCoinGroups. That method fetches the "Earn" coin groups for the current account token
 * and rebuilds earnCoinList with one tappable row per group. A successful load hides the empty
 * view and stops the refresh spinner. An empty result or a server error goes through the task's
 * onErrorCode, which stops the spinner and shows the empty view instead.
 */
package com.torletro.beautycircle.controller.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.CreditEx;
import com.torletro.beautycircle.model.network.NetworkCredit;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.Model;
import com.pf.common.utility.PromisedTask;

import java.util.List;

import app.appinfo.PfCommons;
import app.resources.LayoutRes2;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.ResourceUtils;
import w.PfImageView;

public class EarnCoinFragment extends BasePagingFragment {

    /**
     * Container that loadCoinGroups clears and refills with rows; while it is null, a successful
     * load adds no rows but still hides the empty view.
     */
    public LinearLayout earnCoinList;
    public SwipeRefreshLayout refreshLayout;

    public final void loadCoinGroups() {
        NetworkCredit.listCoinGroups("Earn", AccountManager.getAccountToken(), null, null)
                .chainTo(new PromisedTask.ResultTask<CreditEx.ListCoinGroupResponse>() {
                    @Override
                    public void onResult(final CreditEx.ListCoinGroupResponse result) {
                        // Drops the result if the hosting activity is gone, so no views are
                        // inflated or touched after it has finished.
                        if (!HangupListeners.activityAlive(getActivity()).isAlive()) {
                            return;
                        }
                        List<CreditEx.ListCoinGroupResponse.CoinGroup> listCoinGroups = result.results;
                        // An empty or null group list is treated as an error: calling onErrorCode
                        // with a fixed code shows the empty view rather than a blank list.
                        if (CollectionUtils.isEmpty(listCoinGroups)) {
                            onErrorCode(-2147483645);
                            return;
                        } else {
                            if (earnCoinList != null) {
                                // Clearing first keeps a pull-to-refresh from appending a second
                                // copy of every row.
                                earnCoinList.removeAllViews();
                                for (final CreditEx.ListCoinGroupResponse.CoinGroup coinGroup : listCoinGroups) {
                                    final View view = getLayoutInflater().inflate(LayoutRes2.daltarex_unit_coin_promote, earnCoinList, false);
                                    // The group's info payload is parsed from JSON; a group whose
                                    // info parses to null gets no row, while the other groups
                                    // still do.
                                    final CreditEx.ListCoinGroupResponse.Info info = Model.parseFromJSON(CreditEx.ListCoinGroupResponse.Info.class, coinGroup.info);
                                    if (view != null && info != null) {
                                        final PfImageView promoteIcon = view.findViewById(ViewIds.promote_icon);
                                        final TextView promoteTitle = view.findViewById(ViewIds.promote_title);
                                        final TextView promoteDescription = view.findViewById(ViewIds.promote_description);
                                        final TextView promoteCoinIconValue = view.findViewById(ViewIds.promote_coin_icon_value);
                                        promoteIcon.setImageURI(info.thumbnail);
                                        promoteTitle.setText(info.title);
                                        promoteDescription.setText(info.description);
                                        promoteCoinIconValue.setText(info.amount);
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(final View v) {
                                                Uri uri = Uri.parse(info.actionUrl);
                                                // The finish flag is appended only when the URL
                                                // lacks it or has it empty. For example, an action
                                                // URL without the parameter gains it with the value
                                                // "true", while one that already carries a non-empty
                                                // value keeps that value.
                                                if(TextUtils.isEmpty(uri.getQueryParameter(ResourceUtils.getString(StringResources.BACK_TARGET_FINISH)))){
                                                    uri = uri.buildUpon().appendQueryParameter(ResourceUtils.getString(StringResources.BACK_TARGET_FINISH), "true").build();
                                                }
                                                Intents.openUri(getActivity(), uri);
                                            }
                                        });
                                        earnCoinList.addView(view);
                                    }
                                }
                            }
                            refreshLayout.setRefreshing(false);
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onErrorCode(final int error) {
                        // After the default error handling, the spinner and empty-view changes are
                        // posted to the UI thread rather than run on the callback's thread.
                        super.onErrorCode(error);
                        PfCommons.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(LayoutRes2.daltarex_fragment_earn_coin, container, false);
        setEmptyView(view, 0, true);
        earnCoinList = view.findViewById(ViewIds.live_earn_coin_list);
        refreshLayout = view.findViewById(ViewIds.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCoinGroups();
            }
        });
        // The spinner is turned on by hand for the first load, since a swipe gesture only turns it
        // on for later refreshes.
        refreshLayout.setRefreshing(true);
        loadCoinGroups();
        return view;
    }
}
