/*
 * Records a hair-cam brand list impression. It reuses
 * LiveCamBrandProductClickEvent.formatVendorCustomer to flatten the vendor and customer maps into
 * one string.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.HashMap;
import java.util.Map;

public class HairCamBrandListEvent extends FlurryEvent {
    public HairCamBrandListEvent(Map<String, Integer> vendors, Map<String, String> customers) {
        super("YMK_Impression_HairCam_Brand_List");
        Map<String, String> params = new HashMap<>();

        String vendorCustomerString = LiveCamBrandProductClickEvent.formatVendorCustomer(vendors, customers);
        // The vendor_customer key is left out entirely when formatting yields null or an empty
        // string; ver is always sent.
        if (vendorCustomerString != null && !vendorCustomerString.isEmpty())
            params.put("vendor_customer", vendorCustomerString);

        params.put("ver", "2");
        mergeSessionParams(params);
    }
}
