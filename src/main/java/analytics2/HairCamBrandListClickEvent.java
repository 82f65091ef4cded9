/*
 * Builds a hair camera brand list click event with an optional vendor-customer summary and version
 * "2".
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.HashMap;
import java.util.Map;

public class HairCamBrandListClickEvent extends FlurryEvent
{
    public HairCamBrandListClickEvent(Map<String, Integer> vendorCustomerCounts, Map<String, String> vendorCustomerLabels)
    {
        super("YMK_Click_HairCam_Brand_List");

        Map<String, String> logParams = new HashMap<>();

        // This uses the LiveCam formatter, which returns "" for null maps, and an empty summary
        // leaves the key out. For example, {v1=2} with labels {v1=A} logs "v1^A:2".
        String vendorCustomerArray = LiveCamBrandProductClickEvent.formatVendorCustomer(vendorCustomerCounts, vendorCustomerLabels);

        if (vendorCustomerArray != null && !vendorCustomerArray.isEmpty())
        {
            logParams.put("vendor_customer", vendorCustomerArray);
        }

        logParams.put("ver", "2");

        mergeSessionParams(logParams);
    }
}
