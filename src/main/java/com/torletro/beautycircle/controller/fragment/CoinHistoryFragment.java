/*
 * Shows coin transaction history with two tabs, earned and used, each mapped to a filter string
 * the LiveCoinHistoryAdapter uses. Clicking a tab runs selectTab, which marks the button, hides
 * that tab's alert, stores the filter and reloads the adapter. Load state changes reach
 * HistoryLoadCallback, which toggles the error and no-transaction views; it reads the
 * no-transaction view through getNoTransactionView. Refreshes are skipped while offline, and
 * onResume refreshes only when the adapter reports it needs it.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.controller.adapter.LiveCoinHistoryAdapter;
import com.torletro.beautycircle.controller.adapter.PostAdapterListener;
import com.pf.common.utility.NetworkUtils;

import app.resources.LayoutRes2;
import app.resources.ViewIds;

public class CoinHistoryFragment extends BasePagingFragment {
    /**
     * 0 selects the earned tab and 1 the used tab. It lives on the fragment, so a recreated view
     * reselects the last tab.
     */
    private int tabIndex = 0;
    private View earnedButton;
    private View usedButton;
    private View noTransactionView;
    private View earnedAlert;
    private View usedAlert;
    /**
     * Holds "earn" or "use" once a tab is selected, and null before that.
     */
    private String filterType;
    /**
     * Built at construction with this fragment as its enclosing instance, so it exists before
     * onCreateView passes it to the adapter.
     */
    private final PostAdapterListener adapterCallback = new HistoryLoadCallback(this);

    @Override
    public void onRefresh() {
        // When offline, the refresh is dropped and the current rows stay.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        super.onRefresh();
    }

    private void updateTabSelection(int index) {
        // Any index other than 0 or 1 leaves both the selection and the filter unchanged.
        switch (index) {
            case 0:
                if (null != earnedButton) {
                    tabIndex = 0;
                    usedButton.setSelected(false);
                    earnedButton.setSelected(true);
                    earnedAlert.setVisibility(View.GONE);
                    filterType = "earn";
                }
                break;
            case 1:
                if (null != usedButton) {
                    tabIndex = 1;
                    usedButton.setSelected(true);
                    earnedButton.setSelected(false);
                    usedAlert.setVisibility(View.GONE);
                    filterType = "use";
                }
                break;
            default:
                return;
        }
    }

    private final View.OnClickListener earnedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTab(0);
        }
    };
    private final View.OnClickListener usedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTab(1);
        }
    };

    private void selectTab(int index) {
        updateTabSelection(index);
        // If adapter is still null, only the selection and filter change.
        if (null != adapter) {
            ((LiveCoinHistoryAdapter) adapter).setFilterType(filterType);
            adapter.reload();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes2.daltarex_fragment_coin_history, container, false);
        setupViews(inflater, rootView, LayoutRes2.bc_view_header_coin_history, LayoutRes2.bc_view_pf_footer);
        setEmptyView(rootView, 0, true);
        earnedButton = rootView.findViewById(ViewIds.bc_coin_earned_btn);
        earnedButton.setOnClickListener(earnedClickListener);
        usedButton = rootView.findViewById(ViewIds.bc_coin_used_btn);
        usedButton.setOnClickListener(usedClickListener);
        noTransactionView = rootView.findViewById(ViewIds.coin_no_transaction);
        earnedAlert = rootView.findViewById(ViewIds.bc_alert_coin_earned);
        usedAlert = rootView.findViewById(ViewIds.bc_alert_coin_used);
        // Runs before the adapter is created, so filterType is already set when the constructor
        // below receives it. Default example: tabIndex 0 gives filter "earn".
        selectTab(tabIndex);

        RecyclerView listView = (RecyclerView) rootView.findViewById(ViewIds.bc_list_view);
        adapter = new LiveCoinHistoryAdapter(getActivity(), listView, adapterCallback, false, filterType);
        adapter.setFooterLayout(LayoutRes2.bc_view_pf_footer);

        rootView.findViewById(ViewIds.top_bar_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (null != activity) {
                    activity.finish();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen with needsRefresh true goes through onRefresh, which still does
        // nothing when offline.
        if (null != adapter && adapter.needsRefresh()) {
            onRefresh();
        }
    }

    /**
     * Static accessor that lets HistoryLoadCallback, a separate class, reach this private view.
     */
    public static View getNoTransactionView(CoinHistoryFragment fragment) {
        return fragment.noTransactionView;
    }
}
