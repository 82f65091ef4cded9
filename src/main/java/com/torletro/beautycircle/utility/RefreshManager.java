package com.torletro.beautycircle.utility;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Community-wide change events (a follow, a like, a new post, ...) that the screens showing the
 * changed data listen to, so they reload when it changes elsewhere.
 */
public final class RefreshManager {

    public interface RefreshListener {
        /** @param data what changed, as the sender describes it; may be null */
        void onRefreshEvent(@Nullable Bundle data);
    }

    /** One kind of change and its listeners, told on the main thread. */
    public static final class RefreshEvent {
        private final List<RefreshListener> listeners = new CopyOnWriteArrayList<>();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public void addListener(RefreshListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(RefreshListener listener) {
            listeners.remove(listener);
        }

        /** Tells every listener registered now, on the main thread. */
        public void refresh(@Nullable final Bundle data) {
            for (final RefreshListener listener : listeners) {
                mainHandler.post(() -> {
                    if (listeners.contains(listener)) {
                        listener.onRefreshEvent(data);
                    }
                });
            }
        }
    }

    /** A user was followed or unfollowed. */
    public static final RefreshEvent followChangeEvent = new RefreshEvent();
    /** A post was liked or unliked. */
    public static final RefreshEvent likeChange = new RefreshEvent();
    /** The signed-in user made a post. */
    public static final RefreshEvent newPostEvent = new RefreshEvent();
    /** A tab of the community page asks its list to reload. */
    public static final RefreshEvent tabRefreshEvent = new RefreshEvent();
    /** The feed was shown or hidden. */
    public static final RefreshEvent feedVisibilityEvent = new RefreshEvent();
    /** Coupons were bought or used. */
    public static final RefreshEvent couponWalletChange = new RefreshEvent();
    /** New notifications arrived. */
    public static final RefreshEvent notificationRefresh = new RefreshEvent();
    /** New chat messages arrived. */
    public static final RefreshEvent chatRefresh = new RefreshEvent();
    /** The user's points changed. */
    public static final RefreshEvent pointRefresh = new RefreshEvent();

    private RefreshManager() {
    }
}
