package com.pf.makeupcam.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.GPUImageRenderer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The camera preview surface. It owns the GPUImage that draws the camera frames through the
 * current filter; work handed to queueEvent runs in order on the view's own render thread.
 */
public class GPUImageCameraView extends SurfaceView {

    public final GPUImage gpuImage = new GPUImage();
    public final ExecutorService renderThread = newRenderThread();

    private static ExecutorService newRenderThread() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), runnable -> {
            Thread thread = new Thread(runnable, "GPUImageCameraView");
            thread.setDaemon(true);
            return thread;
        });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public GPUImageCameraView(Context context) {
        super(context);
    }

    public GPUImageCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The renderer draws to the surface's size, as GL's onSurfaceChanged reports it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        gpuImage.getRenderer().setFrameSize(w, h);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setFilter(Object filter) {
        gpuImage.setFilter(filter);
    }

    public Object getFilter() {
        return gpuImage.getFilter();
    }

    public void setRenderFrameRateListener(GPUImageRenderer.RenderFrameRateListener listener) {
        gpuImage.getRenderer().setRenderFrameRateListener(listener);
    }

    /**
     * Runs the task on the render thread, after the tasks queued before it.
     */
    public void queueEvent(Runnable runnable) {
        renderThread.execute(runnable);
    }
}
