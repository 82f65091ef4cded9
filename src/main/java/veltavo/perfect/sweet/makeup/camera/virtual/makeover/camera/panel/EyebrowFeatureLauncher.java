/*
 * Default SKU-panel listener bound to one EyebrowPanel as its enclosing instance. Its panel-shown
 * hook is replaced so that each showing sends an eyebrows feature-room page-view event.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent;

public class EyebrowFeatureLauncher extends BaseCameraPanel.DefaultSkuPanelListener {
    public final EyebrowPanel owner;

    public EyebrowFeatureLauncher(final EyebrowPanel owner) {
        owner.super();
        this.owner = owner;
    }

    @Override
    public void onPanelShown() {
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.Eyebrows).send();
    }
}
