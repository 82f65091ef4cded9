/*
 * Records a live-cam brand icon impression under either a perfect_icon key or a sku_guid key,
 * together with the feature name and ver 6.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

public class LiveCamBrandIconEvent extends FlurryEvent {

    public LiveCamBrandIconEvent(String skuGuid, YMKFeatures.EventFeature feature) {
        super("YMK_Impression_LiveCam_Brand_Icon");
        Map<String, String> params = new HashMap<>();
        // A case-insensitive "Perfect" with LipColor gives perfect_icon "perfect". Anything else
        // gives sku_guid, with null mapped to "Perfect Style". For example, ("perfect", LipColor)
        // sends perfect_icon "perfect".
        if ("Perfect".equalsIgnoreCase(skuGuid) && feature == YMKFeatures.EventFeature.LipColor) {
            // special perfect lipstick
            params.put("perfect_icon", skuGuid.toLowerCase());
        } else {
            // normal brand
            params.put("sku_guid", skuGuid == null ? "Perfect Style" : skuGuid);
        }
        // feature must be non-null, because getFeatureName is called whichever branch ran.
        params.put("FeatureName", feature.getFeatureName());
        params.put("ver", "6");
        mergeSessionParams(params);
    }
}
