/*
 * Builds the event for a brand icon banner shown on a page: the fixed operation "show" and version
 * "1", next to the caller's banner id and page.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.HashMap;
import java.util.Map;

public class BrandIconDefaultLandingEvent extends FlurryEvent
{
    public BrandIconDefaultLandingEvent(String bannerID, String bannerPage)
    {
        super("YMK_BrandIcon_Default_Landing");

        Map<String, String> logParams = new HashMap<>();
        logParams.put("operation", "show");
        logParams.put("banner_id", bannerID);
        logParams.put("page", bannerPage);
        logParams.put("ver", "1");

        mergeSessionParams(logParams);
    }
}
