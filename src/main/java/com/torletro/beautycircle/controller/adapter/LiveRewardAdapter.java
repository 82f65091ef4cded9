/*
 * Keeps reward items in its own list and shows each one as a plain TextView built in code, not
 * inflated from a layout. Callers replace the whole list with setItems, and can reach a RewardItem
 * through getItem to change its log or kind with the setters. A row's text is the kind's name, or
 * else the log's type. Once isClaimed holds, the coupon code follows on a second line.
 */
package com.torletro.beautycircle.controller.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivel.model.network.account.Credit;

import java.util.ArrayList;
import java.util.List;

/**
 * The rewards the user won in lives: one row a reward, with its kind's name, and the coupon code
 * once the reward is claimed (until then a tap claims it).
 */
public class LiveRewardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** One reward: its log (replaced once claimed) and the kind of reward it is, when known. */
    public static class RewardItem {
        public Credit.RedeemLog redeemLog;
        public Credit.LogType logType;

        public RewardItem(Credit.RedeemLog redeemLog) {
            this.redeemLog = redeemLog;
        }

        public void setLogType(Credit.LogType logType) {
            this.logType = logType;
        }

        public void setRedeemLog(Credit.RedeemLog redeemLog) {
            this.redeemLog = redeemLog;
        }

        /**
         * A reward counts as claimed only when the log, its redeemInfo and the code are all
         * present; a log with no redeemInfo stays unclaimed.
         */
        public boolean isClaimed() {
            return redeemLog != null && redeemLog.redeemInfo != null && redeemLog.redeemInfo.code != null;
        }
    }

    private final Context context;
    private final List<RewardItem> items = new ArrayList<>();

    public LiveRewardAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list just empties the adapter. The entries are copied into the adapter's own list, so
     * adding to or removing from the caller's list afterwards does not change the rows.
     */
    public void setItems(List<RewardItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public RewardItem getItem(int position) {
        return items.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // 12 dp in pixels, rounded: density 2.0 gives 24 px of padding on each side, and density
        // 1.5 gives 18.
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setTextColor(0xFF333333);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RewardItem item = items.get(position);
        // The kind's name comes first, then the log's type, then an empty string. Example: with no
        // logType and type "coupon" the row reads "coupon". Once claimed with code "X1", it reads
        // "coupon" with "X1" on the next line.
        String name = item.logType != null && item.logType.name != null ? item.logType.name
                : item.redeemLog != null && item.redeemLog.type != null ? item.redeemLog.type : "";
        ((TextView) holder.itemView).setText(item.isClaimed() ? name + "\n" + item.redeemLog.redeemInfo.code : name);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
