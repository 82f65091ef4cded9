package com.torletro.clgpuimage;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the off-screen live frame renderer of the CLGPUImage GL renderer library (not
 * served). drawFrame counts the frames it is given, leaves them unchanged and hands each to the
 * output consumer (a recorder) when one is set.
 */
public class LiveFrameRenderer implements GLSurfaceView.Renderer {
    public final CLMakeupLiveFilter filter;
    public long framesDrawn;
    public Frame lastFrame;
    public Rotation rotation = Rotation.NORMAL;
    public boolean flipHorizontal;
    public boolean flipVertical;
    public volatile ImageRenderer.FrameConsumer<? super ImageRenderer.FrameData> output;

    public LiveFrameRenderer(CLMakeupLiveFilter filter) {
        this.filter = filter;
    }

    public static LiveFrameRenderer create(CLMakeupLiveFilter filter) {
        return new LiveFrameRenderer(filter);
    }

    public synchronized void drawFrame(Frame frame, Object target, Object callback) {
        lastFrame = frame;
        framesDrawn++;
        ImageRenderer.FrameConsumer<? super ImageRenderer.FrameData> consumer = output;
        if (consumer != null) {
            consumer.accept(new ImageRenderer.FrameData(frame.data, frame.width, frame.height, System.nanoTime()));
        }
    }

    public void setOutput(ImageRenderer.FrameConsumer<? super ImageRenderer.FrameData> output) {
        this.output = output;
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    /**
     * Draws the last frame again: counted, left unchanged.
     */
    @Override
    public synchronized void onDrawFrame(GL10 gl) {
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
