/*
 * Builds a notification click event with its id, provider type, initial id, URL and version "5".
 */
package analytics2;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.HashMap;
import java.util.Map;

public class NotificationClickEvent extends FlurryEvent
{

    public NotificationClickEvent(@Nullable String nid, String type, String initialID, String url)
    {
        super("YMK_Notification_Clicks");

        Map<String, String> logParams = new HashMap<>();
        // Nid is left out entirely when it is null, while the other values are stored as given.
        if (nid != null)
            logParams.put("Nid", nid);
        logParams.put("initial_id", initialID);
        logParams.put("Provider", type);
        logParams.put("url", url);
        logParams.put("ver", "5");

        mergeSessionParams(logParams);
    }

    @Override
    public Map<String, String> buildParams()
    {
        return new HashMap<>();
    }
}
