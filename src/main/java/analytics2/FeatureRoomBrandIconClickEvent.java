/*
 * Builds a feature room brand icon click event carrying the SKU guid, the feature name and version
 * "8".
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

public class FeatureRoomBrandIconClickEvent extends FlurryEvent
{
    public FeatureRoomBrandIconClickEvent(String guid, YMKFeatures.EventFeature featureName)
    {
        super("YMK_Click_FeatureRoom_Brand_Icon");

        Map<String, String> logParams = new HashMap<>();
        // A null guid is logged as "Perfect Style". featureName must be non-null, or
        // getFeatureName() throws NullPointerException.
        logParams.put("sku_guid", guid != null ? guid : "Perfect Style");
        logParams.put("FeatureName", featureName.getFeatureName());
        logParams.put("ver", "8");

        mergeSessionParams(logParams);
    }
}
