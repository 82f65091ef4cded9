package com.torletro.youcammakeup.kernelctrl;

/**
 * What the photo viewer does with a finger: pan and zoom the photo, or hand the touches to the
 * viewer's tool (the removal brush) as strokes.
 */
public enum TouchModes {
    panZoomMode,
    fillMode
}
