/*
 * Wraps a GL framebuffer whose color attachment 0 is a new RGBA texture of the given size, with an
 * optional 16-bit depth renderbuffer. allocate creates the objects and restores the caller's
 * framebuffer and texture bindings afterwards. release deletes whatever handles are nonzero. The
 * getters expose the handles and size.
 */
package app.gl2;

import android.opengl.GLES20;

import com.pf.common.opengl.GLMoreUtils;

public final class FrameBuffer {
    public int framebuffer;
    public int texture;
    public int renderbuffer;
    public int width;
    public int height;

    /**
     * Builds n independent buffers, each with its own texture and framebuffer. n = 0 gives an
     * empty array, and a negative n throws NegativeArraySizeException.
     */
    public static FrameBuffer[] createArray(int n, int width, int height, boolean withDepthBuffer) {
        FrameBuffer[] frameBufferList = new FrameBuffer[n];

        for (int i = 0; i < n; ++i) {
            frameBufferList[i] = new FrameBuffer(width, height, withDepthBuffer);
        }

        return frameBufferList;
    }

    public FrameBuffer(int width, int height) {
        allocate(width, height, false, false);
    }

    public FrameBuffer(int width, int height, boolean withDepthBuffer) {
        allocate(width, height, withDepthBuffer, false);
    }

    public FrameBuffer(int width, int height, boolean withDepthBuffer, boolean isNearest) {
        allocate(width, height, withDepthBuffer, isNearest);
    }

    public void release() {
        // Each handle is zeroed after it is deleted, so a second release deletes nothing. The
        // renderbuffer is nonzero only when allocated with a depth buffer.
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = 0;
        }

        if (framebuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            framebuffer = 0;
        }

        if (renderbuffer != 0) {
            GLES20.glDeleteRenderbuffers(1, new int[]{renderbuffer}, 0);
            renderbuffer = 0;
        }
    }

    public void allocate(int width, int height, boolean withDepthBuffer, boolean isNearest) {
        this.width = width;
        this.height = height;

        int[] item = new int[1];
        GLES20.glGetError();  // clear any pending GL error before querying the current binding
        // Both bindings are captured here so the finally block can put them back.
        int previousFramebuffer = GLMoreUtils.getFramebufferBinding();
        GLES20.glGetError();  // clear any pending GL error before querying the current binding
        int previousTexture = GLMoreUtils.getTextureBinding();

        try {
            GLES20.glGenTextures(1, item, 0);
            texture = item[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // Passing null data reserves storage with undefined contents. RGBA with unsigned bytes
            // is 4 bytes per pixel, so 1280×720 takes 3,686,400 bytes.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            // The same filter is used for minification and magnification: nearest when isNearest
            // is set, otherwise linear.
            GLMoreUtils.setTextureFilter(GLES20.GL_TEXTURE_2D, isNearest ? GLES20.GL_NEAREST : GLES20.GL_LINEAR, isNearest ? GLES20.GL_NEAREST : GLES20.GL_LINEAR);
            GLES20.glGenFramebuffers(1, item, 0);
            framebuffer = item[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);

            if(withDepthBuffer) {
                GLES20.glGenRenderbuffers(1, item, 0);
                renderbuffer = item[0];
                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbuffer);
                GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
                GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbuffer);
                // Only the renderbuffer binding is cleared; its attachment to the framebuffer
                // remains.
                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
            }
        } finally {
            // Runs even if a GL call above throws, so the caller's framebuffer and texture
            // bindings survive.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFramebuffer);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, previousTexture);
        }
    }

    public int getFramebuffer() {
        return framebuffer;
    }

    public int getTexture() {
        return texture;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
