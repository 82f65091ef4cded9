package com.torletro.clgpuimage;

/**
 * Stand-in for the frame renderer types of the CLGPUImage GL renderer library (not served): the
 * frame handed to the renderer and the callback that hears whether it was drawn or skipped.
 */
public final class FrameRenderer {

    private FrameRenderer() {}

    /**
     * One camera frame: NV21 bytes and size.
     */
    public static final class Frame {
        public final byte[] data;
        public final int width;
        public final int height;

        public Frame(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }

    /** Where rendered frames are handed on (a recorder, a call's video stream). */
    public interface Sink<F> {
        void onFrame(F frame);
    }

    public interface FrameCallback<F> {
        void onFrameDrawn(F frame);

        void onFrameSkipped(F frame);
    }
}
