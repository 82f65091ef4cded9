/*
 * Shows the user's coin balance and a list of featured coin promotions. A refresh runs only while
 * the network is connected; it reloads the base list, queries the completed-credit balance and
 * lists the "Feature" coin groups. The balance callback fills the three counters and writes the
 * balance back into the cached user info. The promotion callback rebuilds one clickable row per
 * coin group. Both callbacks return early once the hosting activity is no longer alive. On resume
 * a full refresh runs only while the adapter is empty; otherwise only the balance is reloaded.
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
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.adapter.CoinBalanceAdapter;
import com.torletro.beautycircle.controller.adapter.PostAdapterListener;
import com.torletro.beautycircle.model.CreditEx;
import com.torletro.beautycircle.model.network.NetworkCredit;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.LiveIntentUtils;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.Credit;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.PromisedTask;

import app.appinfo.PfCommons;
import app.resources.LayoutRes2;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.BooleanUtils;
import app.util.HangupListeners;
import app.util.ResourceUtils;

import java.util.List;
import java.util.Locale;

import w.PfImageView;

public class CoinBalanceFragment extends BasePagingFragment {

    /**
     * Built in the constructor and handed to the CoinBalanceAdapter in onCreateView, so the
     * adapter's load-state changes can toggle the exchange-coupon title.
     */
    public final PostAdapterListener adapterListener;
    public TextView totalCoinView;
    public TextView purchasedCoinView;
    public TextView limitedTimeView;
    public LinearLayout featureList;
    public View featureTitleView;
    public View exchangeCouponTitle;
    /**
     * Last purchased and time-limited balances from the server; the total shown is their sum, e.g.
     * credit 120 and timeLimitCoin 30 display 150.
     */
    public long credit, timeLimitCoin;

    public CoinBalanceFragment() {
        adapterListener = new VisibilityListener(this);
    }

    /**
     * Static accessor used by VisibilityListener to reach the exchange-coupon title.
     */
    public static View getExchangeCouponTitle(CoinBalanceFragment fragment) {
        return fragment.exchangeCouponTitle;
    }

    @Override
    public void onRefresh() {
        // When offline nothing happens, so the refresh indicator is never started.
        if (NetworkUtils.isConnected()) {
            setRefreshing(true);
            super.onRefresh();
            loadCreditBalance();
            loadCoinPromotions();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes2.fragment_live_coin_balance, container, false);
        // Sets up the paging views with the coin-balance header layout; the header stays hidden
        // until a balance response arrives.
        setupViews(inflater, view, LayoutRes2.bc_view_header_coin_balance, null);
        setLoadingVisible(false);

        totalCoinView = (TextView) view.findViewById(ViewIds.bc_coin_balance_total);
        purchasedCoinView = (TextView) view.findViewById(ViewIds.bc_purchased_coin_value);
        limitedTimeView = (TextView) view.findViewById(ViewIds.bc_limited_time_value);
        featureList = view.findViewById(ViewIds.live_coin_feature_list);
        featureTitleView = view.findViewById(ViewIds.live_coin_feature_title);
        exchangeCouponTitle = view.findViewById(ViewIds.live_coin_exchange_coupon_title);
        // emptyLayout is the base-class field that shows the network error message from
        // loadCreditBalance.
        emptyLayout = view.findViewById(ViewIds.empty_layout);

        view.findViewById(ViewIds.bc_get_coin_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveIntentUtils.openLiveCoin(getActivity());
            }
        });

        view.findViewById(ViewIds.bc_coin_history_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveIntentUtils.openCoinHistory(getActivity());
            }
        });

        // The purchased and limited-time buttons open the same coin-history screen as the history
        // button.
        view.findViewById(ViewIds.bc_purchased_coin_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveIntentUtils.openCoinHistory(getActivity());
            }
        });

        view.findViewById(ViewIds.bc_limited_time_coin_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveIntentUtils.openCoinHistory(getActivity());
            }
        });

        RecyclerView listView = (RecyclerView) view.findViewById(ViewIds.bc_list_view);
        // Assigning the adapter here is what lets onResume decide between a full refresh and a
        // balance-only reload.
        adapter = new CoinBalanceAdapter(getActivity(), listView, adapterListener, true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // don't do refresh if already has contents
        if (adapter != null && adapter.isEmpty()) {
            onRefresh();
        } else {
            loadCreditBalance();
        }
    }

    /**
     * true shows the header view and false hides it; a null header is ignored.
     */
    public final void setLoadingVisible(boolean enable) {
        if (headerView != null) {
            headerView.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    public final void loadCreditBalance() {
        // The numeric user id is sent as a string, or as null when no user id is available.
        final String currentUserId = AccountManager.getUserId() != null ? String.valueOf(AccountManager.getUserId()) : null;
        final String appId = AccountManager.getAppId();
        final String CREDIT_COIN_STATUS = "Completed";
        NetworkCredit.queryCredit(CREDIT_COIN_STATUS, appId, currentUserId)
                .then(new PromisedTask.TaskCallback<Credit.CreditResponse>() {
                    @Override
                    public void onResult(final Credit.CreditResponse result) {
                        // The response can arrive after the activity is gone, so views are left
                        // untouched in that case.
                        if (!HangupListeners.activityAlive(CoinBalanceFragment.this.getActivity()).isAlive()) {
                            return;
                        }

                        if (emptyLayout != null) {
                            emptyLayout.setVisibility(View.GONE);
                        }

                        // The header is shown as soon as any response arrives, even one without a
                        // credit object.
                        setLoadingVisible(true);

                        final Credit balance = result.credit;
                        if (balance != null) {
                            credit = BooleanUtils.toLong(balance.credit);
                            timeLimitCoin = BooleanUtils.toLong(balance.timeLimitCoin);

                            // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                            totalCoinView.setText(String.format(Locale.ENGLISH, "%d", credit + timeLimitCoin));
                            purchasedCoinView.setText(String.format(Locale.ENGLISH, "%d", credit));
                            limitedTimeView.setText(String.format(Locale.ENGLISH, "%d", timeLimitCoin));

                            // The cached user info gets the fresh balance and is stored again with
                            // the current account token; nothing is stored when no user info is
                            // cached.
                            UserInfo cachedUserInfo = AccountManager.getUserInfo();
                            if (cachedUserInfo != null) {
                                cachedUserInfo.credit = balance;
                                AccountManager.updateUserInfo(AccountManager.getAccountToken(), cachedUserInfo, true);
                            }
                        }
                    }

                    @Override
                    public void onErrorCode(int errCode) {
                        super.onErrorCode(errCode);
                        // The view changes are posted through PfCommons.runOnUiThread because
                        // views must be touched on the UI thread.
                        PfCommons.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On any error the header is hidden, the refresh indicator is
                                // stopped and the empty layout shows the network-off message.
                                setLoadingVisible(false);
                                setRefreshing(false);

                                View v = emptyLayout;
                                if (v != null) {
                                    DialogUtils.updateEmptyMessage(v, StringResources.bc_error_network_off);
                                    v.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                });
    }

    public final void loadCoinPromotions() {
        // Promotions are listed under the feature app id, not the app id used for the balance
        // query.
        final String appId = AccountManager.getFeatureAppId();
        NetworkCredit.listCoinGroup("Feature", appId, null, null)
                .then(new PromisedTask.TaskCallback<CreditEx.ListCoinGroupResponse>() {
                    @Override
                    public void onResult(final CreditEx.ListCoinGroupResponse result) {
                        if (!HangupListeners.activityAlive(CoinBalanceFragment.this.getActivity()).isAlive()) {
                            return;
                        }

                        final List<CreditEx.ListCoinGroupResponse.CoinGroup> promotes = result.results;

                        if (featureList != null) {
                            // Clearing first keeps repeated refreshes from stacking duplicate
                            // rows.
                            featureList.removeAllViews();

                            // A null result list leaves the list empty, so the title below is
                            // hidden.
                            if (promotes != null) for (final CreditEx.ListCoinGroupResponse.CoinGroup coinGroup : promotes) {
                                View contentView = getLayoutInflater().inflate(LayoutRes2.daltarex_unit_coin_promote, featureList, false);
                                // Each group's info field is parsed from JSON; a group whose info
                                // fails to parse, or whose row fails to inflate, is skipped.
                                final CreditEx.ListCoinGroupResponse.Info info = Model.parseFromJSON(CreditEx.ListCoinGroupResponse.Info.class, coinGroup.info);
                                if (contentView == null || info == null) {
                                    continue;
                                }

                                PfImageView iconView = (PfImageView) contentView.findViewById(ViewIds.promote_icon);
                                TextView titleView = (TextView) contentView.findViewById(ViewIds.promote_title);
                                TextView descView = (TextView) contentView.findViewById(ViewIds.promote_description);
                                TextView valueView = (TextView) contentView.findViewById(ViewIds.promote_coin_icon_value);

                                iconView.setImageURI(info.thumbnail);
                                titleView.setText(info.title);
                                descView.setText(info.description);
                                valueView.setText(info.amount);

                                contentView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Uri url = Uri.parse(info.actionUrl);
                                        // The BACK_TARGET_FINISH parameter is appended with the
                                        // value "true" only when the URL lacks it or has it empty.
                                        // For example, "…?id=5" becomes "…?id=5&<key>=true", while
                                        // a URL that already has a non-empty value is opened
                                        // unchanged.
                                        if (TextUtils.isEmpty(url.getQueryParameter(ResourceUtils.getString(StringResources.BACK_TARGET_FINISH)))) {
                                            url = url.buildUpon().appendQueryParameter(ResourceUtils.getString(StringResources.BACK_TARGET_FINISH), "true").build();
                                        }
                                        Intents.openUri(getActivity(), url);
                                    }
                                });

                                featureList.addView(contentView);
                            }

                            // The title is hidden when no row was added, including when every
                            // group was skipped.
                            featureTitleView.setVisibility(featureList.getChildCount() == 0 ? View.GONE : View.VISIBLE);
                        }
                    }
                });
    }
}
