/*
 * Builds a live camera brand list click event: an optional vendor-customer summary from the shared
 * formatter, the feature name and version "5".
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

public class LiveCamBrandListClickEvent extends FlurryEvent
{
    public LiveCamBrandListClickEvent(Map<String, Integer> venderCustomerCounts, Map<String, String> vendorCustomerLables, YMKFeatures.EventFeature feature)
    {
        super("YMK_Click_LiveCam_Brand_List");

        Map<String, String> logParams = new HashMap<>();

        String vendorCustomerArray = LiveCamBrandProductClickEvent.formatVendorCustomer(venderCustomerCounts, vendorCustomerLables);

        // Only a non-empty summary is stored. Null maps or an empty count map leave
        // vendor_customer out, while FeatureName and ver are still sent.
        if (vendorCustomerArray != null && !vendorCustomerArray.isEmpty())
        {
            logParams.put("vendor_customer", vendorCustomerArray);
        }

        logParams.put("FeatureName", feature.getFeatureName());
        logParams.put("ver", "5");

        mergeSessionParams(logParams);
    }
}
