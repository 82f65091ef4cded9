/*
 * Writes a post count to the fragment on the UI thread, using the count captured when the paging
 * callback fired.
 */
package com.torletro.beautycircle.controller.fragment;

public class PostCountRunnable implements Runnable {
    private final PostCountListener listener;
    private final int count;

    public PostCountRunnable(PostCountListener listener, int count) {
        this.listener = listener;
        this.count = count;
    }

    @Override
    public void run() {
        DebugPanelFragment.setPostCount(listener.fragment, count);
    }
}
