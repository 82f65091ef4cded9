package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import analytics2.FeatureRoomPageViewEvent;

import com.pf.ymk.model.YMKFeatures;

/**
 * SKU callback for AlmeZaPanel. Its page view is reported under the EyeColor feature.
 */
public class EyeColorFeatureAction extends LivePatternColorPanel.SkuCallback {

    public final AlmeZaPanel owner;
    public EyeColorFeatureAction(AlmeZaPanel o){
        o.super();
        owner = o;
    }

    @Override
    public void logPageView() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.EyeColor).send();
    }
}
