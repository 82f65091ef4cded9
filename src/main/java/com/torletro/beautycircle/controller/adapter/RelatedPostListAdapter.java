package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.resources.R_integer;
import app.network.response.BaseResponse;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.Key;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

/**
 * Lists posts related to one target post in a staggered grid, paging with the server cursor kept
 * in seq. The cache key combines the target post id with the user id read at construction. The ad
 * config it supplies has its offset and limit both set to the largest int.
 */
public class RelatedPostListAdapter extends PfBasePostListAdapter {
    /** The post whose related posts the list shows. */
    public Long targetPostId;

    public RelatedPostListAdapter(Activity activity, ViewGroup parentView, int layoutId, Long postId, PostAdapterListener listener) {
        // Example: post 100 for user 42 gives the class name followed by "_100_42".
        super(activity, parentView, layoutId, RelatedPostListAdapter.class.getName() + "_" + postId + "_" + AccountManager.getUserId(), listener, true);
        targetPostId = postId;
        itemSource = "related_post";
        pageName = "RelatedPost";
    }

    @Override
    public BaseResponse<Post> loadPosts(int offset, int limit, boolean pullFreshData) {
        // Counts every post requested so far. Example: offset 20 and limit 10 give 30.
        requestedCount = offset + limit;
        try {
            Long userId = AccountManager.getUserId();
            return Post.listRelatedPosts(targetPostId, null, userId, seq, limit)
                    .setNext(new PromisedTask<BaseResponse<Post>, Void, BaseResponse<Post> >() {
                        @Override
                        public BaseResponse<Post> doWork(BaseResponse<Post> response) throws PromisedTask.TaskError {
                            // Stores the returned cursor so the next load continues after this
                            // page.
                            seq = response.seq;
                            return response;
                        }

                        @Override
                        public void onErrorCode(int errorCode) {
                            super.onErrorCode(errorCode);
                            // Error codes reach the activity only when it is a BaseActivity.
                            if (activity instanceof BaseActivity) {
                                ((BaseActivity) activity).handleErrorCode(errorCode);
                            }
                        }
                    })
                    .get2();
        } catch (Exception e) {
            Log.errorThrowable("PfRelatedPostListAdapter", "", e);
        }
        // Failures are logged above and give a null page.
        return null;
    }

    @Override
    public Key.Init.Response.FbAd createAdConfig() {
        Key.Init.Response.FbAd fbAd = new Key.Init.Response.FbAd();
        // Returns a new config whose adOffset and adLimit are both Integer.MAX_VALUE rather than
        // values from shared settings.
        fbAd.adLimit = fbAd.adOffset = Integer.MAX_VALUE;
        return fbAd;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // The column count comes from the shared span-count resource.
        return new StaggeredGridLayoutManager(R_integer.getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
    }
}
