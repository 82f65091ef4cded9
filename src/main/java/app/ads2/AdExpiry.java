package app.ads2;

import com.pf.common.utility.Log;

/** When a loaded ad is too old to show, and the ad log. */
public final class AdExpiry {
    private static final String TAG = "AdExpiry";

    private AdExpiry() {
    }

    /** An ad loaded at loadTime has expired once expiryMillis have passed (or it never loaded). */
    public static boolean isExpired(long loadTime) {
        return loadTime <= 0 || System.currentTimeMillis() - loadTime >= AdErrorMapper.expiryMillis;
    }

    public static void log(String message) {
        Log.debug(TAG, message);
    }
}
