/*
 * Builds the YMK_AI_Cam event with version "1". The operation's string goes through
 * newOperationParams into a map that is merged into the session.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.Map;

public class YMKAiCamEvent extends FlurryEvent {

    public enum Operation {

        SHOW("show"),

        SNAP_POSTER("snap_poster"),

        SCAN_SUCCESS("success"),
                ;

        private final String name;

        private Operation(String name) {
            this.name = name;
        }

        /**
         * Static accessor for the private string; passing a null operation throws
         * NullPointerException.
         */
        public static String getName(Operation op) {
            return op.name;
        }
    }

    public YMKAiCamEvent(Operation operation) {
        super("YMK_AI_Cam", "1");
        Map<String, String> params = newOperationParams(Operation.getName(operation));
        mergeSessionParams(params);
    }
}
