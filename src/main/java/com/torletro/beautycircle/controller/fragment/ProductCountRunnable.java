/*
 * Applies a product count on the UI thread by storing it on the cached user info, showing it and
 * setting the badge from it. It does this only while user info is cached.
 */
package com.torletro.beautycircle.controller.fragment;

public class ProductCountRunnable implements Runnable {
    private final CountListener listener;
    private final int count;

    @Override
    public void run() {
        if (DebugPanelFragment.getUserInfo(listener.fragment) != null) {
            DebugPanelFragment.getUserInfo(listener.fragment).productFeatureCount = count;
            DebugPanelFragment.setProductFeatureCount(listener.fragment, count);
            DebugPanelFragment.updateBadge(listener.fragment, count);
        }
    }

    public ProductCountRunnable(CountListener listener, int count) {
        this.listener = listener;
        this.count = count;
    }
}
