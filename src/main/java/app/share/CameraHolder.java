/*
 * Wraps a single CameraCtrl so it can be stored as a ListenerRegistry.Listener; it adds no
 * behavior of its own.
 */
package app.share;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;

import app.util.ListenerRegistry;

public final class CameraHolder implements ListenerRegistry.Listener
{
    public final CameraCtrl cameraCtrl;
    
    public CameraHolder(final CameraCtrl camera) {
        this.cameraCtrl = camera;
    }
}
