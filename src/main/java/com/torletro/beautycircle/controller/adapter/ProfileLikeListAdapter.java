/*
 * Lists the posts a user has liked, paging through the network with a sequence token. loadPosts
 * blocks on the request for the user whose id is postIds[0]. It stores the response's seq so the
 * next call continues from there, and returns null on any failure. setPostIds keys the cache by
 * user id and account token.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import app.network.response.BaseResponse;

public class ProfileLikeListAdapter extends ProfilePostListAdapter {
    public ProfileLikeListAdapter(Activity activity, ViewGroup parentView, int loadmoreLayout, Long[] postIds, PostAdapterListener listener) {
        super(activity, parentView, loadmoreLayout, postIds, listener);
        itemSource = "profile_likes";
        pageName = "MeLikes";
    }

    @Override
    public BaseResponse<Post> loadPosts(int index, int count, boolean isNext)
    {
        try {
            // Blocks until the result arrives; index and isNext are ignored, and paging relies
            // only on seq. postIds must hold at least one id.
            return NetworkPost.listLikedPosts("Post", postIds[0], AccountManager.getAccountToken(), seq, count)
                    .setNext(new PromisedTask<BaseResponse<Post>, Void, BaseResponse<Post>>() {
                        @Override
                        public void onErrorCode(int errorCode) {
                            super.onErrorCode(errorCode);
                            // Error codes are passed to the host activity when it is a
                            // BaseActivity.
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
            Log.errorThrowable("PfUserLikeListAdapter", "", ex);
            return null;
        }
    }

    @Override
    public void setPostIds(Long[] ids) {
        postIds = ids;
        // Null or empty ids put "null" in the key. For example, user 42 gives "<class
        // name>_42_<token>".
        Long userId = (ids != null && ids.length > 0)? ids[0] : null;
        String key = ProfileLikeListAdapter.class.getName() + "_" + userId + "_" + AccountManager.getAccountToken();
        setCacheKey(key);
    }
}
