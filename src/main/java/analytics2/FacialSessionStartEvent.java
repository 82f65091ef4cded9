/*
 * Starts a facial session. Besides merging its own base params, the constructor stores the session
 * id, wall-clock start millis and monotonic start nanos in static fields, which
 * FacialSessionEndEvent reads and then resets.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

public final class FacialSessionStartEvent extends FlurryEvent {

    public static long sessionStartNanos;
    public static long sessionStartMillis;
    public static String sessionId2;

    public FacialSessionStartEvent(String sessionId) {
        super("YMK_Facial_Session_Start", "1");

        mergeSessionParams(newBaseParams());
        setSessionId2(sessionId);
        // Both clocks are stamped when the object is constructed, not when it is logged.
        sessionStartMillis = System.currentTimeMillis();
        sessionStartNanos = System.nanoTime();
    }

    public static String getSessionId2() {
        return sessionId2;
    }

    public static void setSessionId2(String id) {
        sessionId2 = id;
    }
}
