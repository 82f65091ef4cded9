/*
 * Process-wide cache of the best known device location, held in a lazily created singleton.
 * updateLocation weighs a supplied fix, the cached fix and the system's last known fix against
 * each other through GpsUtils.getBetterLocation, then stores a fresh copy of the winner. The
 * system fix is taken from the GPS, network and passive providers in that order. getLastLocation
 * hands out copies, so callers never hold the cached object itself. The field is volatile so the
 * latest stored copy is visible across threads.
 */
package app.content;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import com.pf.common.android.location.GpsUtils;

public final class LocationCache {
    private volatile @Nullable Location lastLocation;

    private LocationCache() {}

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization guarantees this happens only once across threads.
     */
    private static class SingletonHolder {
        private static final LocationCache instance = new LocationCache();

        public static LocationCache getInstance() {
            return SingletonHolder.instance;
        }
    }

    public static LocationCache getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Providers are tried in the order GPS, network, passive, and the first non-null fix wins.
     * With no LocationManager it falls back to a copy of the cache. It returns null when every
     * provider comes up empty.
     */
    private @Nullable Location findLocation(Context context) {
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return getLastLocation();
        }

        final String[] providers = {
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER,
        };

        for (String provider : providers) {
            final Location l = GpsUtils.getLastKnownLocation(lm, provider, lastLocation);
            if (l != null) {
                return l;
            }
        }

        return null;
    }

    public @Nullable Location getLastLocation() {
        if (lastLocation == null) {
            return null;
        }

        // Copy so that callers who mutate the result cannot change the cached fix.
        return new Location(lastLocation);
    }

    /**
     * Merges the given location with the cached one and the system's last known location.
     */
    public void updateLocation(@Nullable Location location) {
        // Four cases, depending on whether a fix is supplied and whether one is cached; the
        // system's fix is consulted in all four.
        if (location == null) {
            if (lastLocation == null) {
                final Location systemLocation = findLocation(Globals.getContext());
                lastLocation = systemLocation == null ? null : new Location(systemLocation);
            } else {
                Location better = GpsUtils.getBetterLocation(lastLocation, findLocation(Globals.getContext()));
                lastLocation = new Location(better);
            }
        } else {
            if (lastLocation == null) {
                Location better = GpsUtils.getBetterLocation(location, findLocation(Globals.getContext()));
                lastLocation = new Location(better);
            } else {
                // The cached fix is first weighed against the system's fix, and the supplied fix
                // is then weighed against that winner.
                Location better = GpsUtils.getBetterLocation(lastLocation, findLocation(Globals.getContext()));
                better = GpsUtils.getBetterLocation(location, better);
                lastLocation = new Location(better);
            }
        }
    }
}
