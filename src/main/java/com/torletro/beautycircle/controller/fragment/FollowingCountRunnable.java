/*
 * Posted runnable that passes its stored following count to
 * DebugPanelFragment.updateFollowingCountView, for the fragment held by its UserListCountCallback.
 */
package com.torletro.beautycircle.controller.fragment;

class FollowingCountRunnable implements Runnable {
    private final int count;
    private final UserListCountCallback callback;

    FollowingCountRunnable(UserListCountCallback callback, int count) {
        this.callback = callback;
        this.count = count;
    }

    @Override
    public void run() {
        DebugPanelFragment.updateFollowingCountView(callback.fragment, count);
    }
}
