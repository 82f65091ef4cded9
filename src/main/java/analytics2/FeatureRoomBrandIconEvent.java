/*
 * Records a feature-room brand icon impression under either a perfect_icon key or a sku_guid key,
 * tagged ver 9.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

public class FeatureRoomBrandIconEvent extends FlurryEvent {
    public FeatureRoomBrandIconEvent(String skuGuid, YMKFeatures.EventFeature feature) {
        super("YMK_Impression_FeatureRoom_Brand_Icon");
        Map<String, String> params = new HashMap<>();
        // The match ignores case and also needs LipColor. ("PERFECT", LipColor) puts perfect_icon
        // "perfect". ("Perfect", another feature) falls through to sku_guid "Perfect". A null
        // skuGuid fails equalsIgnoreCase and is sent as "Perfect Style".
        if ("Perfect".equalsIgnoreCase(skuGuid) && feature == YMKFeatures.EventFeature.LipColor) {
            // special perfect lipstick
            params.put("perfect_icon", skuGuid.toLowerCase());
        } else {
            // normal brand
            params.put("sku_guid", skuGuid == null ? "Perfect Style" : skuGuid);
        }
        // feature must be non-null, because getFeatureName is called on it on both paths.
        params.put("FeatureName", feature.getFeatureName());
        params.put("ver", "9");
        mergeSessionParams(params);
    }
}
