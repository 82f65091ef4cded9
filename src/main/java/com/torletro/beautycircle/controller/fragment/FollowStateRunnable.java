/*
 * Sets the follower or following status on the callback's DebugPanelFragment, chosen by the
 * callback's list type. Any other list type does nothing.
 */
package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.model.network.NetworkUser;

class FollowStateRunnable implements Runnable {
    private final UserListCountCallback callback;
    private final boolean visible;

    FollowStateRunnable(UserListCountCallback callback, boolean visible) {
        this.callback = callback;
        this.visible = visible;
    }

    @Override
    public void run() {
        if (callback.listType == NetworkUser.UserListType.FOLLOWER) {
            // Follower status is 0 when visible is true, and 1 otherwise.
            DebugPanelFragment.setFollowerStatus(callback.fragment, visible ? 0 : 1);
        } else if (callback.listType == NetworkUser.UserListType.FOLLOWING) {
            // Following status is 0 only when visible is true and the user, or its following
            // count, is null or zero. Example: visible with followingCount 5 gives 1.
            DebugPanelFragment.setFollowingStatus(callback.fragment,
                visible && (DebugPanelFragment.getUser(callback.fragment) == null
                || DebugPanelFragment.getUser(callback.fragment).followingCount == null
                || DebugPanelFragment.getUser(callback.fragment).followingCount == 0) ? 0 : 1);
        }
    }
}
