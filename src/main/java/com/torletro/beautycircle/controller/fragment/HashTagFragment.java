/*
 * Shows posts for one hashtag taken from the hosting activity's intent, titling the top bar "#tag"
 * and logging a page view. The posts live in a TagPostListAdapter that loadHashTag rebuilds and
 * reloads. An account listener is registered in onCreateView and removed in onDestroy; it marks
 * the adapter for a forced refresh. onResume reloads the adapter when that flag is set or when its
 * data has expired.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.controller.adapter.PostAdapterListener;
import com.torletro.beautycircle.controller.adapter.TagPostListAdapter;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;

import analytics.HashtagEvent;
import app.resources.LayoutRes2;

public class HashTagFragment extends BasePagingFragment {

    public String hashTag;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for this request code only redraws the existing rows; it does not fetch them
        // again.
        if (requestCode == 48148) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes2.bc_fragment_pf_general, container, false);

        // Resolve the intent
        Intent intent = getActivity() != null ? getActivity().getIntent() : null;
        setupViews(inflater, view, null, LayoutRes2.bc_view_footer);
        // loadHashTag builds the adapter from listView and itemAdapter, and it runs after
        // setupViews has been applied to this view.
        loadHashTag(intent);

        setupButtons(view, true, false, false);
        setEmptyView(view, 0, true);
        AccountManager.addUserInfoListener(accountListener);
        attachBottomBar();
        return view;
    }

    @Override
    public void onDestroy() {
        AccountManager.removeUserInfoListener(accountListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An expired adapter is promoted to a forced refresh, so both expiry and account changes
        // lead to the single reload below.
        if (adapter != null && adapter.isRefreshExpired()) {
            adapter.forceRefresh = true;
            Log.infoArgs("Set ForcedRefresh by refresh expired.");
        }
        if (adapter != null && adapter.forceRefresh) {
            adapter.reload();
        }
    }

    public final void loadHashTag(Intent intent) {
        // With a null intent the previously stored hashTag is kept; a null tag still gets an
        // adapter, just no title or page-view event.
        if (intent != null) {
            hashTag = intent.getStringExtra("hashTag");
        }
        if (hashTag != null) {
            FragmentActivity activity = getActivity();
            if(activity instanceof BaseActivity) {
                ((BaseActivity) activity).setTopBarTitle("#" + hashTag);
            }
            new HashtagEvent("pageview", hashTag);
        }

        adapter = new TagPostListAdapter(getActivity(), listView, LayoutRes2.bc_view_item_discover_list, hashTag, itemAdapter);
        adapter.setFooterLayout(LayoutRes2.bc_view_pf_footer);
        adapter.setLoadMoreEnabled(false);
        adapter.reload();
    }

    /**
     * Only flags the adapter; the actual reload waits until the next onResume.
     */
    public final AccountManager.UserInfoListener accountListener = new AccountManager.UserInfoListener() {
        @Override
        public void onUserInfoChanged(final UserInfo newAccountData) {
            Log.infoArgs();
            if (adapter != null) {
                adapter.forceRefresh = true;
            }
        }
    };

    /**
     * Initialised when the fragment is constructed, so it is already set before onCreateView calls
     * loadHashTag.
     */
    public final PostAdapterListener itemAdapter = new BasePagingFragment.AdapterCallback();
}
