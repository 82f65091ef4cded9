/*
 * Pages a user's circles from the server and lays them out in a vertical staggered grid with the
 * column count given at construction. Rows are built in code: onCreateItemViewHolder assembles a
 * padded vertical LinearLayout holding a name TextView and a post-count TextView. inflateItem is
 * routed to that builder, which is why the constructor passes 0 as the layout id. queryPage sends
 * the id of the user being viewed together with the signed-in user's id.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pf.common.utility.Log;
import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;

import app.network.response.BaseResponse;

/**
 * The circles of a user as a grid of cards (the given number of columns), each with the circle's
 * name and post count, a page at a time.
 */
public class PfCircleDetailListAdapter extends PfPagingArrayAdapter<CircleDetail, PfCircleDetailListAdapter.CircleViewHolder> {

    public static class CircleViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView postCount;

        /**
         * The card is the row's root, and name and postCount are its two children. They are passed
         * in because they are created in code, not found by id.
         */
        public CircleViewHolder(@NonNull LinearLayout card, TextView name, TextView postCount) {
            super(card);
            this.name = name;
            this.postCount = postCount;
        }
    }

    @Nullable
    private final Long userId;
    private final int columns;

    public PfCircleDetailListAdapter(Activity activity, ViewGroup parentView, @Nullable Long userId, int columns, @Nullable PostAdapterListener listener) {
        // Layout id 0 is never inflated, because inflateItem is overridden. The cache key ends
        // with the user id, or with "null" when none was given.
        super(activity, parentView, 0, 20, PfCircleDetailListAdapter.class.getName() + "_" + userId, listener, true);
        this.userId = userId;
        this.columns = columns;
    }

    @Nullable
    @Override
    public BaseResponse<CircleDetail> queryPage(int offset, int limit, boolean refresh) {
        try {
            // A null userId is passed on unchanged. Any exception while waiting on get2 is logged
            // and gives null.
            return NetworkPost.listCircleByUser(userId, AccountManager.getUserId(), offset, limit).get2();
        } catch (Exception e) {
            Log.errorThrowable("PfCircleDetailListAdapter", "listCircleByUser", e);
            return null;
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // The column count comes straight from the constructor, so 2 gives two vertical columns.
        // Cards of different heights are placed under whichever column is shortest.
        return new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    public CircleViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        LinearLayout card = new LinearLayout(parent.getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        // 8 dp in pixels, truncated toward zero: density 2.75 gives 22 px.
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        card.setPadding(padding, padding, padding, padding);
        card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(parent.getContext());
        card.addView(name);
        TextView postCount = new TextView(parent.getContext());
        card.addView(postCount);
        return new CircleViewHolder(card, name, postCount);
    }

    @Override
    public void onBindItemViewHolder(CircleViewHolder holder, CircleDetail circle, int position) {
        holder.name.setText(circle.circleName);
        // A missing post count shows "0".
        holder.postCount.setText(String.valueOf(circle.postCount != null ? circle.postCount : 0L));
    }

    @Override
    public android.view.View inflateItem(ViewGroup parent) {
        // Builds a holder only to return its card. The base's inflation path thus gets the same
        // code-built view as onCreateItemViewHolder instead of a layout resource.
        return onCreateItemViewHolder(parent, 0).itemView;
    }
}
