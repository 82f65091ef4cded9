package com.torletro.clgpuimage;

import java.util.ArrayDeque;
import java.util.Queue;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the camera renderer of the CLGPUImage GL renderer library (not served). There is no
 * GL thread: tasks queued for the next frame run when drawFrame is called, the frame itself goes
 * out unchanged, and the frame-rate listener hears about each drawn frame.
 */
public class GPUImageRenderer {

    public interface RenderFrameRateListener {
        void onFrameRate(float fps);
    }

    /** Makes the renderer of a GPUImage. */
    public interface Factory {
        GPUImageRenderer create(GPUImage gpuImage);
    }

    public GPUImageRenderer() {
    }

    public GPUImageRenderer(GPUImage gpuImage) {
    }

    public int frameWidth;
    public int frameHeight;
    public RenderFrameRateListener frameRateListener;
    public final Queue<Runnable> drawQueue = new ArrayDeque<>();

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    /** The size the renderer draws to; without GL output it is the frame size. */
    public int getOutputWidth() {
        return frameWidth;
    }

    public int getOutputHeight() {
        return frameHeight;
    }

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void setRenderFrameRateListener(RenderFrameRateListener listener) {
        frameRateListener = listener;
    }

    public synchronized void runOnDraw(Runnable runnable) {
        drawQueue.add(runnable);
    }

    /** The GL surface's frame callback: draws the frame. */
    public void onDrawFrame(GL10 unused) {
        drawFrame();
    }

    public void drawFrame() {
        while (true) {
            Runnable task;
            synchronized (this) {
                task = drawQueue.poll();
            }
            if (task == null) {
                break;
            }
            task.run();
        }
        RenderFrameRateListener listener = frameRateListener;
        if (listener != null) {
            listener.onFrameRate(30F);
        }
    }
}
