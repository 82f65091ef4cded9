/*
 * Loads and shows the posts of a profile page in a vertical staggered grid, built on
 * PfBasePostListAdapter. The post id set and the signed-in user id together form the cache key.
 * Pages are requested with Post.queryPosts using the key stored by setNextPostKey. The circle-it
 * button of each card is wired to the hosting BaseFbActivity. When a user list type is set, the
 * base adapter is told to load users instead.
 */
package com.torletro.beautycircle.controller.adapter;

import com.torletro.beautycircle.model.network.NetworkUser;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BaseFbActivity;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import app.network.response.BaseResponse;
import app.network.response.FeedResponse;
import app.resources.R_integer;

public class ProfilePostListAdapter extends PfBasePostListAdapter {
    public Long[] postIds = null;
    public long lastRequestOffset = 0;
    /** Set when the page lists users of this type (brands, editors) instead of the posts. */
    @androidx.annotation.Nullable
    public NetworkUser.UserListType userListType;
    /**
     * Reads the Post stored in the button's tag during binding. The cast expects the host activity
     * to be a BaseFbActivity.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activity != null) {
                ((BaseFbActivity) activity).onCircleItClick(v, (Post) v.getTag());
            }
        }
    };

    public ProfilePostListAdapter(Activity activity, ViewGroup root, int categoryId, Long[] postIds, PostAdapterListener postAdapterListener) {
        super(activity, root, categoryId, null, postAdapterListener, true);
        itemSource = "profile_posts";
        // Also builds the cache key from the ids and the current user.
        setPostIds(postIds);
    }

    @Override
    public void onBindPostViewHolder(Post post, int position, PostListViewHolder holder) {
        super.onBindPostViewHolder(post, position, holder);

        if (holder.issue_btn_circle_it != null) {
            // The tag carries the bound post to the shared click listener, so one listener serves
            // every card.
            holder.issue_btn_circle_it.setTag(post);
            holder.issue_btn_circle_it.setOnClickListener(itemClickListener);
        }
    }

    @Override
    public BaseResponse<Post> loadPosts(int pagerPage, int pageSize, boolean forceLoad) {
        BaseResponse<Post> response = null;
        try {
            // The text "null" as the next key marks the end of the feed, and the method returns
            // null without querying.
            if ("null".equals(nextPageKey)) return null;

            // Records the end offset of this request, for example page offset 20 plus size 10
            // gives 30; the query itself pages by nextPageKey.
            lastRequestOffset = (long) pagerPage + pageSize;
            response = Post.queryPosts(postIds, null, AccountManager.getUserId(), nextPageKey, pageSize, forceLoad)
                    .setNext(new PromisedTask<FeedResponse<Post>, Void, BaseResponse<Post>>() {
                        @Override
                        public void onErrorCode(int errCode) {
                            super.onErrorCode(errCode);
                            // Server error codes are passed on to the activity only when it is a
                            // BaseActivity.
                            if (activity instanceof BaseActivity) {
                                ((BaseActivity) activity).handleErrorCode(errCode);
                            }
                        }

                        @Override
                        public BaseResponse<Post> doWork(FeedResponse<Post> ref) {
                            // The feed response is returned unchanged as the page result.
                            return ref;
                        }
                    }).get2();
        } catch (Exception ex) {
            // Any failure is logged and the method returns null, just as it does at the end of the
            // feed.
            Log.debugThrowable("PfUserPostListAdapter", "", ex);
        }
        return response;
    }

    public void setUserListType(@androidx.annotation.Nullable NetworkUser.UserListType userListType) {
        this.userListType = userListType;
    }

    @Override
    public boolean shouldLoadUsers() {
        // Users are listed instead of posts exactly when a list type has been set.
        return userListType != null;
    }

    public void setPostIds(Long[] postIds) {
        this.postIds = postIds;
        // The key ties cached pages to both the id set and the user, for example ids 5 and 9 give
        // "..._[5/9]_<user id>"; null ids give "[]".
        setCacheKey(ProfilePostListAdapter.class.getName() + "_[" + (postIds != null ? TextUtils.join("/", postIds) : "") + "]_" + AccountManager.getUserId());
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // The column count comes from an integer resource.
        return new StaggeredGridLayoutManager(R_integer.getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    public void setNextPostKey(String postKey) {
        // Stored for the next loadPosts call, which stops once the key is the text "null".
        nextPageKey = postKey;
    }

    public long getLastRequestOffset() {
        return lastRequestOffset;
    }
}
