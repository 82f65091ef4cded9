/*
 * Builds the session end event from the static session state that FacialSessionStartEvent left,
 * then clears that state so it covers a single session only.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.Map;

public final class FacialSessionEndEvent extends FlurryEvent {
    public FacialSessionEndEvent() {
        super("YMK_Facial_Session_End", "1");

        Map<String, String> params = newBaseParams();
        // Duration is the difference of monotonic nanoTime readings, while the wall-clock start
        // millis is sent separately as facial_session.
        String durationMs = nanosToMillisString(System.nanoTime() - FacialSessionStartEvent.sessionStartNanos);
        params.put("session_duration", durationMs);
        params.put("facial_session", String.valueOf(FacialSessionStartEvent.sessionStartMillis));
        params.put("unique_id", FacialSessionStartEvent.getSessionId2());
        params.put("cam_type", EventHelper.getCamTypeName());
        mergeSessionParams(params);

        // The reset comes only after every param above has been read; if it ran earlier, the event
        // would carry zeros and an empty id.
        FacialSessionStartEvent.sessionStartNanos = 0L;
        FacialSessionStartEvent.sessionStartMillis = 0L;
        FacialSessionStartEvent.setSessionId2("");
    }
}
