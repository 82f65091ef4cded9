/*
 * Builds the session source event: putSessionSource fills the map, then version "1" is added and
 * session parameters are merged.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.HashMap;
import java.util.Map;

public final class SessionSourceEvent extends FlurryEvent
{
    public SessionSourceEvent()
    {
        super("Session_Source");

        Map<String, String> logParams = new HashMap<>();
        putSessionSource(logParams);
        // This is stored after putSessionSource, so its value wins if that call also wrote "ver".
        logParams.put("ver", "1");
        mergeSessionParams(logParams);
    }

    @Override
    public boolean skipsInitialSource()
    {
        return true;
    }
}
