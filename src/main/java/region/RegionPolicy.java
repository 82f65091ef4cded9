package region;

import app.content.AppGuard;

/**
 * Which services the app offers where it runs.
 */
public final class RegionPolicy {
    private RegionPolicy() {
    }

    /** One-on-one video consultation: not in the China build, which has none of the consultation servers. */
    public static boolean isConsultationSupported() {
        return !AppGuard.isChinaMarket();
    }
}
