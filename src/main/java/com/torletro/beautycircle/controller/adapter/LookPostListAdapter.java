/*
 * Lists look posts from one salon type in a staggered grid, paging with a server cursor kept in
 * seq. The salon type decides both pageName and the cache key. Change it through setSalonType,
 * which updates both together. The initial type comes from the platform check in initSalonType.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;

import com.pf.common.android.PackageUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.resources.R_integer;
import app.network.response.BaseResponse;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

public class LookPostListAdapter extends PfBasePostListAdapter {
    /** The salon (look type) the list shows: "YMK" makeup looks, "YCN" nail looks. */
    public String salonType;
    /** The salon's id for the page-view events; 0 for the salon of the type alone. */
    public long salonId;

    /** Unless a salon was chosen, the list shows this app's own salon. */
    public final void initSalonType(String current) {
        // A non-null argument leaves salonType unchanged.
        if (current == null) {
            salonType = PackageUtils.isYmkPlatform() ? "YMK" : "YCN";
        }
    }

    public LookPostListAdapter(Activity activity, ViewGroup parentView, int layoutId, PostAdapterListener listener) {
        super(activity, parentView, layoutId, null, listener, true);
        // Has to run before pageName and refreshCacheKey, because both read salonType.
        initSalonType(salonType);
        itemSource = "look_salon";
        // Any type other than "YMK", null included, gets the YCN page name.
        if ("YMK".equals(salonType)) {
            pageName = "YMKLook";
        } else {
            pageName = "YCNLook";
        }
        refreshCacheKey();
    }

    @Override
    public BaseResponse<Post> loadPosts(int offset, int limit, boolean pullFreshData) {
        // Records the size of this single request in the inherited counter.
        requestedCount = limit;
        try {
            return Post.listLookPosts(null, salonType, null, AccountManager.getUserId(), seq, limit)
                    .setNext(new PromisedTask<BaseResponse<Post>, Void, BaseResponse<Post>>() {
                        @Override
                        public BaseResponse<Post> doWork(BaseResponse<Post> response) {
                            // Stores the returned cursor so the next load continues from this
                            // page.
                            seq = response.seq;
                            return response;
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
        } catch (Exception e) {
            Log.errorThrowable("PfLookPostListAdapter", "listPostData", e);
        }
        // Reached after a failure is logged, so callers get null.
        return null;
    }

    public void setSalonType(String salonType) {
        this.salonType = salonType;
        // Mirrors the constructor: "YMK" maps to its page name, and every other value maps to the
        // YCN one.
        if ("YMK".equals(salonType)) {
            pageName = "YMKLook";
        } else {
            pageName = "YCNLook";
        }
        refreshCacheKey();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(R_integer.getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
    }

    public String getSalonType() {
        return salonType;
    }

    public final void refreshCacheKey() {
        // Example: user 42 with salon "YMK" gives the class name followed by "_42_YMK". A null
        // user id appears as "null".
        setCacheKey(LookPostListAdapter.class.getName() + "_" + AccountManager.getUserId() + "_" + salonType);
    }
}
