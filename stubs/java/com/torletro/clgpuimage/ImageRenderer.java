package com.torletro.clgpuimage;

/**
 * Stand-in for the frame-listener types of the CLGPUImage image renderer (library not served):
 * a filter that records frames hears each frame's time, and a size listener hears the output size.
 * No GL renderer stands behind it.
 */
public final class ImageRenderer {

    private ImageRenderer() {
    }

    public interface FrameListener {
        void onFrameTimestamp(long nanoSec);

        interface SizeListener {
            void onSizeChanged(int width, int height);
        }
    }
}
