package app.ads2;

import com.lanroRel.AdEvents;
import com.lanroRel.AdInstance;
import com.lanroRel.PFADInitParam;

import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What every ad placement holds: its request parameters, the ad it loaded, who listens, and
 * whether the ad is on screen; and the names of the ad network's load errors.
 */
public class AdErrorMapper {
    /** A loaded ad is shown only within this time; after it, a new one is loaded. */
    public static long expiryMillis = 4L * 60L * 60L * 1000L;

    public PFADInitParam initParam;
    @Nullable
    public AdInstance adInstance;
    @Nullable
    public com.lanroRel.AdCallbacks.AdStateListener adListener;
    public int adType;
    public boolean shown;
    public final AtomicBoolean showRequested = new AtomicBoolean(false);

    public AdErrorMapper(PFADInitParam initParam) {
        this.initParam = initParam;
    }

    /** The ad is (or is no longer) rendered on screen. */
    public void updateAdState(boolean rendered) {
        shown = rendered;
    }

    public void setEventListener(@Nullable AdEvents.Callback callback) {
        if (adInstance != null) {
            adInstance.setCallback(callback);
        }
    }

    /** The ad network's load error code as the text the ad events report. */
    public static String map(int code) {
        switch (code) {
            case 0:
                return "Internal error";
            case 1:
                return "Invalid request";
            case 2:
                return "Network error";
            case 3:
                return "No fill";
            default:
                return "Error " + code;
        }
    }
}
