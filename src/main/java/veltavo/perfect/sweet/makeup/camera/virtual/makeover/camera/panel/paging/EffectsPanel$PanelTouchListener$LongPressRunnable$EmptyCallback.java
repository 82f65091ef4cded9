package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;

/**
 * Close callback for the item menu that does nothing.
 */
public class EffectsPanel$PanelTouchListener$LongPressRunnable$EmptyCallback implements CameraCtrl.SimpleCallback {
    public final EffectsPanel$PanelTouchListener$LongPressRunnable longPressRunnable;

    public EffectsPanel$PanelTouchListener$LongPressRunnable$EmptyCallback(
            EffectsPanel$PanelTouchListener$LongPressRunnable longPressRunnable) {
        this.longPressRunnable = longPressRunnable;
    }

    @Override
    public void onClosed() {
    }
}
