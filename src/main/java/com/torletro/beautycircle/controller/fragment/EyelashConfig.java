/*
 * Lists live posts for a set of brand IDs that are fetched asynchronously, so the adapter exists
 * only once those IDs arrive. Like changes and account changes just flag the adapter for a forced
 * refresh. The reload itself happens in onResume, which also forces one when the adapter's refresh
 * has expired. Listeners are registered in onCreateView and removed in onDestroy.
 */
package com.torletro.beautycircle.controller.fragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.controller.adapter.LivePostListAdapter;
import com.torletro.beautycircle.controller.adapter.PfPagingArrayAdapter;
import com.torletro.beautycircle.controller.adapter.PostAdapterListener;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.FeatureUtils;
import com.torletro.beautycircle.utility.RefreshManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.List;

public class EyelashConfig extends BasePagingFragment {
    /**
     * Flags rather than reloads, so the reload waits for onResume. Before the brand IDs arrive the
     * adapter is null and the event is dropped.
     */
    public final AccountManager.UserInfoListener accountListener = new AccountManager.UserInfoListener() {
        @Override
        public void onUserInfoChanged(UserInfo userInfo) {
            Log.infoArgs();
            PfPagingArrayAdapter adapter = EyelashConfig.this.adapter;
            if (adapter != null) {
                adapter.forceRefresh = true;
            }
        }
    };

    public final RefreshManager.RefreshListener likeListener = new RefreshManager.RefreshListener() {
        @Override
        public void onRefreshEvent(Bundle args) {
            Log.infoArgs("OnLikeChange, mUserId=", userId);
            PfPagingArrayAdapter adapter = EyelashConfig.this.adapter;
            if (adapter != null) {
                adapter.forceRefresh = true;
            }
        }
    };

    /**
     * Set from the intent's "UserId" extra, or -1 when the extra is absent. It stays 0 when there
     * is no activity intent, and here it is only logged.
     */
    public long userId;
    public final PostAdapterListener itemViewFactory = new DiscoverFragment.AdapterCallback();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.bc_fragment_pf_general, container, false);
        // With no attached activity the intent is null, so loadUserList leaves userId unchanged.
        final Intent intent = getActivity() != null ? getActivity().getIntent() : null;
        super.setupViews(inflater, contentView, null, R.layout.bc_view_footer);
        loadUserList(intent);

        super.setupButtons(contentView,
                true, false, false);
        super.setEmptyView(contentView,
                0, true);


        // These registrations are paired with the removals in onDestroy, so the managers stop
        // calling into this fragment once it is destroyed.
        RefreshManager.likeChange.addListener(likeListener);
        AccountManager.addUserInfoListener(accountListener);

        attachBottomBar();

        return contentView;
    }

    @Override
    public void onDestroy() {
        RefreshManager.likeChange.removeListener(likeListener);
        AccountManager.removeUserInfoListener(accountListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Folding expiry into forceRefresh lets the single check below cover both causes.
        if (adapter != null && adapter.isRefreshExpired()) {
            adapter.forceRefresh = true;
            Log.infoArgs("Set ForcedRefresh by refresh expired.");
        }

        // The first load is not started here, because the adapter is built in onDone, which
        // refreshes it immediately.
        if (adapter != null && adapter.forceRefresh) {
            adapter.refresh();
        }
    }

    public final void loadUserList(Intent intent) {
        if (intent != null) {
            userId = intent.getLongExtra("UserId", -1L);
        }
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setTopBarTitle(R.string.bc_circle_name_training);
        }
        FeatureUtils.fetchBrandIds().setNext(new PromisedTask.ResultTask<List<Long>>() {
            @Override
            public void onDone(List<Long> brandIds) {
                // The page may have been left (its view gone) before the brand IDs arrived.
                if (getView() == null) {
                    return;
                }
                // Replaces any earlier adapter; each call to loadUserList starts its own fetch.
                adapter = new LivePostListAdapter(getActivity(), listView, R.layout.bc_view_item_discover_list, brandIds, itemViewFactory);
                adapter.setFooterLayout(R.layout.bc_view_pf_footer);
                // The footer starts hidden until the adapter shows it.
                adapter.setShowFooter(false);
                adapter.refresh();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 48148 only, the current rows are redrawn without being fetched again.
        if (requestCode == 48148) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


}
