/*
 * Lists posts carrying tagName, fetched through NetworkSearch.searchTagPost with the caller's
 * limit and count. The follow-up task returns the response unchanged. Its only added effect is
 * passing server error codes to the host activity's handleErrorCode when the host is a
 * BaseActivity.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.network.response.BaseResponse;
import app.resources.R_integer;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkSearch;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

public class TagPostListAdapter extends PfBasePostListAdapter {
    public String tagName;

    public TagPostListAdapter(Activity activity, ViewGroup emptyView, int postCount, String tagName, PostAdapterListener listener) {
        // The fourth super argument joins the class name, tag name and current user id, so tag
        // "lips" with user 7 gives '...TagPostListAdapter_lips_7'.
        super(activity, emptyView, postCount, TagPostListAdapter.class.getName() + "_" + tagName + "_" + AccountManager.getUserId(), listener, true);
        this.tagName = tagName;
    }

    @Override
    public BaseResponse<Post> loadPosts(int limitCount, int count, boolean inBackground) {
        // The requested count is stored before the request is made, so it is recorded even when
        // the call fails and null is returned.
        requestedCount = count;

        try {
            return NetworkSearch.searchTagPost(tagName, limitCount, count, AccountManager.getUserId())
                .setNext(new PromisedTask<BaseResponse<Post>, Void, BaseResponse<Post>>() {
                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                        // Error codes reach handleErrorCode only when the host is a BaseActivity;
                        // otherwise only the base handling runs.
                        if (hostActivity instanceof BaseActivity) {
                            ((BaseActivity) hostActivity).handleErrorCode(errorCode);
                        }
                    }

                    @Override
                    public BaseResponse<Post> doWork(BaseResponse<Post> response) {
                        return response;
                    }
                }).get2();
        } catch (Exception e) {
            Log.errorThrowable("PfTagPostListAdapter", "listPostData", e);
        }
        return null;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(R_integer.getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
    }
}
