/*
 * Takes the result of a palette load for the blush panel. It rebuilds the palette adapter and
 * selects the sku unit's current palette. It then either applies the selected item, or loads that
 * palette's colors and passes them to ColorLoadCallback. The session passed in is closed by the
 * base class cleanup.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.blush;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.futures.FutureCallbacks;

import java.util.List;

import javax.annotation.Nullable;

import app.editflow.Session;

public class ApplyPanelCallback extends BlushPanel.CloseableCallback<List<SkuUnit2.PaletteItem>> {
    public final BlushPanel panel;
    public final boolean useCurrent;
    public final boolean applyToColors;
    public final BlushPanel.BoolCallback callback;

    public ApplyPanelCallback(BlushPanel panel, Session busyIndicator, boolean useCurrent, boolean applyToColors,
            BlushPanel.BoolCallback callback) {
        super(busyIndicator);
        this.panel = panel;
        this.useCurrent = useCurrent;
        this.applyToColors = applyToColors;
        this.callback = callback;
    }

    @Override
    public void onSuccess(@Nullable List<SkuUnit2.PaletteItem> result) {
        panel.setupPaletteAdapter(result);
        SkuUnit2.PaletteItem currentPalette = panel.skuUnit.getCurrentPalette();
        panel.selectPaletteItem(currentPalette);
        // Without useCurrent, or with nothing selected, it only saves colors. applyToColors goes
        // to applyPaletteItem as its resetIntensity flag.
        if (useCurrent && panel.paletteAdapter.getSelectedPosition() != -1) {
            panel.applyPaletteItem(panel.paletteAdapter.getSelectedItem(), applyToColors, callback);
        } else {
            FutureCallbacks.addCallback(BlushPanel.loadColors(currentPalette.getPaletteData()),
                    new ColorLoadCallback(this, panel.openSession()));
        }
    }
}
