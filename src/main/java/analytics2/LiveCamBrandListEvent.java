/*
 * Records a live-cam brand list impression: the vendors and customers are flattened by
 * formatVendorCustomer, and the feature name and ver 5 are added.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

public class LiveCamBrandListEvent extends FlurryEvent {
    public LiveCamBrandListEvent(Map<String, Integer> vendors, Map<String, String> customers, YMKFeatures.EventFeature feature) {
        super("YMK_Impression_LiveCam_Brand_List");
        Map<String, String> params = new HashMap<>();

        String vendorCustomerString = LiveCamBrandProductClickEvent.formatVendorCustomer(vendors, customers);
        // vendor_customer is sent only when the formatted string is non-null and non-empty.
        if(vendorCustomerString != null && !vendorCustomerString.isEmpty())
            params.put("vendor_customer", vendorCustomerString);

        // feature must be non-null, because getFeatureName is always called.
        params.put("FeatureName", feature.getFeatureName());
        params.put("ver", "5");
        mergeSessionParams(params);
    }
}
