package com.torletro.uma;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.Landmark;

import metrics.analytics.Analytics;
import metrics.analytics.AnalyticsImpl;

import java.util.Collections;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;

/**
 * The app's analytics: events are kept by the engine and sent to the analytics service on
 * flush. Until init is called, events are dropped (Analytics.TERMINATED yields NO_OP); after
 * onTerminate any use throws.
 */
public final class UMA {
    public static volatile boolean terminated;

    @Nullable
    private static volatile Context context;
    @NonNull
    private static volatile ServiceConfig serviceConfig = new ServiceConfig.ServiceConfigBuilder().build();
    @NonNull
    private static volatile Analytics tracker = Analytics.TERMINATED;

    private UMA() {
    }

    /**
     * A disabled config keeps events out: they go to NO_OP. Calling init again replaces the
     * config; events already kept stay in the engine.
     */
    public static synchronized void init(@NonNull Context context, @NonNull ServiceConfig config) {
        UMA.context = context.getApplicationContext();
        UMA.serviceConfig = config;
        UMA.terminated = false;
        if (!config.enabled) {
            tracker = Analytics.NO_OP;
        } else if (!(tracker instanceof ForwardingTracker.DelegatingTracker)) {
            tracker = new ForwardingTracker.DelegatingTracker(
                    new AnalyticsImpl(UMA.context, new SessionExtraData(UMA.context, config.vendorInfo)));
        }
    }

    @Nullable
    public static Context getContext() {
        return context;
    }

    @NonNull
    public static ServiceConfig getServiceConfig() {
        return serviceConfig;
    }

    /**
     * The address events are sent to.
     */
    @NonNull
    public static String getServiceUrl() {
        final String url = serviceConfig.url;
        // A url without a scheme is a path on the app's server.
        return url.contains("://") ? url : YMKNetworkAPI.getServerUrl() + "/" + url;
    }

    public static void logEvent(String name) {
        logEventWithParameters(name, Collections.<String, String>emptyMap(), 1);
    }

    public static void logEventWithParameters(String name, @Nullable Map<String, String> params, int count) {
        tracker.logEvent(name, params, count, 0);
    }

    /**
     * A fatal error is kept as an event and sent at once.
     */
    public static void logFatal(String message) {
        logEventWithParameters("UMA_Fatal", Collections.singletonMap("message", message), 1);
        flushEvents();
    }

    public static void onStart() {
        tracker.onStart();
    }

    public static void onStop() {
        tracker.onStop();
    }

    /**
     * Sends what is kept, on the calling thread. False when some events could not be sent; they
     * stay for the next flush.
     */
    public static boolean flush() {
        try {
            tracker.flush();
            return true;
        } catch (Throwable t) {
            Logger2.e("UMA", "flush failed", t);
            return false;
        } finally {
            Landmark.onFlushEnded();
        }
    }

    /**
     * Like flush, on a background thread.
     */
    public static void flushEvents() {
        Schedulers.io().scheduleDirect(UMA::flush);
    }

    public static void onTerminate() {
        terminated = true;
        tracker = Analytics.TERMINATED;
    }

    public static final class Logger2 {
        public static volatile metrics.analytics.Logger2 logger = metrics.analytics.Logger2.ANDROID_LOGGER;

        private Logger2() {
        }

        public static void d(String tag, String msg) {
            logger.println(android.util.Log.DEBUG, tag, msg);
        }

        public static void e(String tag, String msg, @Nullable Throwable tr) {
            logger.println(android.util.Log.ERROR, tag, msg + (tr == null ? "" : "\n" + android.util.Log.getStackTraceString(tr)));
        }
    }
}
