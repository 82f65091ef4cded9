/*
 * Builds a look info page view event whose single own parameter is the look's guid, passed to
 * mergeSessionParams.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.HashMap;
import java.util.Map;

public class LookInfoPageViewEvent extends FlurryEvent
{
    public LookInfoPageViewEvent(String lookGuid)
    {
        super("YMK_PageView_LookInfo");

        Map<String, String> logParams = new HashMap<>();
        logParams.put("look_guid", lookGuid);

        mergeSessionParams(logParams);
    }
}
