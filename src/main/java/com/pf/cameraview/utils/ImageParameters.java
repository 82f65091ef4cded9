package com.pf.cameraview.utils;

/**
 * How the preview is turned for the screen: the camera's display orientation and the rotation of
 * the layout, both in degrees.
 */
public class ImageParameters {
    public int mDisplayOrientation;
    public int mLayoutOrientation;
}
