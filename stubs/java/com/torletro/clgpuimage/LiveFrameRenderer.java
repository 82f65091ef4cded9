package com.torletro.clgpuimage;

/**
 * Stand-in for the off-screen live frame renderer of the CLGPUImage GL renderer library (not
 * served). drawFrame counts the frames it is given and leaves them unchanged.
 */
public class LiveFrameRenderer {
    public final CLMakeupLiveFilter filter;
    public long framesDrawn;
    public Frame lastFrame;

    public LiveFrameRenderer(CLMakeupLiveFilter filter) {
        this.filter = filter;
    }

    public static LiveFrameRenderer create(CLMakeupLiveFilter filter) {
        return new LiveFrameRenderer(filter);
    }

    public synchronized void drawFrame(Frame frame, Object target, Object callback) {
        lastFrame = frame;
        framesDrawn++;
    }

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

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public byte[] data;
            public int width;
            public int height;

            public Builder data(byte[] data) {
                this.data = data;
                return this;
            }

            public Builder width(int width) {
                this.width = width;
                return this;
            }

            public Builder height(int height) {
                this.height = height;
                return this;
            }

            public Frame build() {
                return new Frame(data, width, height);
            }
        }
    }
}
