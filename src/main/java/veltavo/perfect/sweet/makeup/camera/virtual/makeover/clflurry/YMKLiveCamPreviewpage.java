/*
 * Logs a YMK_LiveCam_Previewpage event. The only parameters are the chosen operation's name and a
 * fixed "ver" of "2", which are merged into the session parameters at construction.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YMKLiveCamPreviewpage  extends FlurryEvent {

    public enum Operation {
        SHOW("show"),
        RETAKE("retake"),
        MAKEUP("makeup"),
        SAVE("save"),
        SHARE("share"),
        COLLAGE("collage");

        public void putOperation(Map<String, String> params) {
            params.put("operation", name);
        }

        public final String name;

        Operation(String name) {
            this.name = name;
        }
    }

    public YMKLiveCamPreviewpage(Operation operation) {
        super("YMK_LiveCam_Previewpage");

        Map<String,String > params = new HashMap<String, String>();
        operation.putOperation(params);
        // The version is fixed and the same for every preview-page operation.
        params.put("ver", "2");

        mergeSessionParams(params);
    }
}
