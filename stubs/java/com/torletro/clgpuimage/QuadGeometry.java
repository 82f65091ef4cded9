package com.torletro.clgpuimage;

/**
 * Stand-in for the CLGPUImage library's full-screen quad (not served): the four corners of
 * normalized device space as a triangle strip, bottom-left, bottom-right, top-left, top-right.
 */
public final class QuadGeometry {

    public static final float[] VERTICES = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private QuadGeometry() {
    }
}
