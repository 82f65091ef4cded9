/*
 * Ends ApplyPanelCallback's colors path. It saves the loaded colors with the unit's current
 * palette, then reports the outer useCurrent flag to the outer callback. Its session closes in
 * cleanup.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.blush;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

import app.editflow.Session;

public class ColorLoadCallback extends BlushPanel.CloseableCallback<List<YMKPrimitiveData.ColorData>> {
    public final ApplyPanelCallback outer;

    public ColorLoadCallback(ApplyPanelCallback outer, Session busyIndicator) {
        super(busyIndicator);
        this.outer = outer;
    }

    @Override
    public void onSuccess(List<YMKPrimitiveData.ColorData> colors) {
        BlushPanel panel = outer.panel;
        panel.savePaletteSelection(panel.skuUnit.getCurrentPalette(), colors);
        outer.callback.onResult(outer.useCurrent);
    }
}
