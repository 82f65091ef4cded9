package com.pf.common.android.location;

import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.Nullable;

/**
 * Picks location fixes: the last known fix of a provider, and the better of two fixes (newer by
 * more than two minutes wins; otherwise the more accurate, then the newer one).
 */
public final class GpsUtils {
    private static final long SIGNIFICANT_MILLIS = 2 * 60 * 1000L;

    private GpsUtils() {
    }

    /**
     * The provider's last known fix when it is newer than {@code since} (any fix when since is
     * null); null when the provider is off, the permission is missing, or it has nothing newer.
     */
    @Nullable
    public static Location getLastKnownLocation(LocationManager lm, String provider, @Nullable Location since) {
        final Location fix;
        try {
            if (!lm.isProviderEnabled(provider)) {
                return null;
            }
            fix = lm.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
        if (fix == null || since != null && fix.getTime() <= since.getTime()) {
            return null;
        }
        return fix;
    }

    /** The better of two fixes; a null one loses. */
    @Nullable
    public static Location getBetterLocation(@Nullable Location location, @Nullable Location current) {
        if (current == null) {
            return location;
        }
        if (location == null) {
            return current;
        }
        final long timeDelta = location.getTime() - current.getTime();
        if (timeDelta > SIGNIFICANT_MILLIS) {
            return location;
        }
        if (timeDelta < -SIGNIFICANT_MILLIS) {
            return current;
        }
        final float accuracyDelta = location.getAccuracy() - current.getAccuracy();
        if (accuracyDelta < 0) {
            return location;
        }
        if (timeDelta > 0 && accuracyDelta == 0) {
            return location;
        }
        return current;
    }
}
