/*
 * Builds the "YMK_HairCam_Previewpage" event. It records one action on the hair-cam preview page
 * as "operation", with ver "1".
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YMKHairCamPreviewpage extends FlurryEvent{
    public YMKHairCamPreviewpage(final Operation op) {
        super("YMK_HairCam_Previewpage");
        final Map<String, String> params = new HashMap<>();
        op.putInto(params);
        params.put("ver", "1");
        mergeSessionParams(params);
    }

    public enum Operation {
        SHOW("show"),
        RETAKE("retake"),
        MAKEUP("makeup"),
        SAVE("save"),
        SHARE("share");

        public final String name;

        Operation(final String name) {
            this.name = name;
        }

        public void putInto(final Map<String, String> params) {
            params.put("operation", name);
        }
    }

}
