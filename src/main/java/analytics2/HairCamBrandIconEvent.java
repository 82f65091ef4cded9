/*
 * Records a hair-cam brand icon impression with ver 2; a null skuGuid is reported as "Perfect
 * Style".
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.HashMap;
import java.util.Map;

public class HairCamBrandIconEvent extends FlurryEvent {
    public HairCamBrandIconEvent(String skuGuid) {
        super("YMK_Impression_HairCam_Brand_Icon");
        Map<String, String> params = new HashMap<>();
        params.put("sku_guid", skuGuid == null ? "Perfect Style" : skuGuid);
        params.put("ver", "2");
        mergeSessionParams(params);
    }
}
