/*
 * Hides the fragment's loading view and is posted to the UI thread after the other-user query
 * finishes without an exception.
 */
package com.torletro.beautycircle.controller.fragment;

import android.view.View;

public class HideViewRunnable implements Runnable {
    private final UserInfoTask task;

    public HideViewRunnable(UserInfoTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DebugPanelFragment.getLoadingView(task.fragment).setVisibility(View.GONE);
    }
}
