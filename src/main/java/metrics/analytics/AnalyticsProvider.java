/*
 * Abstract source from which subclasses supply an AnalyticsEngine through getAnalytics.
 */
package metrics.analytics;

import metrics.engine.AnalyticsEngine;

public abstract class AnalyticsProvider {
    public abstract AnalyticsEngine getAnalytics();
}
