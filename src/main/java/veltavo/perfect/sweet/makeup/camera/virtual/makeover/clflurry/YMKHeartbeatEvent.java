/*
 * Builds the "YMK_Heartbeat" event. A HeartbeatBuilder gathers values in its own map, starting
 * with the operation. The event constructor copies all of them onto newBaseParams before calling
 * mergeSessionParams.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class YMKHeartbeatEvent extends FlurryEvent {

    public YMKHeartbeatEvent(final HeartbeatBuilder builder) {
        super("YMK_Heartbeat", "2");
        final Map<String, String> params = newBaseParams();
        // Builder values are applied after the base params, so they win if a key appears in both.
        params.putAll(builder.params);
        mergeSessionParams(params);
    }

    public enum Operation {
        FLUSH("flush");

        public final String name;

        Operation(final String name) {
            this.name = name;
        }
    }

    public static final class HeartbeatBuilder {
        /**
         * The map is wrapped by Collections.synchronizedMap, so its individual put calls are
         * synchronized. Because it wraps a HashMap, a null device id is stored as null.
         */
        private final Map<String, String> params = Collections.synchronizedMap(new HashMap<String, String>());

        public HeartbeatBuilder(@NonNull final Operation op) {
            params.put("operation", op.name);
        }

        public HeartbeatBuilder setDeviceId(final String deviceId) {
            params.put("device_id", deviceId);
            return this;
        }

        public void send() {
            new YMKHeartbeatEvent(this).logSync();
        }
    }
}
