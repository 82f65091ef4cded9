/*
 * Pages through the coupons of one coin group, named by COUPON_GROUP_ID in the argument bundle,
 * and shows each as a row of title, description and price. queryPage fetches a page with the
 * account token and wraps the results. If a header view has been set, queryPage also shows or
 * hides it from what that page returned; errors give a null page. Taps on rows go to the
 * OnCouponClickListener set by the caller, and handleFooterClick makes a footer call reload(). The
 * header is read on each fetch, so it follows only the fetches made after setHeaderView.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pf.common.utility.Log;
import com.renvivel.model.Model;
import com.torletro.beautycircle.model.CreditEx;
import com.torletro.beautycircle.model.network.NetworkCredit;
import com.torletro.beautycircle.utility.AccountManager;

import app.network.response.BaseResponse;
import app.resources.LayoutRes2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The coupons of one coupon group (the fragment's arguments COUPON_GROUP_ID) that the user can buy
 * with coins: title, description and price; a tap selects the coupon for the listener.
 */
public class CouponExchangeAdapter extends PfPagingArrayAdapter<CreditEx.ListCouponDetailResponse.Coupon, CouponExchangeAdapter.CouponViewHolder> {

    public interface OnCouponClickListener {
        void onCouponClick(CreditEx.ListCouponDetailResponse.Coupon coupon);
    }

    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        final TextView title;
        @Nullable
        final TextView description;
        @Nullable
        final TextView price;

        CouponViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.coupon_title);
            description = view.findViewById(R.id.coupon_description);
            price = view.findViewById(R.id.coupon_price);
        }
    }

    private final long couponGroupId;
    @Nullable
    private OnCouponClickListener couponClickListener;
    @Nullable
    private View headerView;

    /**
     * The group id is appended to the cache key, so each group gets a key of its own. Without args
     * or without the key the id is -1 and the key ends in "_-1".
     */
    public CouponExchangeAdapter(Activity activity, @Nullable Bundle args, ViewGroup list, PostAdapterListener listener, boolean sync) {
        super(activity, list, LayoutRes2.bc_view_item_coupon_exchange, 20,
                CouponExchangeAdapter.class.getName() + "_" + (args != null ? args.getLong("COUPON_GROUP_ID", -1L) : -1L), listener, sync);
        couponGroupId = args != null ? args.getLong("COUPON_GROUP_ID", -1L) : -1L;
    }

    /**
     * Only the latest listener is kept; null stops taps from reaching anyone.
     */
    public void setOnCouponClickListener(@Nullable OnCouponClickListener listener) {
        couponClickListener = listener;
    }

    /** The list's header (the group's banner): shown while the group has coupons. */
    public void setHeaderView(@Nullable View header) {
        headerView = header;
    }

    /** The footer the list made (handed over when it is made): a tap on it loads the list again. */
    public void handleFooterClick(View footer) {
        footer.setOnClickListener(v -> reload());
    }

    @Override
    public BaseResponse<CreditEx.ListCouponDetailResponse.Coupon> queryPage(int offset, int limit, boolean refresh) {
        try {
            CreditEx.ListCouponDetailResponse response = NetworkCredit.listCouponDetail(AccountManager.getAccountToken(),
                    couponGroupId, offset, limit).get2();
            BaseResponse<CreditEx.ListCouponDetailResponse.Coupon> page = new BaseResponse<>();
            page.results = response.results;
            // The header is visible when this page has coupons or is not the first page. Offset 0
            // with an empty list hides it, while offset 20 with an empty list leaves it visible.
            // The change is posted through activity.runOnUiThread because it touches a view.
            if (headerView != null) {
                final boolean any = response.results != null && !response.results.isEmpty();
                activity.runOnUiThread(() -> headerView.setVisibility(any || offset > 0 ? View.VISIBLE : View.GONE));
            }
            return page;
        } catch (Exception e) {
            Log.errorThrowable("CouponExchangeAdapter", "listCouponDetail", e);
            return null;
        }
    }

    @Override
    public CouponViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new CouponViewHolder(inflateItem(parent));
    }

    @Override
    public void onBindItemViewHolder(CouponViewHolder holder, CreditEx.ListCouponDetailResponse.Coupon coupon, int position) {
        // A coupon whose info fails to parse shows an empty title and description, and a null
        // amount shows an empty price.
        CreditEx.ListCouponDetailResponse.CouponInfo info = Model.parseFromJSON(CreditEx.ListCouponDetailResponse.CouponInfo.class, coupon.info);
        if (holder.title != null) {
            holder.title.setText(info != null ? info.title : "");
        }
        if (holder.description != null) {
            holder.description.setText(info != null ? info.description : "");
        }
        if (holder.price != null) {
            holder.price.setText(coupon.amount != null ? String.valueOf(coupon.amount) : "");
        }
        // The listener is read when the tap happens, so one set after binding still receives taps
        // on rows already bound.
        holder.itemView.setOnClickListener(v -> {
            if (couponClickListener != null) {
                couponClickListener.onCouponClick(coupon);
            }
        });
    }
}
