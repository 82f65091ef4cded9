/*
 * Builds the session start event with session_start "yes", and holds the session start time in
 * public static fields. The constructor records no time itself. Callers set the time through the
 * setters, and SessionEndEvent reads the nanosecond value to compute the duration.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.Map;

public class SessionStartEvent extends FlurryEvent
{
    public static long startTimeMillis;
    /**
     * This stays zero until setStartTimeNanos is called.
     */
    public static long startTimeNanos;

    public SessionStartEvent()
    {
        super("YMK_Session_Start", "6");

        Map<String, String> logParams = newBaseParams();
        logParams.put("session_start", "yes");
        addExtraParams(logParams);
    }

    public static long getStartTimeMillis()
    {
        return startTimeMillis;
    }

    public static long getStartTimeNanos()
    {
        return startTimeNanos;
    }

    public static void setStartTimeMillis(long millis)
    {
        startTimeMillis = millis;
    }

    public static void setStartTimeNanos(long nanos)
    {
        startTimeNanos = nanos;
    }
}
