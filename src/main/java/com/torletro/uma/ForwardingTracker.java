/*
 * Adapts an Analytics implementation by forwarding each overridden call unchanged to whatever
 * getDelegate returns, looked up afresh on every call, so a subclass can change or wrap the target
 * by overriding that one method. DelegatingTracker is the simple case that fixes the target at
 * construction.
 */
package com.torletro.uma;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import metrics.analytics.Analytics;

import java.util.Map;

public abstract class ForwardingTracker implements Analytics {
    /**
     * Called once per forwarded call; a null return makes that call throw NullPointerException.
     */
    public abstract Analytics getDelegate();

    @Override
    public void logEvent(String name, Map<String, String> inputParams, int sessionControl, double priority) {
        getDelegate().logEvent(name, inputParams, sessionControl, priority);
    }

    @Override
    public void setUserProperty(String propertyName, String value) {
        getDelegate().setUserProperty(propertyName, value);
    }

    @Override
    public void setScreen(String screenTitle) {
        getDelegate().setScreen(screenTitle);
    }

    @Override
    public void setUserId(@Nullable String userId) {
        getDelegate().setUserId(userId);
    }

    @Override
    public void flush() {
        getDelegate().flush();
    }

    @Override
    public void onStart() {
        getDelegate().onStart();
    }

    @Override
    public void onStop() {
        getDelegate().onStop();
    }

    public static class DelegatingTracker extends ForwardingTracker {
        /**
         * Fixed for the life of the instance; the constructor expects a non-null tracker.
         */
        public final Analytics delegate;

        public DelegatingTracker(@NonNull Analytics tracker) {
            this.delegate = tracker;
        }

        @Override
        public Analytics getDelegate() {
            return delegate;
        }
    }
}
