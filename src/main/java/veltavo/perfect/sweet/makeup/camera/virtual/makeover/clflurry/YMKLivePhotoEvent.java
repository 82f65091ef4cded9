/*
 * Each Operation maps to the lowercase name logged as the operation parameter. The constructor
 * builds the params from it and merges the session params, and send passes the event to logAsync.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.Map;

/**
 * The photo picker's live photo page: shown, and which way the user leaves it.
 */
public final class YMKLivePhotoEvent extends FlurryEvent {
    public enum Operation {
        Show("show"),
        LiveCam("livecam"),
        Album("album"),
        Share("share"),
        Makeup("makeup"),
        Delete("delete");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public YMKLivePhotoEvent(Operation operation) {
        super("YMK_Live_Photo", "1");
        final Map<String, String> params = newOperationParams(operation.getName());
        // Apart from the operation, only the session params are added; no other field is set.
        mergeSessionParams(params);
    }

    public void send() {
        logAsync();
    }
}
