/*
 * Records a click on a makeup tips category, sending the id as a decimal string under CategoryID;
 * for example, 42 becomes "42".
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import java.util.HashMap;
import java.util.Map;

public class TipsCategoryClicksEvent extends FlurryEvent {
    public TipsCategoryClicksEvent(long categoryID) {
        super("YMK_MakeupTipsCategory_Clicks");
        Map<String, String> params = new HashMap<>();
        params.put("CategoryID", String.valueOf(categoryID));
        mergeSessionParams(params);
    }
}
