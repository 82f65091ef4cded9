package timing;

import java.util.concurrent.TimeUnit;

/**
 * Timing of the app open ad. The day's app open ad quota resets at local midnight
 * (AdController.resetLaunchAdsIfDue); within offsetMillis before that, an ad may already be loaded
 * so that it is ready once the new day's quota allows showing it.
 */
public final class AdTiming {
    /** How long before the daily reset an app open ad may already be loaded. */
    public static final long offsetMillis = TimeUnit.MINUTES.toMillis(30);

    private AdTiming() {
    }
}
