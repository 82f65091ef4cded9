/*
 * Builds a hair camera brand icon click event with the SKU guid, or "Perfect Style" when the guid
 * is null, plus version "2".
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.HashMap;
import java.util.Map;

public class HairCamBrandIconClickEvent extends FlurryEvent
{
    public HairCamBrandIconClickEvent(String skuGuid)
    {
        super("YMK_Click_HairCam_Brand_Icon");

        Map<String, String> logParams = new HashMap<>();
        logParams.put("sku_guid", skuGuid != null ? skuGuid : "Perfect Style");
        logParams.put("ver", "2");

        mergeSessionParams(logParams);
    }
}
