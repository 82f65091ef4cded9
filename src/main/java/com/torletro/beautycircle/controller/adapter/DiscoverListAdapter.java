/*
 * Fetches trending posts for the signed-in account into a post list with ad slots. When filterFlag
 * is set, it drops the user's own posts from each page before returning it. The constructor falls
 * back to the class name as cache key and to "discover" as item source. forLauncher builds the
 * home-feed variant with its own key and source plus the autoPlay and ads switches. Error codes
 * from the request go to the activity when it is a BaseActivity.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;

import java.util.Iterator;

import app.network.response.BaseResponse;

/**
 * The discover page's trending posts. With filterFlag, posts the signed-in user made are left out
 * (they see those on their own page).
 */
public class DiscoverListAdapter extends BaseAdPostListAdapter {
    public boolean filterFlag;

    public DiscoverListAdapter(Activity activity, ViewGroup parentView, int layoutId, @Nullable String cacheKey,
                               @Nullable String sourceType, PostAdapterListener listener) {
        super(activity, parentView, layoutId, cacheKey != null ? cacheKey : DiscoverListAdapter.class.getName(), listener, true);
        itemSource = sourceType != null ? sourceType : "discover";
        pageName = "Discover";
    }

    /**
     * The home screen's feed of trending posts ("launcher"): videos play by themselves only with
     * autoPlay, and ad slots are asked for only with showAds.
     */
    public static DiscoverListAdapter forLauncher(Activity activity, ViewGroup parentView, int layoutId,
                                                  PostAdapterListener listener, boolean autoPlay, boolean showAds) {
        // "Launcher_Feed" keeps the home feed's cache key apart from the discover list's default
        // key, and "launcher" marks its item source.
        DiscoverListAdapter adapter = new DiscoverListAdapter(activity, parentView, layoutId, "Launcher_Feed", "launcher", listener);
        adapter.autoPlayAllowed = autoPlay;
        adapter.adsEnabled = showAds;
        return adapter;
    }

    @Override
    public BaseResponse<Post> loadPosts(int offset, int limit, boolean refresh) {
        try {
            // The position sent is the base's seq field; offset and refresh are not read here. The
            // next step returns the page unchanged and only adds the error-code forwarding.
            BaseResponse<Post> response = NetworkPost.listTrendingPosts(AccountManager.getAccountToken(), AccountManager.getUserId(), seq, limit)
                    .setNext(new PromisedTask<BaseResponse<Post>, Void, BaseResponse<Post>>() {
                        @Override
                        public BaseResponse<Post> doWork(BaseResponse<Post> page) {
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
            // Filtering needs a signed-in user id and a result list. The list is edited in place
            // through its iterator: with me = 5, every post whose creator's userId is 5 is
            // removed, so the page can come back shorter than limit.
            final Long me = AccountManager.getUserId();
            if (filterFlag && me != null && response != null && response.results != null) {
                for (Iterator<Post> it = response.results.iterator(); it.hasNext(); ) {
                    Post post = it.next();
                    if (post.creator != null && me.equals(post.creator.userId)) {
                        it.remove();
                    }
                }
            }
            return response;
        } catch (Exception e) {
            Log.errorThrowable("DiscoverListAdapter", "listTrending", e);
        }
        return null;
    }
}
