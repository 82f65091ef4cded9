/*
 * Fetches the users the server recommends for a page, and for an optional user, in one request.
 * Each user is shown as a row built in code, with their name and a follow label. queryPage wraps
 * the reply in a BaseResponse whose totalSize equals its size, so the base sets hasNext to false
 * after the first page. A later offset returns null anyway. After each load the recommend listener
 * hears how many users are held.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pf.common.utility.Log;
import com.renvivel.model.network.account.UserInfo;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.FollowHelper;

import java.util.ArrayList;

import app.network.response.BaseResponse;

/**
 * Users the community server recommends to follow (for a page, such as the notifications), one
 * row each with a follow button. The listener hears how many came.
 */
public class PfUserRecommendListAdapter extends PfPagingArrayAdapter<UserInfo, PfUserRecommendListAdapter.UserViewHolder> {

    /**
     * Hears the number of users held after each load, whether it failed or not.
     */
    public interface UserRecommendListener {
        void onCountLoaded(int count);
    }

    /**
     * Holds a row's name and follow label.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView follow;

        public UserViewHolder(@NonNull LinearLayout row, TextView name, TextView follow) {
            super(row);
            this.name = name;
            this.follow = follow;
        }
    }

    /**
     * Both go into the server request and into the cache key.
     */
    private final String page;
    @Nullable
    private final Long userId;
    @Nullable
    private UserRecommendListener recommendListener;

    public PfUserRecommendListAdapter(Activity activity, ViewGroup parentView, String page, @Nullable Long userId) {
        // The layout id is 0 because rows are built in code; a null userId makes the key end in
        // _null.
        super(activity, parentView, 0, 20, PfUserRecommendListAdapter.class.getName() + "_" + page + "_" + userId, null, false);
        this.page = page;
        this.userId = userId;
    }

    public void setUserRecommendListener(@Nullable UserRecommendListener listener) {
        recommendListener = listener;
    }

    @Nullable
    @Override
    public BaseResponse<UserInfo> queryPage(int offset, int limit, boolean refresh) {
        // Only the first page exists; a later offset counts as failed, which stops paging.
        if (offset > 0) {
            return null;
        }
        try {
            NetworkUser.RecommandUserResult result = NetworkUser.listRecommendUsers(page, userId, null, limit, false).get2();
            BaseResponse<UserInfo> response = new BaseResponse<>();
            // A null reply or list becomes an empty page, so the list empties rather than failing.
            response.results = result != null && result.result != null ? result.result : new ArrayList<>();
            // Example: seven users give totalSize 7; after the first page items.size() is 7, not
            // below 7, so hasNext becomes false.
            response.totalSize = response.results.size();
            return response;
        } catch (Exception e) {
            Log.errorThrowable("PfUserRecommendListAdapter", "listRecommendUsers", e);
            return null;
        }
    }

    @Override
    public void onPageLoaded(@Nullable BaseResponse<UserInfo> result, boolean first) {
        // Runs after super, so the count includes the new page; after a failed refresh the old
        // users are still counted.
        super.onPageLoaded(result, first);
        if (recommendListener != null) {
            recommendListener.onCountLoaded(getCount());
        }
    }

    @Override
    public UserViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(parent.getContext());
        // Zero width with weight 1 lets the name take all the space the follow label leaves.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView follow = new TextView(parent.getContext());
        row.addView(follow);
        return new UserViewHolder(row, name, follow);
    }

    @Override
    public void onBindItemViewHolder(final UserViewHolder holder, final UserInfo user, int position) {
        holder.name.setText(user.displayName);
        holder.name.setOnClickListener(v -> Intents.openUserPage(activity, user.id, MeTabItem.MeListMode.Post));
        bindFollow(holder.follow, user);
        // The callback relabels the button from the UserInfo it is given.
        holder.follow.setOnClickListener(FollowHelper.createFollowListener(user, new FollowHelper.FollowCallback() {
            @Override
            public void onRetry() {
            }

            @Override
            public void onFollowChanged(UserInfo info, boolean isFollowed) {
                bindFollow(holder.follow, info);
            }
        }));
    }

    private static void bindFollow(TextView button, UserInfo user) {
        // A null isFollowed shows Follow.
        button.setText(Boolean.TRUE.equals(user.isFollowed) ? "Following" : "Follow");
    }

    @Override
    public View inflateItem(ViewGroup parent) {
        // Returns the same code-built row as the holder, instead of inflating layoutId, which is 0
        // here.
        return onCreateItemViewHolder(parent, 0).itemView;
    }
}
