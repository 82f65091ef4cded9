/*
 * Shows the posts of one event with a campaign slideshow in the list header. onCreateView inflates
 * the views and reads the hosting activity's intent into eventId, locale, typeName, shop mode and
 * source type. It then builds an EventPostListAdapter and fills the ad panel from a CampaignGroup,
 * which is cached in a field after the first successful query. An account listener marks the
 * adapter for a forced refresh. onResume reloads when that flag is set or the data has expired and
 * then reports exposure, while onPause resets exposure. The listener is removed in onDestroy.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.controller.adapter.EventPostListAdapter;
import com.torletro.beautycircle.controller.adapter.PfPagingArrayAdapter;
import com.torletro.beautycircle.controller.adapter.PostAdapterListener;
import com.torletro.beautycircle.model.CampaignGroup;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.view.widgetpool.common.SlideShowView;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import app.resources.LayoutRes2;
import app.resources.ViewIds;

public class CampaignListFragment extends PostListFragment {
    public SlideShowView adPanel;
    public CampaignGroup campaignGroup;
    public boolean expanded;
    public boolean shopMode;
    public String sourceType;
    public String typeName;

    public Long eventId;
    public String locale;
    public final AccountManager.UserInfoListener accountListener = new AccountManager.UserInfoListener() {
        @Override
        public void onUserInfoChanged(UserInfo info) {
            Log.infoArgs();
            PfPagingArrayAdapter adapter = CampaignListFragment.this.adapter;
            if (adapter != null) {
                adapter.forceRefresh = true;
            }
        }
    };
    public final PostAdapterListener pagingListener = new BasePagingFragment.AdapterCallback();

    public void parseIntent(Intent intent) {
        // listView must already exist, which setupViews in onCreateView provides; otherwise
        // neither the adapter nor the campaign panel is set up.
        if (this.listView == null) {
            return;
        }
        // With a null intent the fields keep their earlier values.
        if (intent != null) {
            // A missing eventId extra becomes 0.
            this.eventId = intent.getLongExtra("eventId", 0L);
            this.locale = intent.getStringExtra("locale");
            this.typeName = intent.getStringExtra("typeName");
            this.shopMode = intent.getBooleanExtra("IsShopMode", false);
            this.sourceType = intent.getStringExtra("SourceType");
        }
        initAdapter();
        loadCampaignGroup(this.adPanel);
    }

    public final void loadCampaignGroup(final SlideShowView panel) {
        if (panel == null) {
            return;
        }
        CampaignGroup campaignGroup = this.campaignGroup;
        // A cached group with at least one campaign is reused, and the panel is redrawn only when
        // it reports that it needs an update. A missing or empty group leads to a new query.
        if (campaignGroup != null && campaignGroup.campaigns != null && !campaignGroup.campaigns.isEmpty()) {
            if (panel.needsUpdate()) {
                panel.showCampaigns(getActivity(), this.campaignGroup);
                return;
            }
            return;
        }
        // Group choice: shop mode always gives "shopthelook". Outside shop mode, typeName "nail"
        // gives "specialevent_ycn", "makeup" gives "specialevent_ymk", and any other or empty
        // typeName falls back to "shopthelook".
        String groupName = "shopthelook";
        if (!this.shopMode && !TextUtils.isEmpty(this.typeName) && this.typeName.equals("nail")) {
            groupName = "specialevent_ycn";
        } else if (!this.shopMode && !TextUtils.isEmpty(this.typeName) && this.typeName.equals("makeup")) {
            groupName = "specialevent_ymk";
        }
        CampaignGroup.query(groupName).done(new PromisedTask.ResultTask<CampaignGroup>() {
            @Override
            public void onResult(CampaignGroup result) {
                // The result is stored so that later calls use the cached branch above.
                CampaignListFragment.this.campaignGroup = result;
                panel.showCampaigns(CampaignListFragment.this.getActivity(), CampaignListFragment.this.campaignGroup);
            }

            @Override
            public void onErrorCode(int errorCode) {
                // On error the panel is still called, with a null group.
                panel.showCampaigns(CampaignListFragment.this.getActivity(), null);
            }
        });
    }

    public final void initAdapter() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.errorArgs("getActivity() null");
            return;
        }
        // eventId is passed twice, once as a Long and once as its decimal string.
        PfPagingArrayAdapter eventPostListAdapter = new EventPostListAdapter(activity, this.listView, LayoutRes2.bc_view_item_discover_list, this.eventId, this.locale, this.sourceType, this.eventId.toString(), this.pagingListener);
        this.adapter = eventPostListAdapter;
        eventPostListAdapter.setFooterLayout(LayoutRes2.bc_view_pf_footer);
        ((EventPostListAdapter) this.adapter).initialize();
        // Load-more is switched off before the first refresh, and the adapter's expanded flag is
        // copied from this fragment once the refresh has been issued.
        this.adapter.setLoadMoreEnabled(false);
        this.adapter.refresh();
        this.adapter.expanded = this.expanded;
    }

    public void applyBackgroundColor(int backgroundColor) {
        PfPagingArrayAdapter pfPagingArrayAdapter = this.adapter;
        // Item rows are recolored only for an EventPostListAdapter, while the list view background
        // is set in every case where the list exists.
        if (pfPagingArrayAdapter instanceof EventPostListAdapter) {
            ((EventPostListAdapter) pfPagingArrayAdapter).setItemBackgroundColor(backgroundColor);
            this.adapter.notifyDataSetChanged();
        }
        View view = this.listView;
        if (view != null) {
            view.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes leave the list unchanged.
        if (requestCode == 48148 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes2.bc_fragment_pf_general, container, false);
        setupViews(inflater, view, LayoutRes2.bc_view_header_discover, LayoutRes2.bc_view_footer);
        this.adPanel = (SlideShowView) this.headerView.findViewById(ViewIds.bc_discover_ad_panel);
        // The intent comes from the hosting activity, or null when the fragment is detached.
        parseIntent(getActivity() != null ? getActivity().getIntent() : null);
        setupButtons(view, true, false, false);
        setEmptyView(view, 0, true);
        // Paired with removeUserInfoListener in onDestroy.
        AccountManager.addUserInfoListener(this.accountListener);
        attachBottomBar();
        return view;
    }

    @Override
    public void onDestroy() {
        AccountManager.removeUserInfoListener(this.accountListener);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        PfPagingArrayAdapter pfPagingArrayAdapter = this.adapter;
        // Exposure tracking is reset on pause and reported again in onResume.
        if (pfPagingArrayAdapter != null) {
            ((EventPostListAdapter) pfPagingArrayAdapter).resetExposure();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PfPagingArrayAdapter pfPagingArrayAdapter = this.adapter;
        if (pfPagingArrayAdapter != null) {
            // An expired refresh sets forceRefresh; the reload depends on forceRefresh alone.
            if (pfPagingArrayAdapter.isRefreshExpired()) {
                Log.infoArgs("Set ForcedRefresh by refresh expired.");
                pfPagingArrayAdapter.forceRefresh = true;
            }
            // Refreshing before reportExposure means exposure is reported against the reloaded
            // list.
            if (this.adapter.forceRefresh) {
                this.adapter.refresh();
            }
            ((EventPostListAdapter) this.adapter).reportExposure();
        }
    }
}
