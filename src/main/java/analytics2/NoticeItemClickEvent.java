/*
 * Builds a notice item click event, storing the numeric id as a decimal string under "Notice Item
 * ID", so 42 becomes "42".
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.HashMap;
import java.util.Map;

public class NoticeItemClickEvent extends FlurryEvent
{
    public NoticeItemClickEvent(long noticeID)
    {
        super("YMK_Notice_item_Clicks");

        Map<String, String> logParams = new HashMap<>();
        logParams.put("Notice Item ID", String.valueOf(noticeID));

        mergeSessionParams(logParams);
    }
}
