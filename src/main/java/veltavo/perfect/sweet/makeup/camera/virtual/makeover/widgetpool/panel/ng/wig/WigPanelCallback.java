/*
 * Supplies the wig panel's sku panel callbacks: sends the wig feature page-view event and reports
 * the panel's skuState as the primary panel.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.wig;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import com.pf.ymk.model.YMKFeatures;

import analytics2.FeatureRoomPageViewEvent2;

import app.beautifier.EditingSessionPanel;

public class WigPanelCallback extends EditingSessionPanel.SkuPanelCallbacks {
  public final WigPanel wigPanel;

  public WigPanelCallback(final WigPanel wigPanel) {
    // The qualified super call binds this subclass of the inner callbacks class to the given panel
    // as its enclosing instance.
    wigPanel.super();
    this.wigPanel = wigPanel;
  }

  @Override
  public void onPageView() {
    new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.Wig).send();
  }

  @Override
  public SkuUnit2 getPrimaryPanel() {
    return wigPanel.skuState;
  }
}
