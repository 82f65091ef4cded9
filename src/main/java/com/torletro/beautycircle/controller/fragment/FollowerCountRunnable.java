/*
 * Posted runnable that passes its stored follower count to
 * DebugPanelFragment.updateFollowerCountView, for the fragment held by its UserListCountCallback.
 */
package com.torletro.beautycircle.controller.fragment;

class FollowerCountRunnable implements Runnable {
    private final int count;
    private final UserListCountCallback callback;

    FollowerCountRunnable(UserListCountCallback callback, int count) {
        this.callback = callback;
        this.count = count;
    }

    @Override
    public void run() {
        DebugPanelFragment.updateFollowerCountView(callback.fragment, count);
    }
}
