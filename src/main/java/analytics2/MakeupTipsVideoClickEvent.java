/*
 * Builds a makeup tips video click event with the category and video ids as given, then passes
 * them to mergeSessionParams.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.HashMap;
import java.util.Map;

public class MakeupTipsVideoClickEvent extends FlurryEvent
{
    public MakeupTipsVideoClickEvent(String categoryID, String videoID)
    {
        super("YMK_Click_MakeupTipsVideo");

        Map<String, String> logParams = new HashMap<>();
        logParams.put("category_id", categoryID);
        logParams.put("video_id", videoID);

        mergeSessionParams(logParams);
    }
}
