/*
 * Builds a feature room page view event with the feature's name and version "25". A null feature
 * throws NullPointerException at getFeatureName().
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

public class FeatureRoomPageViewEvent2 extends FlurryEvent
{
    public FeatureRoomPageViewEvent2(YMKFeatures.EventFeature featureName)
    {
        super("YMK_PageView_FeatureRoom");

        Map<String, String> logParams = new HashMap<>();
        logParams.put("FeatureName", featureName.getFeatureName());
        logParams.put("ver", "25");

        mergeSessionParams(logParams);
    }
}
