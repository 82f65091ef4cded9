/*
 * Analytics calls for events, user properties, screen, user id, flushing and start/stop. Two
 * shared instances come with it: NO_OP ignores every call, and TERMINATED hands out NO_OP as its
 * delegate until UMA.terminated is set.
 */
package metrics.analytics;

import androidx.annotation.Nullable;

import com.torletro.uma.ForwardingTracker;
import com.torletro.uma.UMA;

import java.util.Map;

public interface Analytics {
    Analytics NO_OP = new NoOpAnalytics();
    Analytics TERMINATED = new ForwardingTracker() {
        @Override
        public Analytics getDelegate() {
            // Once UMA.terminated is set, asking for the delegate throws IllegalStateException
            // instead of yielding the silent NO_OP.
            if (UMA.terminated) {
                throw new IllegalStateException("Already terminated! onTerminate() was called.");
            }
            return NO_OP;
        }
    };

    void logEvent(String event, Map<String, String> params, int type, double value);

    void setUserProperty(String name, String value);

    void setScreen(String screen);

    void setUserId(@Nullable String userId);

    void flush();

    void onStart();

    void onStop();

    /**
     * Every method has an empty body, so calls have no effect.
     */
    class NoOpAnalytics implements Analytics {
        @Override
        public void logEvent(String event, Map<String, String> params, int type, double value) {
        }

        @Override
        public void setUserProperty(String name, String value) {
        }

        @Override
        public void setScreen(String screen) {
        }

        @Override
        public void setUserId(@Nullable String userId) {
        }

        @Override
        public void flush() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }
    }
}
