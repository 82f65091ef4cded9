package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;

/**
 * A GLPanZoomView.GestureListener that ignores every gesture; subclasses override the ones they use.
 */
public abstract class SimpleGestureListener implements GLPanZoomView.GestureListener {
    @Override
    public void onFling(FlingGestureListener.Direction direction) {
    }

    @Override
    public void onSingleTap() {
    }
}
