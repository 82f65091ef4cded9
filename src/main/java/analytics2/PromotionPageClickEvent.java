/*
 * Builds a promotion page click event with the source type and id, SKU and item guids, page id and
 * button name as given.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.HashMap;
import java.util.Map;

public class PromotionPageClickEvent extends FlurryEvent
{
    public PromotionPageClickEvent(
        String source_type,
        String source_id,
        String sku_guid,
        String item_guid,
        String page_id,
        String button_name)
    {
        super("YMK_Clicks_PromotionPage");

        Map<String, String> logParams = new HashMap<>();
        logParams.put("source_type", source_type);
        logParams.put("source_id", source_id);
        logParams.put("sku_guid", sku_guid);
        logParams.put("item_guid", item_guid);
        logParams.put("page_id", page_id);
        logParams.put("button_name", button_name);

        // putNetworkFlag writes into the same map before mergeSessionParams, so its entries are
        // merged along with the six click fields.
        putNetworkFlag(logParams);
        mergeSessionParams(logParams);
    }

}
