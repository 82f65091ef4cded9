/*
 * Builds a live camera brand icon click event with the SKU guid, the feature name and version "5".
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

public class LiveCamBrandIconClickEvent extends FlurryEvent
{
    public LiveCamBrandIconClickEvent(String skuGuid, YMKFeatures.EventFeature feature)
    {
        super("YMK_Click_LiveCam_Brand_Icon");

        Map<String, String> logParams = new HashMap<>();
        // A null SKU guid becomes "Perfect Style". The feature must be non-null, or
        // getFeatureName() throws.
        logParams.put("sku_guid", skuGuid != null ? skuGuid : "Perfect Style");
        logParams.put("FeatureName", feature.getFeatureName());
        logParams.put("ver", "5");

        mergeSessionParams(logParams);
    }
}
