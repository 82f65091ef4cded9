/*
 * Rx consumer that casts each emitted item to CameraCtrl.CameraEvent and passes it, with a null
 * second argument, to CameraEventHandler.onCameraEvent for the stored handler. An item of any
 * other type throws ClassCastException.
 */
package app.share;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;

import io.reactivex.functions.Consumer;

import app.tracing.TraceSections;

public final class CameraEventConsumer implements Consumer
{
    public final CameraCtrl.CameraEventHandler handler;

    public CameraEventConsumer(final CameraCtrl.CameraEventHandler handler, final TraceSections.TraceSection traceContext) {
        this.handler = handler;
    }

    @Override
    public final void accept(final Object o) {
        CameraCtrl.CameraEventHandler.onCameraEvent(this.handler, null, (CameraCtrl.CameraEvent)o);
    }
}
