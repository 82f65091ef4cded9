/*
 * Creates an offscreen render target: an RGBA texture of the given size attached as colour
 * attachment 0 of a new framebuffer. A stencil renderbuffer is added when depthBuffer is set. init
 * saves the caller's framebuffer and texture bindings and restores them in finally, so
 * construction leaves GL binding state unchanged. A zero id marks each object as not allocated,
 * which lets release delete only what exists. All calls need a current GL context on the calling
 * thread.
 */
package app.gltexture;

import android.opengl.GLES20;

import com.pf.common.io.IO;
import com.pf.common.opengl.GLMoreUtils;

import java.io.IOException;

import app.util.Exceptions;
import opengl2.GLES20DebugWrapper;

public final class FrameBuffer {
    /**
     * GL names: 0 means not created or already released.
     */
    public int framebuffer;
    public int texture;
    public int renderbuffer;

    public FrameBuffer(int width, int height) {
        init(width, height, false, false);
    }

    public FrameBuffer(int width, int height, boolean depthBuffer, boolean textureFilterNearest) {
        init(width, height, depthBuffer, textureFilterNearest);
    }

    public final void init(int width, int height, boolean depthBuffer, boolean textureFilterNearest) {
        // A single slot that is reused for each glGen call. Each generated name is copied into its
        // field immediately.
        int[] textures = new int[1];
        int oldFramebuffer = GLMoreUtils.getFramebufferBinding();
        int oldTexture = GLMoreUtils.getTextureBinding();
        try {
            GLES20DebugWrapper.glGenTextures(1, textures, 0);
            GLES20DebugWrapper.glBindTexture(GLES20.GL_TEXTURE_2D, texture = textures[0]);
            // Passing null allocates width × height storage without uploading pixels.
            GLES20DebugWrapper.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

            final int glFilter = textureFilterNearest ? GLES20.GL_NEAREST : GLES20.GL_LINEAR;
            GLMoreUtils.setTextureFilter(GLES20.GL_TEXTURE_2D, glFilter, glFilter);

            GLES20DebugWrapper.glGenFramebuffers(1, textures, 0);
            GLES20DebugWrapper.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer = textures[0]);
            GLES20DebugWrapper.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);

            if (depthBuffer) {
                // stencil renderbuffer attached to the framebuffer
                GLES20DebugWrapper.glGenRenderbuffers(1, textures, 0);
                GLES20DebugWrapper.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbuffer = textures[0]);
                // The flag is named depthBuffer, but the storage is GL_STENCIL_INDEX8 and it is
                // attached as the stencil attachment. The renderbuffer binding is reset to 0
                // afterwards.
                GLES20DebugWrapper.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_STENCIL_INDEX8, width, height);
                GLES20DebugWrapper.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER,
                        GLES20.GL_STENCIL_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbuffer);
                GLES20DebugWrapper.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
            }
        } catch (Throwable t) {
            // Deletes whatever was already created before rethrowing, so a failed init does not
            // leave GL objects alive.
            release();
            throw Exceptions.unsafeThrow(t);
        } finally {
            GLES20DebugWrapper.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldFramebuffer);
            GLES20DebugWrapper.glBindTexture(GLES20.GL_TEXTURE_2D, oldTexture);
        }
    }

    /**
     * Each id is zeroed after deletion, so a second release does nothing.
     */
    public void release() {
        if (texture != 0) {
            IO.closeQuietly(this::deleteTexture);
            texture = 0;
        }

        if (framebuffer != 0) {
            IO.closeQuietly(this::deleteFramebuffer);
            framebuffer = 0;
        }

        if (renderbuffer != 0) {
            IO.closeQuietly(this::deleteRenderbuffer);
            renderbuffer = 0;
        }
    }

    private void deleteTexture() throws IOException {
        GLES20DebugWrapper.glDeleteTextures(1, new int[] { texture }, 0);
    }

    private void deleteFramebuffer() throws IOException {
        GLES20DebugWrapper.glDeleteFramebuffers(1, new int[] { framebuffer }, 0);
    }

    private void deleteRenderbuffer() throws IOException {
        GLES20DebugWrapper.glDeleteRenderbuffers(1, new int[] { renderbuffer }, 0);
    }

    public int getFramebuffer() {
        return framebuffer;
    }

    public int getTexture() {
        return texture;
    }
}
