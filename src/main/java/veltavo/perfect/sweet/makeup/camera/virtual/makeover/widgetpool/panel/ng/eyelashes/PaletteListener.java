/*
 * Resumes a pending palette change once the eyelash unit reports back. On applied or on cancelled,
 * it replays changePalette with the controller, palette item, apply flag and listener held by the
 * PaletteLoadCallback it wraps.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyelashes;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

public class PaletteListener implements SkuUnit2.Listener {
    public final PaletteLoadCallback callback;

    public PaletteListener(PaletteLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(Throwable throwable) {
    }

    @Override
    public void onApplied() {
        PaletteLoadCallback paletteLoadCallback = this.callback;
        MascaraController.changePaletteStatic(paletteLoadCallback.controller, paletteLoadCallback.paletteItem, paletteLoadCallback.apply, paletteLoadCallback.listener);
    }

    @Override
    public void onCancelled() {
        PaletteLoadCallback paletteLoadCallback = this.callback;
        MascaraController.changePaletteStatic(paletteLoadCallback.controller, paletteLoadCallback.paletteItem, paletteLoadCallback.apply, paletteLoadCallback.listener);
    }
}
