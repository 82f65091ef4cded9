/*
 * Adapts the Analytics interface to the shared AnalyticsEngine. The constructor initializes the
 * engine, and each method passes its arguments unchanged to the engine that AnalyticsHolder
 * returns at call time.
 */
package metrics.analytics;

import android.content.Context;

import androidx.annotation.Nullable;

import app.net.ConnectionListener;

import java.util.Map;

public class AnalyticsImpl implements Analytics {

    public AnalyticsImpl(Context context, ConnectionListener connectionListener) {
        // The engine receives the long-lived application context rather than a possibly
        // short-lived caller context such as an Activity.
        AnalyticsHolder.getInstance().initialize(context.getApplicationContext(), connectionListener);
    }

    @Override
    public void logEvent(String event, Map<String, String> params, int type, double value) {
        // The engine is looked up per call, not stored, so each method uses whatever SINGLETON
        // holds at that moment.
        AnalyticsHolder.getInstance().logEvent(event, params, type, value);
    }

    @Override
    public void setUserProperty(String name, String value) {
        AnalyticsHolder.getInstance().setUserProperty(name, value);
    }

    @Override
    public void setScreen(String screen) {
        AnalyticsHolder.getInstance().setScreen(screen);
    }

    @Override
    public void setUserId(@Nullable String userId) {
        AnalyticsHolder.getInstance().setUserId(userId);
    }

    @Override
    public void flush() {
        AnalyticsHolder.getInstance().flush();
    }

    @Override
    public void onStart() {
        AnalyticsHolder.getInstance().onStart();
    }

    @Override
    public void onStop() {
        AnalyticsHolder.getInstance().onStop();
    }
}
