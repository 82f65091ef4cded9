/*
 * Returns the AnalyticsEngine held by AnalyticsEngine.SINGLETON, fetched anew on each call.
 */
package metrics.analytics;

import metrics.engine.AnalyticsEngine;

public final class AnalyticsHolder {
    public static AnalyticsEngine getInstance() {
        return AnalyticsEngine.SINGLETON.get();
    }
}
