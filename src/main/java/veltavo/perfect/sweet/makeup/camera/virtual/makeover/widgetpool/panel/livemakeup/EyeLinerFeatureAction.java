/*
 * SKU callback tied to an EyeLinerPanel through the inner-class call o.super(). Its one override
 * reports a feature-room page view under the EyeLiner feature.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import analytics2.FeatureRoomPageViewEvent;

import com.pf.ymk.model.YMKFeatures;

public class EyeLinerFeatureAction extends LivePatternColorPanel.SkuCallback {
    public final EyeLinerPanel owner;
    public EyeLinerFeatureAction(EyeLinerPanel o){
        o.super();
        owner = o;
    }
    @Override
    public void logPageView() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.EyeLiner).send();
    }
}
