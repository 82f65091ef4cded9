/*
 * Shows a user's own posts in a staggered grid, optionally narrowed by a look tag. loadPosts
 * requests the user's posts with the current seq and stores the returned seq for the next page; a
 * failure is logged and yields null. setLookTag rebuilds the cache key from user id, tag and
 * account token, so each user and tag combination caches separately. Each bound post's circle-it
 * button carries its post as a tag, and the shared click listener hands that post to the hosting
 * activity.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BaseFbActivity;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import app.resources.R_integer;
import app.network.response.BaseResponse;

public class ProfileLookListAdapter extends PfBasePostListAdapter {

    @Override
    public void onBindPostViewHolder(Post post, int position, PostListViewHolder holder) {
        super.onBindPostViewHolder(post, position, holder);

        // Some layouts have no such button, hence the null check; the tag is what onClick reads
        // the post from.
        View btnFindSame = holder.issue_btn_circle_it;
        if(btnFindSame != null) {
            btnFindSame.setTag(post);
            btnFindSame.setOnClickListener(itemClickListener);
        }
    }

    public Long userId = null;
    public String lookTag = null;

    public ProfileLookListAdapter(Activity activity,
                                  ViewGroup parentView,
                                  int loadmoreLayout,
                                  Long targetUserId,
                                  PostAdapterListener listener){
        super(activity, parentView, loadmoreLayout, null, listener, true);
        this.userId = targetUserId;
        itemSource = "profile_look";
        pageName = "MeLooks";
        // Runs after userId is assigned, so the cache key contains the real user id rather than
        // null.
        setLookTag(null);
    }

    @Override
    public BaseResponse<Post> loadPosts(int index, int count, boolean isNext)
    {
        try {
            // index and isNext are unused; continuation comes from seq, which doWork updates.
            return NetworkPost.listUserPosts(userId, lookTag, null, AccountManager.getAccountToken(), seq, count)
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
           // Logged only at debug level, then execution falls through to return null.
           Log.debugThrowable("PfUserLookListAdapter", "", ex);
        }
        return null;
    }

    /**
     * Only changes the tag and the cache key; posts are fetched with the new tag on the next
     * loadPosts.
     */
    public void setLookTag(String tag) { this.lookTag = tag;
        String key = ProfileLookListAdapter.class.getName() + "_" + userId + "_" + this.lookTag + "_" + AccountManager.getAccountToken();
        setCacheKey(key);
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

    // Buttons
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null activity is ignored; otherwise the host must be a BaseFbActivity or the cast
            // throws.
            Activity activity = ProfileLookListAdapter.this.activity;
            if(activity != null)
                ((BaseFbActivity)activity).onCircleItClick(v, (Post)v.getTag());
        }
    };
}
