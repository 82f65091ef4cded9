/*
 * Callback interface through which a post list adapter reports loading, refresh, paging,
 * selection, clicks, item count and empty state to its host.
 */
package com.torletro.beautycircle.controller.adapter;

import android.view.View;

import com.torletro.beautycircle.model.Post;

public interface PostAdapterListener {
    void onLoadStateChanged(boolean isLoading, boolean isGridAdapter);
    void onRefresh();
    void onLoadMore();
    void onPostSelected(Post post);
    void onActionClicked(View view);
    void onCountChanged(int count);
    void onEmptyStateChanged(boolean isEmpty);
}
