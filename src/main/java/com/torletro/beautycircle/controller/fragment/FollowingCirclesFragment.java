/*
 * Lists the circles for a user whose id is parsed from the JSON string in the "Params" argument.
 * onCreate reads that id, and onCreateView then builds a PfCircleDetailListAdapter for it with a
 * footer and loads it. An account listener marks the adapter for a forced refresh until onDestroy
 * removes it, and onResume reloads the list whenever the adapter exists.
 */
package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.beautycircle.controller.activity.GeneralWaterFallActivity;
import com.torletro.beautycircle.controller.adapter.PfCircleDetailListAdapter;
import com.torletro.beautycircle.controller.adapter.PfPagingArrayAdapter;
import com.torletro.beautycircle.controller.adapter.PostAdapterListener;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;

import app.resources.LayoutRes2;

public class FollowingCirclesFragment extends BasePagingFragment {
    public Long userId;
    public final AccountManager.UserInfoListener accountListener = new AccountManager.UserInfoListener() {
        @Override
        public void onUserInfoChanged(UserInfo info) {
            Log.infoArgs();
            PfPagingArrayAdapter adapter = FollowingCirclesFragment.this.adapter;
            if (adapter != null) {
                adapter.forceRefresh = true;
            }
        }
    };
    public final PostAdapterListener pagingListener = new BasePagingFragment.AdapterCallback();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // If the arguments or the parsed params are missing, userId stays null and is passed
            // to the adapter as is.
            GeneralWaterFallActivity.ParamsFollowingCircles circles = Model.parseFromJSON(GeneralWaterFallActivity.ParamsFollowingCircles.class, args.getString("Params"));
            if (circles != null) {
                this.userId = circles.userId;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes2.bc_fragment_pf_general, container, false);
        setupViews(inflater, view, null, LayoutRes2.bc_view_footer);
        // Built in onCreateView, which runs after onCreate, so userId has already been parsed.
        this.adapter = new PfCircleDetailListAdapter(getActivity(), this.listView, this.userId, 2, this.pagingListener);
        this.adapter.setFooterLayout(LayoutRes2.bc_view_pf_footer);
        this.adapter.refresh();
        setupButtons(view, true, false, false);
        setEmptyView(view, 0, true);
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
    public void onResume() {
        super.onResume();
        PfPagingArrayAdapter pfPagingArrayAdapter = this.adapter;
        if (pfPagingArrayAdapter != null) {
            // The flag is set on every resume whenever the adapter exists, so the check below
            // passes each time and the list reloads on each return to the screen.
            pfPagingArrayAdapter.forceRefresh = true;
            Log.infoArgs("Set ForcedRefresh by refresh expired.");
        }
        PfPagingArrayAdapter pfPagingArrayAdapter2 = this.adapter;
        if (pfPagingArrayAdapter2 != null && pfPagingArrayAdapter2.forceRefresh) {
            pfPagingArrayAdapter2.refresh();
        }
    }
}
