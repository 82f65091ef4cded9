package events;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Logged under "Unsupported_Device" when the splash finds the device blocked or not fully
 * supported: the message shown, and whether the device is blocked and the block overridden.
 */
public final class UnsupportedDeviceEvent extends FlurryEvent {

    public UnsupportedDeviceEvent(String message, boolean blocked, boolean overridden) {
        super("Unsupported_Device", "1");
        final Map<String, String> params = new HashMap<>();
        params.put("message", message);
        params.put("blocked", String.valueOf(blocked));
        params.put("overridden", String.valueOf(overridden));
        mergeSessionParams(params);
    }
}
