/*
 * Adapter callback for the follower or following lists in DebugPanelFragment, with listType fixed
 * at construction. Each count change is posted to the content view for display and written into
 * the fragment's cached user. When that user is the signed-in one, the count is also saved through
 * AccountManager. Load state changes post a FollowStateRunnable, but only while the content view
 * exists and the activity is alive.
 */
package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;

import app.util.HangupListeners;

class UserListCountCallback extends BasePagingFragment.AdapterCallback {
    final DebugPanelFragment fragment;
    final NetworkUser.UserListType listType;

    UserListCountCallback(DebugPanelFragment fragment, NetworkUser.UserListType listType) {
        fragment.super();
        this.fragment = fragment;
        this.listType = listType;
    }

    @Override
    public void onCountChanged(int count) {
        // List types other than FOLLOWER and FOLLOWING leave everything unchanged.
        if (listType == NetworkUser.UserListType.FOLLOWER) {
            if (DebugPanelFragment.getContentView(fragment) != null) {
                DebugPanelFragment.getContentView(fragment).post(new FollowerCountRunnable(this, count));
            }

            if (DebugPanelFragment.getUser(fragment) != null) {
                DebugPanelFragment.getUser(fragment).followerCount = count;
            }

            if (DebugPanelFragment.isCurrentUser(fragment)) {
                // Only the follower slot carries a value; the following slot is passed as null.
                AccountManager.updateFollowCounts(count, null);
            }
        } else if (listType == NetworkUser.UserListType.FOLLOWING) {
            if (DebugPanelFragment.getContentView(fragment) != null) {
                DebugPanelFragment.getContentView(fragment).post(new FollowingCountRunnable(this, count));
            }

            if (DebugPanelFragment.getUser(fragment) != null) {
                DebugPanelFragment.getUser(fragment).followingCount = count;
            }

            if (DebugPanelFragment.isCurrentUser(fragment)) {
                // Only the following slot carries a value; the follower slot is passed as null.
                AccountManager.updateFollowCounts(null, count);
            }
        }
    }

    @Override
    public void onLoadStateChanged(boolean isLoading, boolean hasError) {
        // isLoading becomes the runnable's visible flag.
        if (fragment.contentView != null && HangupListeners.activityAlive(fragment.getActivity()).isAlive()) {
            fragment.contentView.post(new FollowStateRunnable(this, isLoading));
        }
    }
}
