package com.pf.makeupcam.utility;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GPU benchmark's renderer: draws frames of the preview size continuously and, once
 * startMeasuring() is called, counts them, so getAverageFps() gives the frames drawn a second
 * since then.
 */
public final class PreviewRenderer implements GLSurfaceView.Renderer {

    /** Told of every frame drawn. */
    public interface Listener {
        void onFrameDrawn();
    }

    @Nullable
    private final Listener listener;
    private volatile int previewWidth;
    private volatile int previewHeight;
    private volatile long measureStart;
    private volatile int framesMeasured;

    public PreviewRenderer(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void attachTo(GLSurfaceView view) {
        view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void startMeasuring() {
        synchronized (this) {
            framesMeasured = 0;
            measureStart = SystemClock.elapsedRealtime();
        }
    }

    /** Frames a second since startMeasuring(); 0 before it or before a frame was drawn. */
    public float getAverageFps() {
        final long elapsed = SystemClock.elapsedRealtime() - measureStart;
        return measureStart == 0 || elapsed <= 0 ? 0f : framesMeasured * 1000f / elapsed;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, previewWidth > 0 ? previewWidth : width, previewHeight > 0 ? previewHeight : height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (measureStart != 0) {
                framesMeasured++;
            }
        }
        if (listener != null) {
            listener.onFrameDrawn();
        }
    }
}
