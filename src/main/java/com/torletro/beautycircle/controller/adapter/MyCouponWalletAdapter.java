/*
 * Loads the signed-in user's redeem logs in one request and shows each one's type and code in the
 * coupon-exchange row. queryPage first asks the server for its current time. It then lists the
 * logs with the token, that time, and a query built from the time and the user id. totalSize is
 * set to the number of logs received, so the whole wallet arrives as one page. The cache key
 * carries the user id read at construction.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pf.common.utility.Log;
import com.renvivel.model.network.account.Credit;
import com.torletro.beautycircle.model.network.NetworkCredit;
import com.torletro.beautycircle.model.network.NetworkMisc;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.PointTaskHelper;

import java.util.ArrayList;

import app.network.response.BaseResponse;
import app.resources.LayoutRes2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The coupons the signed-in user got for coins (the redeem logs): the kind and, once claimed, the
 * code. The server answers the whole wallet at once (signed with its clock); there is no next page.
 */
public class MyCouponWalletAdapter extends PfPagingArrayAdapter<Credit.RedeemLog, MyCouponWalletAdapter.CouponViewHolder> {

    /**
     * Only the title and description views of the row layout are used, and either may be null when
     * the layout lacks its id.
     */
    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        final TextView title;
        @Nullable
        final TextView code;

        CouponViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.coupon_title);
            code = view.findViewById(R.id.coupon_description);
        }
    }

    public MyCouponWalletAdapter(Activity activity, ViewGroup list, PostAdapterListener listener, boolean sync) {
        // User id 42 gives a key ending in "_42"; with no signed-in user the suffix is "null".
        super(activity, list, LayoutRes2.bc_view_item_coupon_exchange, 20,
                MyCouponWalletAdapter.class.getName() + "_" + AccountManager.getUserId(), listener, sync);
    }

    @Override
    public BaseResponse<Credit.RedeemLog> queryPage(int offset, int limit, boolean refresh) {
        BaseResponse<Credit.RedeemLog> page = new BaseResponse<>();
        page.results = new ArrayList<>();
        final String token = AccountManager.getAccountToken();
        final Long userId = AccountManager.getUserId();
        // Any offset past zero, a missing token or a missing user id gives an empty page rather
        // than null. Null is kept for a failed request.
        if (offset > 0 || token == null || userId == null) {
            return page;
        }
        try {
            // The server time arrives as text. A non-numeric reply makes parseLong throw a
            // NumberFormatException, which is caught below and gives null.
            long serverTime = Long.parseLong(NetworkMisc.getServerTime().get2());
            Credit.RedeemLogResponse response = NetworkCredit.listRedeemLogs(token, serverTime,
                    PointTaskHelper.buildTimestampQuery(serverTime, userId)).get2();
            if (response.logs != null) {
                page.results.addAll(response.logs);
            }
            // totalSize equals the count just received, so 7 logs give totalSize 7, and the first
            // page already reports the full wallet.
            page.totalSize = page.results.size();
            return page;
        } catch (Exception e) {
            Log.errorThrowable("MyCouponWalletAdapter", "listRedeemLogs", e);
            return null;
        }
    }

    @Override
    public CouponViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new CouponViewHolder(inflateItem(parent));
    }

    @Override
    public void onBindItemViewHolder(CouponViewHolder holder, Credit.RedeemLog log, int position) {
        if (holder.title != null) {
            holder.title.setText(log.type != null ? log.type : "");
        }
        if (holder.code != null) {
            // An unclaimed log, with no redeemInfo or no code, shows an empty code line.
            holder.code.setText(log.redeemInfo != null && log.redeemInfo.code != null ? log.redeemInfo.code : "");
        }
    }
}
