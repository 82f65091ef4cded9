/*
 * Fetches the posts of one event for a locale and account, binds them through the base post list,
 * and can paint each row with a chosen background colour. initialize() must run to give itemSource
 * and pageName their event values, since the constructor leaves them as the base set them.
 * reportExposure sends one BC_Event_Post_Exposure log with the event id and the keys gathered in
 * postImpressions. resetExposure empties that map, so the next visit reports its posts again.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;

import java.util.HashMap;
import java.util.Map;

import app.network.response.BaseResponse;
import app.util.StringUtils2;
import tracking.EventLogger;

/**
 * Lists the posts of one event (campaign) in a locale. Rows can take the page's background colour;
 * the posts shown are reported once per visit (reportExposure) until resetExposure.
 */
public class EventPostListAdapter extends PfBasePostListAdapter {
    public final long eventId;
    @Nullable
    public final String locale;
    @Nullable
    public final String sourceType;
    /** 0 leaves the rows' own background. */
    public int itemBackgroundColor;

    public EventPostListAdapter(Activity activity, ViewGroup parentView, int layoutId, Long eventId, @Nullable String locale,
                                @Nullable String sourceType, String cacheKey, PostAdapterListener listener) {
        // The caller's cacheKey is prefixed with the class name. A null eventId becomes 0, and
        // that 0 then goes into requests, the page name and the logs.
        super(activity, parentView, layoutId, EventPostListAdapter.class.getName() + "_" + cacheKey, listener, true);
        this.eventId = eventId != null ? eventId : 0L;
        this.locale = locale;
        this.sourceType = sourceType;
    }

    /** Names the list for the post pages and events it opens. */
    public void initialize() {
        // A null or empty sourceType falls back to "event_posts"; for event 42 the page name
        // becomes "EventPost_42".
        itemSource = StringUtils2.isNullOrEmpty(sourceType) ? "event_posts" : sourceType;
        pageName = "EventPost_" + eventId;
    }

    @Override
    public BaseResponse<Post> loadPosts(int offset, int limit, boolean refresh) {
        try {
            // As in the other post lists, the request position is seq. Error codes reach
            // BaseActivity.handleErrorCode, and any exception returns null.
            return NetworkPost.listEventPosts(eventId, locale, AccountManager.getAccountToken(), AccountManager.getUserId(), seq, limit)
                    .setNext(new PromisedTask<BaseResponse<Post>, Void, BaseResponse<Post>>() {
                        @Override
                        public BaseResponse<Post> doWork(BaseResponse<Post> response) {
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
            Log.errorThrowable("EventPostListAdapter", "listEventPosts", e);
        }
        return null;
    }

    @Override
    public void onBindPostViewHolder(Post post, int position, PostListViewHolder holder) {
        super.onBindPostViewHolder(post, position, holder);
        // The colour is applied after the base bind, so it is the last background set on the row.
        if (itemBackgroundColor != 0) {
            holder.root.setBackgroundColor(itemBackgroundColor);
        }
    }

    public void setItemBackgroundColor(int color) {
        itemBackgroundColor = color;
    }

    /** Forgets the posts shown, so the next visit reports them again. */
    public void resetExposure() {
        postImpressions.clear();
    }

    /** Reports the event's posts shown since the last reset. */
    public void reportExposure() {
        // With nothing shown since the last reset, no event is logged.
        if (postImpressions.isEmpty()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("event_id", String.valueOf(eventId));
        // post_ids joins the map's keys with commas in the map's own order, so keys 11 and 12 give
        // "11,12". source_type takes the raw sourceType, which can be null, rather than
        // itemSource.
        params.put("post_ids", android.text.TextUtils.join(",", postImpressions.keySet()));
        params.put("source_type", sourceType);
        EventLogger.logEvent("BC_Event_Post_Exposure", params);
    }
}
