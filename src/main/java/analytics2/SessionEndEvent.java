/*
 * Builds the session end event, with session_end "yes" and the session's length.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.Map;

public class SessionEndEvent extends FlurryEvent
{
    public SessionEndEvent()
    {
        super("YMK_Session_End", "6");

        Map<String, String> logParams = newBaseParams();
        logParams.put("session_end", "yes");

        // This needs SessionStartEvent.setStartTimeNanos to have been given an earlier
        // System.nanoTime() reading. For example, a start of 5,000,000,000 and a current reading
        // of 8,500,000,000 give 3,500,000,000 ns.
        long sessionDuration = System.nanoTime() - SessionStartEvent.getStartTimeNanos();
        logParams.put("session_duration", nanosToMillisString(sessionDuration));
        addExtraParams(logParams);
    }
}
