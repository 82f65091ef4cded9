package com.torletro.youperfect.pfphotoedit.render;

import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.gl2.FrameBuffer;
import app.gl2.TextureFramebuffer;

/**
 * The bird view of the photo editor: a square of {@code size} pixels in the top-left corner of the
 * surface that shows the crop rect (in surface pixels) enlarged, while a finger covers that spot.
 * PhotoEditGlRenderer draws its objects a second time into this helper's framebuffers with its
 * projection and view matrices. Every method but the setters runs on the GL thread.
 */
public class TordeDexRenderHelper {

    private boolean enabled;
    private boolean paused;
    private boolean useFramebuffer = true;
    private int surfaceWidth;
    private int size;
    private int pixelScale = 1;
    private final Rect cropRect = new Rect();
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private FrameBuffer[] framebuffers;
    private TextureFramebuffer outputFramebuffer;

    public TordeDexRenderHelper() {
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Drawn only while enabled, not paused and with a size. */
    public boolean isEnabled() {
        return enabled && !paused && size > 0;
    }

    public void pause() {
        paused = true;
    }

    public void start() {
        paused = false;
    }

    public void setUseFramebuffer(boolean use) {
        useFramebuffer = use;
    }

    public void setSurfaceWidth(int width) {
        surfaceWidth = width;
        updateProjection();
    }

    public void setCropRect(int left, int top, int width, int height) {
        cropRect.set(left, top, left + width, top + height);
        updateProjection();
    }

    /** The side of the bird view in view pixels; its buffers hold size * pixelScale pixels a side. */
    public void setSize(int size, int pixelScale) {
        if (this.size != size || this.pixelScale != pixelScale) {
            release();
        }
        this.size = size;
        this.pixelScale = Math.max(1, pixelScale);
    }

    /** Same order as the renderer's view matrix: translate by offset, then scale. */
    public void setOffset(float scale, PointF offset) {
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.scaleM(viewMatrix, 0, scale, scale, scale);
        Matrix.translateM(viewMatrix, 0, offset.x, offset.y, 0f);
    }

    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    public float[] getViewMatrix() {
        return viewMatrix;
    }

    /** Binds framebuffer index (0 or 1) and sets the viewport to it; returns its texture. */
    public int bindFramebuffer(int index) {
        int side = size * pixelScale;
        if (framebuffers == null) {
            framebuffers = FrameBuffer.createArray(useFramebuffer ? 2 : 1, side, side, true);
        }
        FrameBuffer fb = framebuffers[Math.min(index, framebuffers.length - 1)];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb.getFramebuffer());
        GLES20.glViewport(0, 0, fb.getWidth(), fb.getHeight());
        return fb.getTexture();
    }

    public TextureFramebuffer getOutputFramebuffer() {
        if (outputFramebuffer == null) {
            int side = size * pixelScale;
            outputFramebuffer = new TextureFramebuffer(side, side);
        }
        return outputFramebuffer;
    }

    /** The bird view square in the top-left corner of a surface of the given size. */
    public void applyViewport(int viewWidth, int viewHeight) {
        int side = Math.min(size, Math.min(viewWidth, viewHeight));
        GLES20.glViewport(0, viewHeight - side, side, side);
    }

    public void release() {
        if (framebuffers != null) {
            for (FrameBuffer fb : framebuffers) {
                fb.release();
            }
            framebuffers = null;
        }
        if (outputFramebuffer != null) {
            outputFramebuffer.release();
            outputFramebuffer = null;
        }
    }

    /**
     * Maps the crop rect onto the square: the surface spans -1..1 across its width, so the crop's
     * centre moves to the origin and its width is stretched to the whole square.
     */
    private void updateProjection() {
        Matrix.setIdentityM(projectionMatrix, 0);
        if (surfaceWidth <= 0 || cropRect.width() <= 0) {
            return;
        }
        float scale = (float) surfaceWidth / cropRect.width();
        float cx = 2f * cropRect.exactCenterX() / surfaceWidth - 1f;
        float cy = 1f - 2f * cropRect.exactCenterY() / surfaceWidth;
        Matrix.scaleM(projectionMatrix, 0, scale, scale, 1f);
        Matrix.translateM(projectionMatrix, 0, -cx, -cy, 0f);
    }
}
