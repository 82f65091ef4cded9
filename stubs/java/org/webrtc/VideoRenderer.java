// Stand-in for the VideoRenderer of the WebRTC build the app used (no served release has it): a
// sink for decoded frames. The RTC client stand-in carries no media, so no frame is delivered; the
// handle in nativeVideoRenderer identifies the renderer to the client.
package org.webrtc;

import java.util.concurrent.atomic.AtomicLong;

public class VideoRenderer {
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    public static class I420Frame {
        public final int width;
        public final int height;
        public final int rotationDegree;

        public I420Frame(int width, int height, int rotationDegree) {
            this.width = width;
            this.height = height;
            this.rotationDegree = rotationDegree;
        }
    }

    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    public final Callbacks callbacks;
    private long nativeVideoRenderer;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
        this.nativeVideoRenderer = NEXT_HANDLE.getAndIncrement();
    }

    public static void renderFrameDone(I420Frame frame) {
    }

    public void dispose() {
        nativeVideoRenderer = 0;
    }
}
