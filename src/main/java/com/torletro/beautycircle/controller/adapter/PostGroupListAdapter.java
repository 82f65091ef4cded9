package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.resources.R_integer;
import app.network.response.BaseResponse;

import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NotificationApi;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

/**
 * Lists the posts of one group in a staggered grid, loading pages by offset and limit from
 * NotificationApi.listGroupPosts. Call setGroupId before loading. It sets both the group id and
 * the cache key; until then groupId is null and the parent was given a null cache key.
 */
public class PostGroupListAdapter extends PfBasePostListAdapter {

    /**
     * Stays null until setGroupId is called.
     */
    public Long groupId = null;

    public PostGroupListAdapter(Activity activity, ViewGroup parentView, int layoutId, PostAdapterListener listener) {
        super(activity, parentView, layoutId, null, listener, true);
    }

    @Override
    public BaseResponse<Post> loadPosts(int offset, int limit, boolean pullFreshData) {
        try {
            // Get post data
            Long userId = AccountManager.getUserId();
            // A signed-out user is sent as -1 instead of null.
            return NotificationApi.listGroupPosts(groupId, userId != null ? userId : -1L, offset, limit)
                    .setNext(new PromisedTask<BaseResponse<Post>, Void, BaseResponse<Post> >() {
                        @Override
                        public BaseResponse<Post> doWork(BaseResponse<Post> response) throws PromisedTask.TaskError {
                            return response;
                        }
                    })
                    .get2();
        } catch (Exception e) {
            Log.errorThrowable("PfPostGroupListAdapter", "", e);
        }
        // Failures are logged above and give a null page.
        return null;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
        // Example: group 7 for user 42 gives the class name followed by "_7_42", so each group and
        // user pair gets its own cache.
        setCacheKey(PostGroupListAdapter.class.getName() + "_" + this.groupId + "_" + AccountManager.getUserId());
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(R_integer.getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
    }

}
