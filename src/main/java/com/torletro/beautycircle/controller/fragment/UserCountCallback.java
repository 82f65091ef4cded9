package com.torletro.beautycircle.controller.fragment;

class UserCountCallback extends BasePagingFragment.AdapterCallback {
    final CustomBusySession fragment;

    UserCountCallback(CustomBusySession fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onCountChanged(int count) {
        // Counts reported while the fragment has no content view are dropped rather than queued.
        if (CustomBusySession.getContentView(fragment) != null) {
            CustomBusySession.getContentView(fragment).post(new CountUpdateRunnable(this, count));
        }
    }

    @Override
    public void isFooterLoading(boolean isLoading, boolean hasError) {
    }
}
