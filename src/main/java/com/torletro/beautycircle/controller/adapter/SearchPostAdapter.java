/*
 * Lists posts that match a search keyword, fetched page by page through NetworkSearch.searchPost
 * with the caller's limit and count plus searchExtra. The constructor picks pageName from target.
 * onPostSelected hands the tapped post back to the calling activity when the host PfSearchActivity
 * is in pick mode, and otherwise defers to the base behaviour.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.network.response.BaseResponse;
import app.resources.R_integer;

import com.torletro.beautycircle.controller.activity.PfSearchActivity;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkSearch;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;

/**
 * Post list adapter for search results.
 */
public class SearchPostAdapter extends PfBasePostListAdapter {
    public String keyword;
    public String searchExtra;

    public SearchPostAdapter(Activity activity, ViewGroup emptyView, int postCount, String sourceType, String keyword, PostAdapterListener listener, boolean showControl, String target, String searchExtra) {
        super(activity, emptyView, postCount, SearchPostAdapter.class.getName() + "_" + keyword + "_" + AccountManager.getUserId(), listener, true);
        this.sourceType = sourceType;
        this.keyword = keyword;
        this.searchExtra = searchExtra;

        // target must not be null, because switching on a null String throws NullPointerException.
        // Any value other than the two listed, such as "hashtag", gives pageName "Search".
        switch (target) {
            case "smart_tags":
                this.pageName = "Search_Smart_Tag";
                break;
            case "trending_tag":
                this.pageName = "Search_Trending_Tag";
                break;
            default:
                this.pageName = "Search";
                break;
        }
    }

    @Override
    public BaseResponse<Post> loadPosts(int limitCount, int count, boolean inBackground) {
        try {
            // A null keyword skips the request and returns null, and logged exceptions also end in
            // null.
            if (keyword != null) {
                return NetworkSearch.searchPost(keyword, limitCount, count, AccountManager.getUserId(), searchExtra).get2();
            }
        } catch (Exception e) {
            Log.errorThrowable("PfSearchPostAdapter", "listPostData", e);
        }
        return null;
    }

    @Override
    public void onPostSelected(Post post) {
        // A null post or a busy adapter makes the tap do nothing at all.
        if (null == post || isBusy()) return;
        // In pick mode the selected post is returned to the caller instead of being opened
        if (hostActivity instanceof PfSearchActivity && ((PfSearchActivity) hostActivity).isPickMode()) {
            selectCount++;
            Intent intent = new Intent();
            // The post travels back as its toString form under the extra key "Post", and finish
            // closes the search screen right after setResult.
            intent.putExtra("Post", post.toString());
            hostActivity.setResult(Activity.RESULT_OK, intent);
            hostActivity.finish();
        } else {
            super.onPostSelected(post);
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(R_integer.getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
    }
}
