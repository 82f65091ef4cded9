package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;

import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.model.Creator;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.FeedTasks;
import com.torletro.beautycircle.utility.AccountManager;

import app.network.response.BaseResponse;
import app.network.response.FeedResponse;

/**
 * The follow feed: posts of the users the signed-in user follows (and their own), newest first.
 * Follow changes made from the feed are kept (user id to "follow"/"unfollow") for the page's exit
 * report.
 */
public class PfFeedListAdapter extends BaseAdPostListAdapter {
    /** Makers followed or unfollowed from this feed. */
    public final LongSparseArray<String> followedUsers = new LongSparseArray<>();
    /** The makers of the posts loaded, by user id (cleared when the account changes). */
    public final LongSparseArray<Creator> userCache = new LongSparseArray<>();

    public PfFeedListAdapter(Activity activity, ViewGroup parentView, int layoutId, PostAdapterListener listener, boolean sync) {
        super(activity, parentView, layoutId, PfFeedListAdapter.class.getName() + "_" + AccountManager.getUserId(), listener, sync);
        itemSource = "following";
        pageName = "Following";
    }

    /** Reads the feed again from its first page (after the user's follows changed). */
    public void refreshFeed() {
        setCacheKey(PfFeedListAdapter.class.getName() + "_" + AccountManager.getUserId());
        refresh();
    }

    /** The feed is read again at its next showing. */
    public void setRefreshing(boolean refreshing) {
        forceRefresh = refreshing;
    }

    /** A maker was unfollowed: their posts leave the feed now (a follow shows theirs at the next read). */
    public void updateFollow(long userId, boolean followed) {
        if (followed) {
            return;
        }
        final Long me = AccountManager.getUserId();
        for (java.util.Iterator<Post> it = items.iterator(); it.hasNext(); ) {
            Post post = it.next();
            if (post.creator != null && post.creator.userId != null && post.creator.userId == userId && (me == null || me != userId)) {
                it.remove();
            }
        }
    }

    @Override
    public void updateFollowState(long userId, boolean followed) {
        super.updateFollowState(userId, followed);
        followedUsers.put(userId, followed ? "follow" : "unfollow");
    }

    @Override
    public BaseResponse<Post> loadPosts(int offset, int limit, boolean refresh) {
        final Long me = AccountManager.getUserId();
        if (me == null) {
            return null;
        }
        try {
            BaseResponse<Post> page = FeedTasks.listMyFeeds(me, seq, limit)
                    .setNext(new PromisedTask<FeedResponse<Post>, Void, BaseResponse<Post>>() {
                        @Override
                        public BaseResponse<Post> doWork(FeedResponse<Post> page) {
                            return page;
                        }

                        @Override
                        public void onErrorCode(int errorCode) {
                            super.onErrorCode(errorCode);
                            if (activity instanceof BaseActivity) {
                                ((BaseActivity) activity).handleErrorCode(errorCode);
                            }
                        }
                    })
                    .get2();
            if (page != null && page.results != null) {
                for (Post post : page.results) {
                    if (post.creator != null && post.creator.userId != null) {
                        userCache.put(post.creator.userId, post.creator);
                    }
                }
            }
            return page;
        } catch (Exception e) {
            Log.errorThrowable("PfFeedListAdapter", "listMyFeeds", e);
        }
        return null;
    }
}
