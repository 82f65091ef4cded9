/*
 * All state is static and shared by every GL call in the process: the texture and attachment maps,
 * the texture bound on each unit, the viewport, the current unit and framebuffer, and the surface
 * bitmap that framebuffer 0 draws into. The usual path is glTexImage2D storing a bitmap for the
 * texture bound on the active unit, glFramebufferTexture2D linking a texture to the bound
 * framebuffer, glViewport setting the rectangle, glDrawArrays scaling unit 0's texture into the
 * target, and glReadPixels turning the target back into RGBA bytes. The resetter clears textures,
 * attachments and the surface between tests, while bindings, viewport, unit and framebuffer keep
 * their last values.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLES20;

/**
 * The host's stand-in for the GPU, which passes the image through (Robolectric's own GLES20 shadow,
 * extended here, only hands out ids). A texture keeps the RGBA pixels uploaded to it, a framebuffer
 * the texture attached to it; a draw copies the texture bound on unit 0 into the bound framebuffer's
 * viewport unchanged (no shader runs), and glReadPixels reads the bound framebuffer (0: the surface)
 * back, bottom row first, scaled to the size asked. Registered for all tests in robolectric.properties.
 */
@Implements(GLES20.class)
public class PassThroughGLES20 extends ShadowGLES20 {
    /**
     * Maps each texture id to its pixels; an id that was never uploaded has no entry, so drawing
     * from it or into it does nothing.
     */
    private static final Map<Integer, Bitmap> textures = new HashMap<>();
    /**
     * Maps each framebuffer id to the texture id attached to it most recently; attaching again
     * overwrites the entry.
     */
    private static final Map<Integer, Integer> attached = new HashMap<>();
    /**
     * Holds the texture id bound on each unit, indexed by the unit number from glActiveTexture;
     * the 32 slots cover GL_TEXTURE0 to GL_TEXTURE31.
     */
    private static final int[] bound = new int[32];
    /**
     * Holds x, y, width and height as last set; all four are zero until glViewport is called.
     */
    private static int[] viewport = new int[4];
    private static int unit;
    private static int framebuffer;
    private static Bitmap surface;

    @Resetter
    public static void reset() {
        textures.clear();
        attached.clear();
        surface = null;
    }

    @Implementation
    protected static void glActiveTexture(int texture) {
        // For example, GL_TEXTURE3 becomes unit 3.
        unit = texture - GLES20.GL_TEXTURE0;
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        // The target is ignored, so every target binds into the same slot for the unit.
        bound[unit] = texture;
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) {
            // Removing an id that has no texture does nothing; bindings and attachments that still
            // name a deleted id stay and later resolve to nothing.
            textures.remove(ids[offset + i]);
        }
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int id) {
        // Only the id is recorded here; its texture is looked up in the attachments map at draw
        // and read time.
        framebuffer = id;
    }

    @Implementation
    protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
        // Target, attachment point and level are ignored; the texture goes to whichever
        // framebuffer is bound now.
        attached.put(framebuffer, texture);
    }

    @Implementation
    protected static void glViewport(int x, int y, int width, int height) {
        // Stored for later draws, which use it as the destination rectangle, and for GL_VIEWPORT
        // queries.
        viewport = new int[]{x, y, width, height};
    }

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        if (pname == GLES20.GL_VIEWPORT) {
            System.arraycopy(viewport, 0, params, offset, 4);
        } else if (pname == GLES20.GL_FRAMEBUFFER_BINDING || pname == GLES20.GL_TEXTURE_BINDING_2D) {
            // Any other name leaves params untouched.
            params[offset] = pname == GLES20.GL_FRAMEBUFFER_BINDING ? framebuffer : bound[unit];
        }
    }

    @Implementation
    protected static void glGetIntegerv(int pname, IntBuffer params) {
        // Four slots hold the viewport; every other name uses only the first.
        final int[] values = new int[4];
        glGetIntegerv(pname, values, 0);
        for (int i = 0; i < (pname == GLES20.GL_VIEWPORT ? 4 : 1); i++) {
            // Absolute puts write from the buffer's position without moving it.
            params.put(params.position() + i, values[i]);
        }
    }

    @Implementation
    protected static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border,
                                       int format, int type, Buffer pixels) {
        // The image is always ARGB_8888 at the given size; with null pixels the texture is
        // allocated but stays transparent, as a render target would.
        final Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (pixels != null) {
            // The bytes as GL reads them from memory: R, G, B, A, top row first.
            final ByteBuffer bytes = ByteBuffer.allocate(width * height * 4);
            if (pixels instanceof IntBuffer) {
                // The duplicate with its own limit reads width*height ints from the caller's
                // position without moving it; the int buffer's byte order is kept, so the bytes
                // land in memory order.
                bytes.order(((IntBuffer) pixels).order()).asIntBuffer().put((IntBuffer) ((IntBuffer) pixels).duplicate().limit(pixels.position() + width * height));
            } else {
                // A byte buffer is copied as width*height*4 bytes, starting at its position.
                bytes.put((ByteBuffer) ((ByteBuffer) pixels).duplicate().limit(pixels.position() + width * height * 4));
            }
            final int[] argb = new int[width * height];
            for (int i = 0; i < argb.length; i++) {
                // Each pixel's R, G, B, A bytes are repacked as Android's ARGB int; for example,
                // bytes 10, 20, 30, 255 give 0xFF0A141E.
                argb[i] = (bytes.get(4 * i + 3) & 255) << 24 | (bytes.get(4 * i) & 255) << 16 | (bytes.get(4 * i + 1) & 255) << 8 | bytes.get(4 * i + 2) & 255;
            }
            image.setPixels(argb, 0, width, 0, 0, width, height);
        }
        // Stored under the texture bound on the active unit, replacing any earlier image for that
        // id.
        textures.put(bound[unit], image);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        // The source is always unit 0's texture, whichever unit is active; mode, first and count
        // are ignored.
        final Bitmap source = textures.get(bound[0]);
        final Integer target = attached.get(framebuffer);
        // The surface is recreated whenever the viewport's size changes, which loses what was
        // drawn before; a zero-sized viewport still yields a 1x1 bitmap.
        if (framebuffer == 0 && (surface == null || surface.getWidth() != viewport[2] || surface.getHeight() != viewport[3])) {
            surface = Bitmap.createBitmap(Math.max(1, viewport[2]), Math.max(1, viewport[3]), Bitmap.Config.ARGB_8888);
        }
        // A non-zero framebuffer with no attachment, or one attached to an id with no pixels,
        // gives no target, and the draw is skipped.
        final Bitmap out = framebuffer == 0 ? surface : target == null ? null : textures.get(target);
        // Drawing a texture onto itself is skipped.
        if (source != null && out != null && source != out) {
            // The whole source is scaled into the viewport rectangle in the target's bitmap
            // coordinates; for example, a 64x48 texture drawn into a 128x96 viewport at 0,0 is
            // doubled in size.
            new Canvas(out).drawBitmap(source, null, new Rect(viewport[0], viewport[1], viewport[0] + viewport[2], viewport[1] + viewport[3]), null);
        }
    }

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        final Integer source = attached.get(framebuffer);
        final Bitmap image = framebuffer == 0 ? surface : source == null ? null : textures.get(source);
        // When there is no image to read, nothing is written and the caller's buffer keeps its
        // contents.
        if (image == null) {
            return;
        }
        final int[] argb = new int[width * height];
        // The whole image is scaled to the requested size; x and y are ignored.
        Bitmap.createScaledBitmap(image, width, height, true).getPixels(argb, 0, width, 0, 0, width, height);
        final ByteBuffer out = (ByteBuffer) pixels;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Output row 0 takes the bitmap's bottom row, matching GL's bottom-up order; with
                // a height of 48, row 0 reads bitmap row 47.
                final int c = argb[(height - 1 - row) * width + col];
                final int at = out.position() + 4 * (row * width + col);
                // Writes R, G, B, A with absolute puts, so the buffer's position doesn't move; the
                // cast above means only a ByteBuffer is accepted.
                out.put(at, (byte) (c >> 16)).put(at + 1, (byte) (c >> 8)).put(at + 2, (byte) c).put(at + 3, (byte) (c >>> 24));
            }
        }
    }
}
