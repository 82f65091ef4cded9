/*
 * Pages the signed-in user's coin activity log from the server, twenty rows a page, and fills each
 * row of the shared coupon-exchange item layout. queryPage fetches a page with the account token
 * and the current filterType, then copies the response's results and totalSize into a
 * BaseResponse. The binder then turns each log into a description, a date and a signed amount. The
 * cache key is built once, from the filter given to the constructor, so a later setFilterType
 * changes the requests but not that key.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pf.common.utility.Log;
import com.torletro.beautycircle.model.CreditEx;
import com.torletro.beautycircle.model.network.NetworkCredit;
import com.torletro.beautycircle.utility.AccountManager;

import java.util.Date;

import app.network.response.BaseResponse;
import app.resources.LayoutRes2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** The signed-in user's coin history of one kind ("earn" or "use"): what happened, when, and how many coins. */
public class LiveCoinHistoryAdapter extends PfPagingArrayAdapter<CreditEx.ListActLogResponse.ActLog, LiveCoinHistoryAdapter.LogViewHolder> {

    /**
     * Holds the row layout's three text views, reused here for a log's description, date and
     * signed amount. Each may be null when the layout lacks that id, so binding checks every one.
     */
    public static class LogViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        final TextView title;
        @Nullable
        final TextView detail;
        @Nullable
        final TextView amount;

        LogViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.coupon_title);
            detail = view.findViewById(R.id.coupon_description);
            amount = view.findViewById(R.id.coupon_price);
        }
    }

    @Nullable
    private String filterType;

    public LiveCoinHistoryAdapter(Activity activity, ViewGroup list, PostAdapterListener listener, boolean sync, @Nullable String filterType) {
        // The cache key is the class name, an underscore and the filter, so "earn" gives a key
        // ending in "_earn" and a null filter gives one ending in "_null".
        super(activity, list, LayoutRes2.bc_view_item_coupon_exchange, 20, LiveCoinHistoryAdapter.class.getName() + "_" + filterType, listener, sync);
        this.filterType = filterType;
    }

    /** Which kind of history the list shows (the next reload uses it). */
    public void setFilterType(@Nullable String filterType) {
        this.filterType = filterType;
    }

    @Override
    public BaseResponse<CreditEx.ListActLogResponse.ActLog> queryPage(int offset, int limit, boolean refresh) {
        final String token = AccountManager.getAccountToken();
        // Without a token no request is sent and the page comes back null.
        if (token == null) {
            return null;
        }
        try {
            // Any exception thrown while waiting on get2 or reading the response is caught below,
            // logged, and gives null.
            CreditEx.ListActLogResponse response = NetworkCredit.listActivityLogs(token, filterType, offset, limit).get2();
            BaseResponse<CreditEx.ListActLogResponse.ActLog> page = new BaseResponse<>();
            page.results = response.results;
            page.totalSize = response.totalSize;
            return page;
        } catch (Exception e) {
            Log.errorThrowable("LiveCoinHistoryAdapter", "listActivityLogs", e);
            return null;
        }
    }

    @Override
    public LogViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new LogViewHolder(inflateItem(parent));
    }

    @Override
    public void onBindItemViewHolder(LogViewHolder holder, CreditEx.ListActLogResponse.ActLog log, int position) {
        if (holder.title != null) {
            holder.title.setText(log.description != null ? log.description : "");
        }
        if (holder.detail != null) {
            // createdTime is taken as epoch milliseconds and shown in the device's date format for
            // the activity; a missing time shows an empty line.
            holder.detail.setText(log.createdTime != null ? DateFormat.getDateFormat(activity).format(new Date(log.createdTime)) : "");
        }
        if (holder.amount != null && log.amount != null) {
            // Example: type "use" with amount 30 shows "-30". Any other type, including null or
            // "earn", with amount 30 shows "+30".
            holder.amount.setText(("use".equals(log.type) ? "-" : "+") + log.amount);
        }
    }
}
