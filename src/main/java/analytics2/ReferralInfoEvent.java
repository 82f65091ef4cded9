/*
 * Builds the "ReferralInfo" event, whose single own parameter is the referral string, passed to
 * mergeSessionParams.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.HashMap;
import java.util.Map;

public class ReferralInfoEvent extends FlurryEvent
{
    public ReferralInfoEvent(String referralString)
    {
        super("ReferralInfo");

        Map<String, String> logParams = new HashMap<>();
        logParams.put("ReferralString", referralString);
        mergeSessionParams(logParams);
    }
}
