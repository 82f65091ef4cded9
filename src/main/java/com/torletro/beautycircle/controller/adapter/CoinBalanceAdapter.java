/*
 * Pages through the coin groups of type "Coupon" for the app's id and shows each as a row with a
 * thumbnail, title and description, all taken from the group's JSON info. queryPage fetches one
 * page by offset and limit and wraps its results in a BaseResponse, or returns null if anything in
 * the call throws. onCreateItemViewHolder inflates the item layout and onBindItemViewHolder fills
 * it. A tap hands the group's id and title to LiveIntentUtils.openCouponExchange.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pf.common.utility.Log;
import com.renvivel.model.Model;
import com.torletro.beautycircle.model.CreditEx;
import com.torletro.beautycircle.model.network.NetworkCredit;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.LiveIntentUtils;

import app.network.response.BaseResponse;
import app.resources.LayoutRes2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** The coupon groups coins can be exchanged for; a tap opens the group's coupons. */
public class CoinBalanceAdapter extends PfPagingArrayAdapter<CreditEx.ListCoinGroupResponse.CoinGroup, CoinBalanceAdapter.GroupViewHolder> {

    /**
     * Holds the row's three views. Any of them is null when the layout lacks its id, so binding
     * checks each one before use.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        final ImageView thumbnail;
        @Nullable
        final TextView title;
        @Nullable
        final TextView description;

        GroupViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.coin_group_thumbnail);
            title = view.findViewById(R.id.coin_group_title);
            description = view.findViewById(R.id.coin_group_description);
        }
    }

    /**
     * The cache key is the class name alone, so every instance of this adapter shares one key. The
     * item layout and 20 go to the paging base.
     */
    public CoinBalanceAdapter(Activity activity, ViewGroup list, PostAdapterListener listener, boolean sync) {
        super(activity, list, LayoutRes2.bc_view_item_coin_group, 20, CoinBalanceAdapter.class.getName(), listener, sync);
    }

    @Override
    public BaseResponse<CreditEx.ListCoinGroupResponse.CoinGroup> queryPage(int offset, int limit, boolean refresh) {
        try {
            // The refresh flag is not used, so a refresh sends the same offset and limit as any
            // other fetch. Any exception here ends in the catch and a null page, including one
            // from reading a missing response.
            CreditEx.ListCoinGroupResponse response = NetworkCredit.listCoinGroup("Coupon", AccountManager.getAppId(), offset, limit).get2();
            BaseResponse<CreditEx.ListCoinGroupResponse.CoinGroup> page = new BaseResponse<>();
            page.results = response.results;
            return page;
        } catch (Exception e) {
            Log.errorThrowable("CoinBalanceAdapter", "listCoinGroup", e);
            return null;
        }
    }

    @Override
    public GroupViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(inflateItem(parent));
    }

    @Override
    public void onBindItemViewHolder(GroupViewHolder holder, CreditEx.ListCoinGroupResponse.CoinGroup group, int position) {
        // info is parsed from the group's JSON on every bind. When it parses to null, title and
        // description become empty, no thumbnail is loaded and a tap passes an empty title.
        final CreditEx.ListCoinGroupResponse.Info info = Model.parseFromJSON(CreditEx.ListCoinGroupResponse.Info.class, group.info);
        if (holder.title != null) {
            holder.title.setText(info != null ? info.title : "");
        }
        if (holder.description != null) {
            holder.description.setText(info != null ? info.description : "");
        }
        if (holder.thumbnail != null && info != null && info.thumbnail != null) {
            Glide.with(holder.thumbnail).load(info.thumbnail).into(holder.thumbnail);
        }
        holder.itemView.setOnClickListener(v -> {
            // A group without an id still gets a click listener, but the tap does nothing.
            if (group.id != null) {
                LiveIntentUtils.openCouponExchange(activity, group.id, info != null ? info.title : "");
            }
        });
    }
}
