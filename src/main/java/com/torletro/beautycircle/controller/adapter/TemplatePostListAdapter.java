/*
 * Pages through template posts of type "YCP_TMPL" and lays them out in a staggered grid. The
 * constructor builds the cache key from the account token and cacheTag. Each loadPosts call
 * records the requested count, fetches the next page using seq, and stores the returned seq so the
 * following call continues from there. Any failure is logged and yields null.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import app.resources.R_integer;
import app.network.response.BaseResponse;

public class TemplatePostListAdapter extends PfBasePostListAdapter
{
    /** The list's part of the cache key: the pool type it lists. */
    public String cacheTag = "YCP_TMPL";

    public TemplatePostListAdapter(Activity activity, ViewGroup parentView, int loadmoreLayout, PostAdapterListener listener){
        super(activity, parentView, loadmoreLayout, null, listener, true);
        // Field initializers run right after super(), so cacheTag is already set here.
        setCacheKey();
    }

    @Override
    public BaseResponse<Post> loadPosts(int index, int count, boolean isNext)
    {
        try {
            // Recorded before the request, so it is kept even when the fetch fails.
            requestedCount = count;
            // The requested type is this literal; cacheTag only shapes the cache key.
            return Post.listPostsByType("YCP_TMPL", AccountManager.getAccountToken(), seq, count)
                    .setNext(new PromisedTask<BaseResponse<Post>, Void, BaseResponse<Post>>() {
                        @Override
                        public void onErrorCode(int errorCode) {
                            super.onErrorCode(errorCode);
                            if (activity instanceof BaseActivity)
                                ((BaseActivity) activity).handleErrorCode(errorCode);
                        }

                        @Override
                        public BaseResponse<Post> doWork(BaseResponse<Post> response) {
                            seq = response.seq;
                                return response;
                        }
                    }).get2();

        } catch (Exception ex) {
            Log.errorThrowable("PfTemplatePostAdapter", "listPostData", ex);
            return null;
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager()
    {
        // The column count comes from a resource value.
        int rowNum = R_integer.getSpanCount();
        StaggeredGridLayoutManager layoutManager= new StaggeredGridLayoutManager(rowNum,
                StaggeredGridLayoutManager.VERTICAL);
        return layoutManager;
    }

    /**
     * For example, token "abc" gives "<class name>_abc_YCP_TMPL"; a different account or tag
     * therefore gets a separate cache.
     */
    public final void setCacheKey() {
        String key = TemplatePostListAdapter.class.getName() + "_" + AccountManager.getAccountToken() + "_" + cacheTag;
        setCacheKey(key);
    }
}
