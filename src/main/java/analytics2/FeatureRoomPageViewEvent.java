/*
 * Records a feature-room page view, keyed by the feature's room name rather than its feature name
 * and tagged ver 4.
 */
package analytics2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.FlurryEvent;

import com.pf.ymk.model.YMKFeatures;

import java.util.HashMap;
import java.util.Map;

public class FeatureRoomPageViewEvent extends FlurryEvent {
    public FeatureRoomPageViewEvent(YMKFeatures.EventFeature featureName) {
        super("YMK_LiveCam_PageView_FeatureRoom");
        Map<String, String> params = new HashMap<>();
        // featureName must be non-null, because getFeatureRoomName is called on it.
        params.put("feature_name", featureName.getFeatureRoomName());
        params.put("ver", "4");
        mergeSessionParams(params);
    }
}
