/*
 * Posted runnable that passes its stored count to DebugPanelFragment.applyUserCount, for the
 * fragment held by its UserCountCallback.
 */
package com.torletro.beautycircle.controller.fragment;

class CountUpdateRunnable implements Runnable {
    private final int count;
    private final UserCountCallback callback;

    CountUpdateRunnable(UserCountCallback callback, int count) {
        this.callback = callback;
        this.count = count;
    }

    @Override
    public void run() {
        DebugPanelFragment.applyUserCount(callback.fragment, count);
    }
}
