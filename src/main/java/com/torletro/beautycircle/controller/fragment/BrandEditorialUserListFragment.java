/*
 * Shows a list of brand or editorial accounts in three places: a horizontal strip in the list
 * header, a grid in a popup sorted by name, and a post list whose items are keyed by those users'
 * ids. onCreateView reads the list type from the launching intent, builds the three adapters and
 * calls loadUserList. loadUserList fetches up to 999 users of that type, caches the response as
 * JSON per list type and account, and on an error code falls back to that cache. Follow changes
 * broadcast through RefreshManager are kept in the static followStates map and applied to each
 * successful network result. They also set forcedRefresh, so onResume fetches the users again
 * through reloadUsers.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.PostListActivity;
import com.torletro.beautycircle.controller.adapter.PostAdapterListener;
import com.torletro.beautycircle.controller.adapter.ProfilePostListAdapter;
import com.torletro.beautycircle.controller.adapter.UserListAdapter;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.RefreshManager;
import com.renvivel.model.Cache;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import analytics.BrandPageViewEvent;
import analytics.EditorialPageViewEvent;
import analytics.ProfileEvent;
import app.network.response.BaseResponse;
import app.resources.LayoutRes2;
import app.resources.StringResources;
import app.resources.ViewIds;
import com.pf.common.database.CacheStore;

import java.util.ArrayList;

import android.widget.AdapterView;
import w.HorizontalGridView;

/**
 * The inherited adapter is replaced in onCreateView by a ProfilePostListAdapter, and most methods
 * here cast it to that type, so they must only run after onCreateView.
 */
public class BrandEditorialUserListFragment extends PostListFragment {
    /**
     * Latest list from the network or the cache; both user adapters are filled from it.
     */
    public ArrayList<UserInfo> users;
    /**
     * User ids in server order, passed to the post adapter as its post ids; only onUsersLoaded
     * rebuilds it, reloadUsers does not.
     */
    public Long[] userIds;
    public ViewGroup gridPopup;

    /**
     * Taken from the intent extra "UserListType"; null when there is no activity or intent, in
     * which case no list type is sent and no title is set.
     */
    public NetworkUser.UserListType userListType;

    public HorizontalGridView userListPanel;
    public GridView gridView;

    public UserListAdapter brandAdapter;
    public UserListAdapter gridAdapter;

    /**
     * Static, so it is shared by every instance and outlives the fragment; it maps a user id to
     * the last follow flag broadcast for that user and is cleared only in onRefresh.
     */
    public static LongSparseArray<Boolean> followStates = new LongSparseArray<>();
    /**
     * Set by follow change events and read in onResume; only a successful reloadUsers result
     * clears it.
     */
    public boolean forcedRefresh = false;

    /**
     * Only marks the post adapter for refresh; onResume performs the refresh.
     */
    public final AccountManager.UserInfoListener accountListener = new AccountManager.UserInfoListener() {
        @Override
        public void onUserInfoChanged(UserInfo newUserInfo) {
            Log.infoArgs();
            if (adapter != null) {
                adapter.forceRefresh = true;
            }
        }
    };

    /**
     * Click handler for the header strip; the clicked view's tag holds its UserInfo, and views
     * without one are ignored.
     */
    public final AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UserInfo item = (UserInfo) view.getTag();
            if (item != null) {
                if (userListType == NetworkUser.UserListType.BRAND) {
                    new BrandPageViewEvent("click_brand", ((ProfilePostListAdapter) adapter).getLastRequestOffset());
                } else if (userListType == NetworkUser.UserListType.EDITORIAL)  {
                    new EditorialPageViewEvent("click_editor", ((ProfilePostListAdapter) adapter).getLastRequestOffset());
                }
                ProfileEvent.setSource("brand_page");
                Intents.openUserPage(getActivity(), item.id, MeTabItem.MeListMode.Unknown);
            }
        }
    };

    /**
     * Same as the strip handler but for the popup grid, with the profile source "brand_page_all"
     * so both entry points can be told apart.
     */
    public final android.widget.AdapterView.OnItemClickListener gridItemClickListenerAll = new android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            UserInfo item = (UserInfo) view.getTag();
            if (item != null) {
                if (userListType == NetworkUser.UserListType.BRAND) {
                    new BrandPageViewEvent("click_brand", ((ProfilePostListAdapter) adapter).getLastRequestOffset());
                } else if (userListType == NetworkUser.UserListType.EDITORIAL)  {
                    new EditorialPageViewEvent("click_editor", ((ProfilePostListAdapter) adapter).getLastRequestOffset());
                }
                ProfileEvent.setSource("brand_page_all");
                Intents.openUserPage(getActivity(), item.id, MeTabItem.MeListMode.Unknown);
            }
        }
    };

    /**
     * Example: a bundle with userId 42 and followFlag true stores 42 -> true, and the next
     * applyFollowStates sets isFollowed on user 42. A null bundle only marks the list for reload.
     */
    public final RefreshManager.RefreshListener followChangeListener = new RefreshManager.RefreshListener() {
        @Override
        public void onRefreshEvent(Bundle data) {
            Log.infoArgs("FollowChange");
            if (data != null) {
                boolean isFollowed = data.getBoolean("followFlag");
                long userId = data.getLong("userId");

                followStates.put(userId, isFollowed);
            }

            forcedRefresh = true;
        }
    };

    public final PostAdapterListener userAdapterListener = new BasePagingFragment.AdapterCallback();

    @Override
    public void onRefresh() {
        // Dropping local overrides makes a pull-to-refresh show the server's follow flags.
        followStates.clear();

        // The adapter decides between reloading the whole user list and the default paged post
        // refresh.
        if (adapter.shouldLoadUsers()) {
            // A null activity makes loadUserList return without loading anything.
            loadUserList((BaseActivity)getActivity());
        } else {
            super.onRefresh();
        }
    }

    public final void loadUserList(final BaseActivity activity) {
        if (activity == null) {
            return;
        }

        // Holds "Publisher" for EDITORIAL and "Brand" for BRAND, and stays empty for any other
        // type; the post adapter's type is set to match.
        final ArrayList<String> listTypes = new ArrayList<>();
        if (this.userListType == NetworkUser.UserListType.EDITORIAL) {
            activity.setTopBarTitle(StringResources.bc_discovery_editorial);
            listTypes.add("Publisher");

            ((ProfilePostListAdapter) adapter).setUserListType(NetworkUser.UserListType.EDITORIAL);
        } else if (this.userListType == NetworkUser.UserListType.BRAND) {
            activity.setTopBarTitle(StringResources.bc_brands_title);
            listTypes.add("Brand");

            ((ProfilePostListAdapter) adapter).setUserListType(NetworkUser.UserListType.BRAND);
        }
        // The error path below clears this with setRefreshing(false).
        setRefreshing(true);

        // Offset 0 with a limit of 999 fetches the whole list in one request, with no paging.
        NetworkUser.listByType(AccountManager.getUserId(), 0, 999, listTypes)
                .chainTo(new PromisedTask.ResultTask<BaseResponse<UserInfo>>() {
                    @Override
                    public void onResult(BaseResponse<UserInfo> value) {
                        if (value != null && value.results != null) {
                            // Overrides are applied before caching, so the cached copy stores the
                            // locally known follow flags.
                            applyFollowStates(value.results);

                            NetworkUser.ListFollowingResult.Users result = new NetworkUser.ListFollowingResult.Users();
                            result.results = value.results;
                            result.totalSize = value.totalSize;

                            // The entry is replaced on each success and read back by cacheKey in
                            // onErrorCode.
                            Cache cache = new Cache();
                            cache.id = cacheKey();
                            cache.type = "NetworkUser.listByType";
                            cache.lastModified = new java.util.Date(System.currentTimeMillis());
                            // This is read back with Model.parseFromJSON in onErrorCode, so the stored
                            // text must be the JSON form of Users.
                            cache.data = result.toString();
                            CacheStore.getInstance().put(cache);

                            onUsersLoaded(value.results);
                        } else {
                            fail(-2147483645);
                        }
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        // After the default error handling, the last cached list is shown instead
                        // of leaving the views empty.
                        super.onErrorCode(errorCode);
                        Cache cache = CacheStore.getInstance().get(cacheKey());
                        if (cache != null) {
                            // Will not actually check expired or not
                            NetworkUser.ListFollowingResult.Users result = Model.parseFromJSON(
                                    NetworkUser.ListFollowingResult.Users.class, cache.data);
                            // If the parse yields null, the lists already shown stay as they are.
                            if (result != null) {
                                onUsersLoaded(result.results);
                            }
                        }
                        // Runs whether or not a cached copy was found.
                        setRefreshing(false);
                    }

                    public final String cacheKey() {
                        // Combines the list type with the signed-in user id, so each account and
                        // list type has its own cached copy.
                        return "NetworkUser.listByType" + "_" + userListType + "_" + AccountManager.getUserId();
                    }

                    public final void onUsersLoaded(ArrayList<UserInfo> receivedUsers) {
                        users = receivedUsers;
                        // receivedUsers must not be null; both callers pass a results list that
                        // has come from a response or a parsed cache.
                        int numOfUsers = users.size();
                        userIds = new Long[users.size()];

                        // userIds follows the server order of users, index by index.
                        for (int i = 0; i < numOfUsers; i++) {
                            userIds[i] = users.get(i).id;
                        }

                        brandAdapter.clear();
                        brandAdapter.addAll(users);

                        // The click listeners are set again on each load, after the adapters hold
                        // the new users.
                        userListPanel.setOnItemClickListener(gridItemClickListener);

                        gridAdapter.clear();
                        gridAdapter.addAll(users);
                        gridAdapter.setUserListType(userListType);
                        // Only the grid is sorted by display name; the strip keeps the server
                        // order.
                        gridAdapter.sort(UserInfo.comparatorOfDisplayName);

                        gridView.setOnItemClickListener(gridItemClickListenerAll);

                        // The post adapter uses the user ids as its item ids, and loading is
                        // turned off before it refreshes with them.
                        if (adapter instanceof ProfilePostListAdapter) {
                            ((ProfilePostListAdapter) adapter).setPostIds(userIds);
                            adapter.setLoading(false);
                            adapter.refresh();
                        }

                        FragmentActivity activity = getActivity();

                        // The top bar style changes only when there are at least five users and
                        // the host is a PostListActivity.
                        if (numOfUsers >= 5 && (activity instanceof PostListActivity)) {
                            ((PostListActivity) activity).getTopBarFragment()
                                    .setBarStyle(-503316480, TopBarFragment.BarType.DEFAULT, 0, TopBarFragment.ButtonType.RIGHT);
                        }
                    }
                });
    }

    /**
     * Lighter refetch used from onResume: it sets no title, writes no cache and leaves userIds and
     * the post adapter untouched. forcedRefresh is cleared only on success, so a failed reload is
     * tried again on the next resume.
     */
    public final void reloadUsers() {
        final ArrayList<String> listTypes = new ArrayList<>();

        if (userListType == NetworkUser.UserListType.EDITORIAL) {
            listTypes.add("Publisher");
        } else if (userListType == NetworkUser.UserListType.BRAND) {
            listTypes.add("Brand");
        }

        NetworkUser.listByType(AccountManager.getUserId(), 0, 999, listTypes)
                .chainTo(new PromisedTask.ResultTask<BaseResponse<UserInfo>>() {
                    @Override
                    public void onResult(BaseResponse<UserInfo> value) {
                        if (value == null || value.results == null) {
                            fail(-2147483645);
                            return;
                        }

                        forcedRefresh = false;

                        users = value.results;
                        // users is assigned first, so the overrides are applied to the same
                        // objects the adapters receive.
                        applyFollowStates(users);

                        brandAdapter.clear();
                        brandAdapter.addAll(users);

                        gridAdapter.clear();
                        gridAdapter.addAll(users);
                        // The grid's list type is not set again here; it keeps the type set in
                        // onCreateView.
                        gridAdapter.sort(UserInfo.comparatorOfDisplayName);
                    }
                });
    }

    /**
     * Hides the top bar while the popup is shown. It logs "see_all" only when opening, and it
     * notifies the adapter whose view is becoming visible.
     */
    public final void setGridPopupVisible(boolean visible) {
        BaseActivity activity = (BaseActivity) getActivity();

        if (activity != null) {
            TopBarFragment topBarFragment = activity.getTopBarFragment();
            if (topBarFragment != null) {
                topBarFragment.setBarVisible(visible);
            }
        }

        if (visible) {
            if (userListType == NetworkUser.UserListType.BRAND) {
                new BrandPageViewEvent("see_all", ((ProfilePostListAdapter) adapter).getLastRequestOffset());
            } else if (userListType == NetworkUser.UserListType.EDITORIAL)  {
                new EditorialPageViewEvent("see_all", ((ProfilePostListAdapter) adapter).getLastRequestOffset());
            }

            gridAdapter.notifyDataSetChanged();
            gridPopup.setVisibility(View.VISIBLE);
        } else {
            brandAdapter.notifyDataSetChanged();
            gridPopup.setVisibility(View.GONE);
        }
    }

    public void toggleGridPopup() {
        // Any state other than VISIBLE counts as hidden, so the popup then opens.
        setGridPopupVisible(gridPopup.getVisibility() != View.VISIBLE);
    }

    /**
     * Changes the given UserInfo objects in place; users with no entry keep the server's flag, and
     * an empty map skips the loop.
     */
    public final void applyFollowStates(ArrayList<UserInfo> userList) {
        if (followStates.size() > 0) {
            for (UserInfo user : userList) {
                // The key check keeps users without an entry from having their flag overwritten by
                // the null that get returns for a missing key.
                if (followStates.indexOfKey(user.id) >= 0) {
                    user.isFollowed = followStates.get(user.id);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For this request code only the post list is redrawn; other codes get just the
            // superclass handling.
            case 48148:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes2.bc_fragment_pf_general, container, false);

        BaseActivity activity = (BaseActivity)getActivity();
        Intent intent = activity != null ? activity.getIntent() : null;
        // The extra is cast to the enum, so it must hold a NetworkUser.UserListType or be absent.
        userListType = intent != null ? (NetworkUser.UserListType) intent.getSerializableExtra("UserListType") : null;

        // setupViews must run before listView and headerView are used below.
        setupViews(inflater, view, LayoutRes2.bc_view_header_userlist, LayoutRes2.bc_view_footer);
        adapter = new ProfilePostListAdapter(getActivity(), listView, LayoutRes2.bc_view_item_discover_list, null, userAdapterListener);
        ((ProfilePostListAdapter) adapter).setFooterLayout(LayoutRes2.bc_view_pf_footer);

        userListPanel = (HorizontalGridView) headerView.findViewById(ViewIds.bc_user_list_panel);
        brandAdapter = new UserListAdapter(getActivity(), LayoutRes2.bc_view_item_publications, ViewIds.bc_publications_name);
        userListPanel.setAdapter(brandAdapter);
        brandAdapter.setUserListType(userListType);
        // Both user adapters take the post adapter as their event source, matching the offsets the
        // click handlers log.
        brandAdapter.setEventSource((ProfilePostListAdapter) adapter);

        // Handle grid popup
        gridPopup = (ViewGroup) view.findViewById(ViewIds.bc_user_grid_popup);
        // Tapping the popup's own background closes it; taps on grid items go to the grid's
        // listener.
        gridPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGridPopupVisible(false);
            }
        });

        gridView = (GridView) gridPopup.findViewById(ViewIds.bc_user_grid_view);
        gridAdapter = new UserListAdapter(getActivity(), LayoutRes2.bc_view_item_publications, ViewIds.bc_publications_name);
        gridView.setAdapter(gridAdapter);
        gridAdapter.setUserListType(userListType);
        gridAdapter.setEventSource((ProfilePostListAdapter) adapter);

        // Called with the possibly null activity; in that case nothing is loaded and the empty
        // state below stays.
        loadUserList(activity);

        updateEmptyState(true, false);
        setEmptyView(view, 0, true);

        // These registrations are paired with the removals in onDestroy.
        AccountManager.addUserInfoListener(accountListener);
        RefreshManager.followChangeEvent.addListener(followChangeListener);

        attachBottomBar();

        return view;
    }

    @Override
    public void onDestroy() {
        AccountManager.removeUserInfoListener(accountListener);
        RefreshManager.followChangeEvent.removeListener(followChangeListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userListType == NetworkUser.UserListType.BRAND) {
            // A "show" event is logged on every resume, including the first.
            new BrandPageViewEvent("show", ((ProfilePostListAdapter) adapter).getLastRequestOffset());
        } else if (userListType == NetworkUser.UserListType.EDITORIAL)  {
            new EditorialPageViewEvent("show", ((ProfilePostListAdapter) adapter).getLastRequestOffset());
        }


        // An expired adapter is forced to refresh just as an account change would.
        if (adapter != null && adapter.isRefreshExpired()) {
            adapter.forceRefresh = true;
            Log.infoArgs("Set ForcedRefresh by refresh expired.");
        }

        // The refresh runs here whether it was set by the account listener or by expiry.
        if (adapter != null && adapter.forceRefresh) {
            adapter.refresh();
        }

        // Set by a follow change while the fragment was away.
        if (forcedRefresh) {
            reloadUsers();
        }
    }

    @Override
    public boolean handleBackPress() {
        // An open popup consumes the back press and closes. Otherwise a "back" event is logged and
        // false is returned, so the default back handling runs.
        if (gridPopup.getVisibility() == View.VISIBLE) {
            setGridPopupVisible(false);
            return true;
        } else {
            if (userListType == NetworkUser.UserListType.BRAND) {
                new BrandPageViewEvent("back", ((ProfilePostListAdapter) adapter).getLastRequestOffset());
            } else if (userListType == NetworkUser.UserListType.EDITORIAL)  {
                new EditorialPageViewEvent("back", ((ProfilePostListAdapter) adapter).getLastRequestOffset());
            }

            return false;
        }
    }
}
