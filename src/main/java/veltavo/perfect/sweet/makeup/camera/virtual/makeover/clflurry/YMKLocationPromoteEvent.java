/*
 * Reports the outcome of a location-permission promotion popup as YMK_Location_Promote. A builder
 * collects ver and an optional popup count. send then constructs the event, which adds the
 * operation to the builder's own map and hands it to addExtraParams before logging synchronously.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.HashMap;
import java.util.Map;

public final class YMKLocationPromoteEvent extends FlurryEvent {
    /**
     * Returning true opts this event out of the initial-source handling in FlurryEvent.
     */
    @Override
    public boolean skipsInitialSource() {
        return true;
    }

    public enum Operation {
        CANCEL("cancel"),
        OK("ok"),
        SHOW("show");

        public void putOperation(Map<String, String> params) {
            params.put("operation", name);
        }

        private final String name;

        Operation(String name) {
            this.name = name;
        }
    }

    /**
     * The params map belongs to the builder and is reused, not copied, by the event constructor. A
     * second send on the same builder therefore rewrites the same map.
     */
    public final static class PromoteEventBuilder {
        public final Operation operation;
        public final Map<String, String> params = new HashMap<String, String>();

        public PromoteEventBuilder(Operation operation) {
            this.operation = operation;
            // ver is set on creation, so it is present even when setPopupTimes is never called.
            params.put("ver", "1");
        }

        public PromoteEventBuilder setPopupTimes(long popupTimes) {
            params.put("popup_times", String.valueOf(popupTimes));
            return this;
        }

        public void send() {
            new YMKLocationPromoteEvent(this).logSync();
        }
    }

    public YMKLocationPromoteEvent(PromoteEventBuilder builder) {
        super("YMK_Location_Promote");
        Map<String, String> params = builder.params;
        // The operation key is added at event construction, after any builder setters, and
        // overwrites nothing else in the map.
        builder.operation.putOperation(params);
        addExtraParams(params);
    }
}
