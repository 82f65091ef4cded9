package location;

import android.location.Location;

/**
 * Receives the device location a consultation request was waiting for.
 */
public interface LocationCallback {
    void onLocation(Location location);
}
