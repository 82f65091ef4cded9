/*
 * Loads the signed-in user's notices of one type, twenty per page, and shows each as a plain text
 * row. It reports the list's states to a NotificationListener, because the base listener is passed
 * as null. Nothing loads until setActive(true) or switchType is called, since queryPage returns
 * null while the list is inactive or no one is signed in. switchType changes the type and cache
 * key, clears the list and refreshes it. The refresh raises the base generation, so a page still
 * in flight for the old type is dropped. After a first page arrives, the type is reported read up
 * to the newest notice shown.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pf.common.utility.Log;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.NotificationList;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NotificationApi;
import com.torletro.beautycircle.utility.AccountManager;

import java.util.Date;

import app.network.response.BaseResponse;

/**
 * The notification page's list: the signed-in user's notices of one type at a time ("Friend":
 * posts of the people they follow, "You": likes of their posts and new followers). A notice opens
 * its post, or the sender's page when it has none. The page hears the list's states through its
 * NotificationListener; when a first page loads the type counts as read up to its newest notice.
 */
public class PfNotificationListAdapter extends PfPagingArrayAdapter<NotificationList, PfNotificationListAdapter.ItemViewHolder> {

    /**
     * What the page hears; this list reports here instead of through the base listener.
     */
    public interface NotificationListener {
        /**
         * empty means no notices are held after the load; networkError means the page failed and
         * the network was off when the load began.
         */
        void onStateChanged(boolean empty, boolean networkError);

        void onLoadStarted();

        /** Notices are shown. */
        void onContentReady();

        /**
         * Called once per footer inflation, with the new footer view.
         */
        void onFooterAttached(View footerView);

        /**
         * Called after a first page arrives, with the type and that page's newest notice time, or
         * the current time when no notice has one.
         */
        void onNotificationRead(String typeName, Date date);

        /**
         * Called after every page, good or failed, with the number of notices now held.
         */
        void onItemCountChanged(int count);

        /**
         * True when a load starts, false when its page or failure arrives.
         */
        void onLoadingChanged(boolean loading);

        void onPostClicked(Post post);
    }

    /** What a notification list's host hears: the paging list's load, count and selection events. */
    public interface NotificationAdapterListener extends PostAdapterListener {
    }

    /**
     * The row is the TextView itself, as inflateItem builds it.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public ItemViewHolder(@NonNull TextView text) {
            super(text);
            this.text = text;
        }
    }

    private final NotificationListener notificationListener;
    /**
     * Starts as Friend, matching the cache key the constructor sets.
     */
    private String currentType = "Friend";
    /**
     * False until setActive(true); while false, queryPage returns null, which the base treats as a
     * failed page and stops paging.
     */
    private boolean active;

    public PfNotificationListAdapter(Activity activity, ViewGroup parentView, int layoutId, NotificationListener listener) {
        // With no base listener and no sync, the base notifyLoadState reports nothing, so only the
        // overrides below tell the page.
        super(activity, parentView, layoutId, 20, PfNotificationListAdapter.class.getName() + "_Friend", null, false);
        this.notificationListener = listener;
    }

    /** Whether the list is the one the page shows (only then it loads). */
    public void setActive(boolean active) {
        this.active = active;
        // Loads only when nothing is shown and no load runs, so showing the list again keeps the
        // notices already loaded.
        if (active && items.isEmpty() && !loading) {
            refresh();
        }
    }

    /** Shows the notices of type; false when it already shows them (nothing reloads). */
    public boolean switchType(String type) {
        // The same type with notices shown does nothing; the same type while empty reloads, as
        // after a failed first page.
        if (TextUtils.equals(type, currentType) && !items.isEmpty()) {
            return false;
        }
        currentType = type;
        // The key carries the type, so You gives a key ending in _You.
        setCacheKey(PfNotificationListAdapter.class.getName() + "_" + type);
        clear();
        refresh();
        return true;
    }

    public String getCurrentType() {
        return currentType;
    }

    /** The time of the newest notice shown (now when none is). */
    public Date getLatestDate() {
        // Example: times 10:00, none and 12:00 give 12:00; with no dated notice the result is the
        // current time.
        Date latest = null;
        for (NotificationList notice : items) {
            if (notice.createdTime != null && (latest == null || notice.createdTime.after(latest))) {
                latest = notice.createdTime;
            }
        }
        return latest != null ? latest : new Date();
    }

    @Nullable
    @Override
    public BaseResponse<NotificationList> queryPage(int offset, int limit, boolean refresh) {
        final Long me = AccountManager.getUserId();
        if (me == null || !active) {
            return null;
        }
        try {
            return NotificationApi.listNotify(me, currentType, offset, limit).get2();
        } catch (Exception e) {
            Log.errorThrowable("PfNotificationListAdapter", "listNotify", e);
            return null;
        }
    }

    @Override
    public void onPageLoaded(@Nullable BaseResponse<NotificationList> page, boolean first) {
        // super runs first, so items and hasNext already hold the new page when the page is told.
        super.onPageLoaded(page, first);
        // networkOff was set when the load began, so an error is reported only for a failed page
        // while offline.
        notificationListener.onStateChanged(items.isEmpty(), page == null && networkOff);
        notificationListener.onItemCountChanged(items.size());
        if (!items.isEmpty()) {
            notificationListener.onContentReady();
        }
        // Only a first page that arrived marks the type read; neither a failed page nor a later
        // page does.
        if (first && page != null) {
            notificationListener.onNotificationRead(currentType, getLatestDate());
        }
    }

    @Override
    public void notifyLoadState(boolean isLoading) {
        super.notifyLoadState(isLoading);
        if (isLoading) {
            notificationListener.onLoadStarted();
        }
        notificationListener.onLoadingChanged(isLoading);
    }

    @Nullable
    @Override
    public View getFooterView(ViewGroup parent) {
        // Taken before super inflates the footer, so onFooterAttached fires only on the call that
        // makes it; super returns null when no footer layout is set.
        boolean made = footerView == null;
        View footer = super.getFooterView(parent);
        if (made && footer != null) {
            notificationListener.onFooterAttached(footer);
        }
        return footer;
    }

    @Override
    public View inflateItem(ViewGroup parent) {
        TextView text = new TextView(parent.getContext());
        // 16 dp in pixels, so a density of 2.0 gives 32.
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The cast holds because inflateItem here builds a TextView.
        return new ItemViewHolder((TextView) inflateItem(parent));
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, final NotificationList notice, int position) {
        // A null sender name shows as empty, which leaves the phrase with its leading space.
        final String sender = notice.senderName != null ? notice.senderName : "";
        final String what;
        if ("like".equals(notice.notifyType)) {
            what = " liked your post";
        } else if ("follow".equals(notice.notifyType)) {
            what = " started following you";
        } else if ("post".equals(notice.notifyType)) {
            what = " posted";
        } else {
            // Other types show their message after a space, or nothing.
            what = notice.message != null ? " " + notice.message : "";
        }
        holder.text.setText(sender + what);
        // The listener is set on every bind because rows are reused. A notice with a post opens
        // that post; otherwise one with a sender opens the sender's post list; otherwise the tap
        // does nothing.
        holder.text.setOnClickListener(v -> {
            if (notice.postId != null) {
                Intents.openPostDetail(activity, notice.postId, true, 0, "notification", null, null);
            } else if (notice.senderId != null) {
                Intents.openUserPage(activity, notice.senderId, MeTabItem.MeListMode.Post);
            }
        });
    }
}
