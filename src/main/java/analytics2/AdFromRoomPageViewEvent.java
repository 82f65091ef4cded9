/*
 * Builds the page-view event for an ad opened from a room, with its two guid keys named after a
 * caller-chosen prefix.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.HashMap;
import java.util.Map;

public class AdFromRoomPageViewEvent extends FlurryEvent
{
    public AdFromRoomPageViewEvent(String prefix, String guid, String adGuid)
    {
        super("YMK_PageView_AD_From_Room");

        Map<String, String> logParams = new HashMap<>();

        // A null or empty prefix skips both keys. Prefix "look" gives the keys "look_sku_guild"
        // and "look_item_guid".
        if (prefix != null && !prefix.isEmpty())
        {
            String sku_guid_key = prefix + "_sku_guild";
            String item_guid_key = prefix + "_item_guid";

            logParams.put(sku_guid_key, guid);
            logParams.put(item_guid_key, adGuid);
        }

        mergeSessionParams(logParams);
    }
}
