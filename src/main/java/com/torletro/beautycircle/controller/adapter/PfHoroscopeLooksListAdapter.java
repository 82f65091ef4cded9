package com.torletro.beautycircle.controller.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pf.common.utility.Log;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;

import app.network.response.BaseResponse;

/**
 * The horoscope page's "looks" tab: the looks posted under the horoscope look type, newest first,
 * a page at a time (the server's seq carries the paging).
 */
@SuppressLint("ViewConstructor")
public class PfHoroscopeLooksListAdapter extends PfBasePostListAdapter {
    private static final String TAG = "PfHoroscopeLooksListAdapter";
    public static final String LOOK_TYPE = "HOROSCOPE";

    public PfHoroscopeLooksListAdapter(Activity activity, ViewGroup parentView, int layoutId, PostAdapterListener listener) {
        super(activity, parentView, layoutId, PfHoroscopeLooksListAdapter.class.getName(), listener, true);
    }

    @Nullable
    @Override
    public BaseResponse<Post> loadPosts(int offset, int limit, boolean pullFreshData) {
        // queryPage clears seq on a refresh and keeps the next page's seq from the reply.
        try {
            return NetworkPost.listLookPosts(null, LOOK_TYPE, AccountManager.getAccountToken(),
                    AccountManager.getUserId(), seq, limit).get2();
        } catch (Exception e) {
            Log.errorThrowable(TAG, "listLookPosts", e);
            return null;
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }
}
