/*
 * Feeds the shared post list with exactly one post rather than a page of related posts. loadPosts
 * ignores its paging arguments, queries the complete post for postId, and wraps that post's main
 * post in a one-item response. The ad config sets both ad offset and ad limit to
 * Integer.MAX_VALUE. The layout manager is a vertical staggered grid that reports it cannot scroll
 * vertically.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.network.response.BaseResponse;
import app.resources.R_integer;

import com.torletro.beautycircle.model.CompletePost;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.Key;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;

public class RelatedPostAdapter extends PfBasePostListAdapter {
    /** The post whose related posts are listed. */
    public Long postId;

    public RelatedPostAdapter(Activity activity, ViewGroup emptyView, int postCount, Long postId, PostAdapterListener listener) {
        // The fourth super argument joins the class name, post id and current user id, so postId
        // 42 with user id 7 reads '...RelatedPostAdapter_42_7'. sourceType and pageName are set
        // only after super returns.
        super(activity, emptyView, postCount, RelatedPostAdapter.class.getName() + "_" + postId + "_" + AccountManager.getUserId(), listener, true);
        this.postId = postId;
        this.sourceType = "related_post";
        this.pageName = "RelatedPost";
    }

    @Override
    public BaseResponse<Post> loadPosts(int limitCount, int count, boolean inBackground) {
        // Any exception thrown while building or resolving the query is logged, and the method
        // then falls through to return null.
        try {
            // Wrap the main post of the complete post as a single-item list
            return NetworkPost.queryCompletePost(AccountManager.getUserId(), postId, null)
                    .setNext(new PromisedTask<CompletePost, Void, BaseResponse<Post>>() {
                        @Override
                        public BaseResponse<Post> doWork(CompletePost completePost) {
                            BaseResponse<Post> response = new BaseResponse<>();
                            response.results = new ArrayList<>();
                            response.results.add(completePost.mainPost);
                            // totalSize is therefore always 1, matching the single entry just
                            // added.
                            response.totalSize = response.results.size();
                            return response;
                        }

                        @Override
                        public void onErrorCode(int errorCode) {
                            super.onErrorCode(errorCode);
                        }
                    }).get2();
        } catch (Exception e) {
            Log.errorThrowable("PfSourcePostAdapter", "", e);
        }
        return null;
    }

    @Override
    public Key.Init.Response.FbAd createAdConfig() {
        Key.Init.Response.FbAd config = new Key.Init.Response.FbAd();
        config.adOffset = Integer.MAX_VALUE;
        config.adLimit = Integer.MAX_VALUE;
        return config;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(R_integer.getSpanCount(), StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public boolean canScrollVertically() {
                // Returning false means this grid never scrolls vertically on its own.
                return false;
            }
        };
    }
}
