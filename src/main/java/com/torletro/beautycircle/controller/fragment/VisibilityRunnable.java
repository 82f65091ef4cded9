/*
 * Sets the badge on the UI thread after a load-state change: 0 when the first data set has just
 * loaded, 1 otherwise.
 */
package com.torletro.beautycircle.controller.fragment;

public class VisibilityRunnable implements Runnable {
    private final CountListener listener;
    private final boolean loading;

    public VisibilityRunnable(CountListener listener, boolean loading) {
        this.listener = listener;
        this.loading = loading;
    }

    @Override
    public void run() {
        DebugPanelFragment.updateBadge(listener.fragment, loading ? 0 : 1);
    }
}
