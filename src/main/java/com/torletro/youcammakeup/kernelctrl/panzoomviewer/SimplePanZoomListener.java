package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

/**
 * A pan-zoom touch listener that only cares about flings: subclasses implement onFlingDirection.
 */
public abstract class SimplePanZoomListener extends PanZoomTouchHandler {
}
