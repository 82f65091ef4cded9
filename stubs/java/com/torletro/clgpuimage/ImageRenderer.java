package com.torletro.clgpuimage;

/**
 * Stand-in for the frame-listener types of the CLGPUImage image renderer (library not served):
 * a filter that records frames hears each frame's time, and a size listener hears the output size;
 * a consumer (the live camera's recorder) takes each drawn frame. No GL renderer stands behind it.
 */
public final class ImageRenderer {

    /** The quad that covers the whole output: (x, y) of its four corners, as a triangle strip. */
    public static final float[] FULL_SCREEN_VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private ImageRenderer() {
    }

    /** One drawn frame: NV21 bytes, size, and when it was drawn (System.nanoTime). */
    public static final class FrameData {
        public final byte[] data;
        public final int width;
        public final int height;
        public final long timestampNs;

        public FrameData(byte[] data, int width, int height, long timestampNs) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.timestampNs = timestampNs;
        }
    }

    /** Takes the frames the renderer draws. */
    public interface FrameConsumer<T> {
        void accept(T frame);
    }

    public interface FrameListener {
        void onFrameTimestamp(long nanoSec);

        interface SizeListener {
            void onSizeChanged(int width, int height);
        }
    }
}
