/*
 * Lists the posts liked by the user whose id comes from the activity's intent, and reloads that
 * list after likes or account info change. Both listeners and the expiry check only set the
 * adapter's forceRefresh flag, and onResume does the reload. The listeners are added in
 * onCreateView and removed in onDestroy.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.controller.adapter.PostAdapterListener;
import com.torletro.beautycircle.controller.adapter.ProfileLikeListAdapter;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.RefreshManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;

public class UserLikeListFragment extends PostListFragment {
    /**
     * Read from the "UserId" extra. It is -1 when the extra is absent and stays 0 when there is no
     * intent.
     */
    private long userId;

    final private PostAdapterListener footerCallback = new AdapterCallback();

    /**
     * Called after setupViews in onCreateView. It sets the title, builds the adapter for this one
     * user id, marks the network as on and starts loading at once.
     */
    private void initFromIntent(Intent intent) {
        if (intent != null) {
            userId = intent.getLongExtra("UserId", -1);
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setTopBarTitle(R.string.bc_post_like);
        }

        // Setup adapter
        Long[] adapterParams = new Long[] {userId};
        adapter = new ProfileLikeListAdapter(getActivity(), listView, R.layout.bc_view_item_discover_list, adapterParams, footerCallback);
        adapter.setFooterLayout(R.layout.bc_view_pf_footer);
        adapter.setNetworkOff(false);
        adapter.reload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this one request code triggers a redraw of the current rows, and no reload is made.
        if (requestCode == 48148) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bc_fragment_pf_general, container, false);

        Intent intent = getActivity() != null ? getActivity().getIntent() : null;

        // No header layout is passed, only the footer.
        setupViews(inflater, rootView, null, R.layout.bc_view_footer);
        initFromIntent(intent);
        setupButtons(rootView, true, false, false);
        setEmptyView(rootView, 0, true);
        RefreshManager.likeChange.addListener(likeChangeListener);
        AccountManager.addUserInfoListener(accountListener);
        attachBottomBar();
        return rootView;
    }

    @Override
    public void onDestroy() {
        RefreshManager.likeChange.removeListener(likeChangeListener);
        AccountManager.removeUserInfoListener(accountListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Invalidate the like data once the refresh has expired.
        if (adapter != null && adapter.isRefreshExpired()) {
            adapter.forceRefresh = true;
            Log.debugArgs("Set ForcedRefresh by refresh expired.");
        }

        // Also refresh the UI
        if (adapter != null && adapter.forceRefresh) {
            // The reload runs both for an expired refresh and for a flag set earlier by a
            // listener.
            adapter.reload();
        }
    }

    private final AccountManager.UserInfoListener accountListener = new AccountManager.UserInfoListener() {
        @Override
        public void onUserInfoChanged(UserInfo userInfo) {
            Log.debugArgs();
            if (adapter != null) {
                // Setting the flag only marks the list; no reload happens until the next onResume.
                adapter.forceRefresh = true;
            }
        }
    };

    private final RefreshManager.RefreshListener likeChangeListener = new RefreshManager.RefreshListener() {
        @Override
        public void onRefreshEvent(Bundle bundle) {
            // A like change is logged with this fragment's user id, and any such event marks the
            // list for reload.
            Log.debugArgs("OnLikeChange, mUserId=", userId);
            if (adapter != null) {
                adapter.forceRefresh = true;
            }
        }
    };
}
