/*
 * Close callback that LongPressRunnable passes to CameraCtrl.showItemMenu alongside
 * PackDeleteCallback; closing the item menu triggers no action.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;

/**
 * Close callback for the item menu that does nothing.
 */
public class EmptyCallback implements CameraCtrl.SimpleCallback {
    public final LongPressRunnable longPressRunnable;

    public EmptyCallback(
            LongPressRunnable longPressRunnable) {
        this.longPressRunnable = longPressRunnable;
    }

    @Override
    public void onClosed() {
    }
}
