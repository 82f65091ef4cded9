package app.share;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;

import app.callbacks.Callbacks;

/**
 * Holds a fixed camera controller reference for a callbacks listener. It adds no behaviour of its
 * own.
 */
public final class CameraHolder implements Callbacks.Listener
{
    public final CameraCtrl cameraCtrl;
    
    public CameraHolder(final CameraCtrl camera) {
        this.cameraCtrl = camera;
    }
}
