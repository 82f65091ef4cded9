/*
 * Holds a Bitmap and its GL texture, with bitmap changes handed to the GL thread. setBitmap may
 * run on any thread; it only stores a Runnable. flush, run on the GL thread, applies the latest
 * pending update and uploads the bitmap into the texture. A texture id of -1 means none has been
 * allocated.
 */
package app.gltexture;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import app.gl.GlUtils;

import com.pf.common.opengl.GLMoreUtils;
import com.pf.common.utility.Bitmaps;

import java.util.concurrent.atomic.AtomicReference;

import opengl2.GLES20DebugWrapper;

public final class GLBitmapHolder {
    public int texture = -1;
    public @Nullable Bitmap bitmap;
    public boolean dirty;

    public final AtomicReference<Runnable> pendingUpdate = new AtomicReference<>();

    public final void flush() {
        // getAndSet clears the slot atomically, so each update runs once. Updates replaced before
        // a flush never run.
        final Runnable pending = pendingUpdate.getAndSet(null);
        if (pending != null) {
            pending.run();
        }
        if (dirty == false) {
            if (bitmap != null) {
                // The current id is passed in, so the upload may reuse the existing texture. -1
                // asks for a new one.
                texture = GlUtils.loadBitmapTexture(bitmap, texture, false);
                GLMoreUtils.checkGlError("GLBitmapHolder.loadTexture");
            }
        }
    }

    public void release() {
        if (texture != -1) {
            GLES20DebugWrapper.glDeleteTextures(1, new int[]{texture}, 0);
        }
        reset();
    }

    public int getTexture() {
        return texture;
    }

    public int updateAndGetTexture() {
        flush();
        return getTexture();
    }

    public void setBitmap(final @Nullable Bitmap bitmap) {
        pendingUpdate.set(new Runnable() {
            @Override
            public void run() {
                GLBitmapHolder.this.bitmap = bitmap;
                dirty = false;
            }
        });
    }

    public void invalidate() {
        // Forgets the texture id without deleting it, then re-uploads the bitmap into a new
        // texture.
        reset();
        flush();
    }

    public final void reset() {
        texture = -1;
        dirty = false;
    }

    @Override
    public String toString() {
        return "GLBitmapHolder@" + Integer.toHexString(this.hashCode()) + " [" +
                "bitmap=" + Bitmaps.describeBitmap(bitmap) +
                ", texture=" + texture +
        "]";
    }
}
