/*
 * Builds the event for a click on a notice item's URL, using the same "Notice Item ID" key as the
 * item click event, with the id in decimal.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.HashMap;
import java.util.Map;

public class NoticeItemUrlClickEvent extends FlurryEvent
{
    public NoticeItemUrlClickEvent(long noticeID)
    {
        super("YMK_Notice_item_url_Clicks");

        Map<String, String> logParams = new HashMap<>();
        logParams.put("Notice Item ID", String.valueOf(noticeID));

        mergeSessionParams(logParams);
    }
}
