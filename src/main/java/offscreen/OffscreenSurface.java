package offscreen;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * A pbuffer surface of a fixed size with its own EGL context, sharing textures with the given
 * context, for drawing a GLSurfaceView.Renderer off screen and reading the frames back. The
 * surface is current from construction (or from attachRenderer) until release; the caller makes
 * its own surface current again afterwards.
 */
public class OffscreenSurface {

    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final int width;
    private final int height;
    private final EGL10 egl;
    private final EGLDisplay display;
    private final EGLContext context;
    private final EGLSurface surface;
    private GLSurfaceView.Renderer renderer;
    private boolean outputEnabled = true;

    public OffscreenSurface(int width, int height, EGLContext sharedContext, boolean alpha) {
        this.width = width;
        this.height = height;
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);
        int[] attributes = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, alpha ? 8 : 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
            throw new IllegalStateException("no EGL config for an offscreen surface");
        }
        context = egl.eglCreateContext(display, configs[0],
                sharedContext != null ? sharedContext : EGL10.EGL_NO_CONTEXT,
                new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        surface = egl.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
        makeCurrent();
    }

    /** With output disabled, frames are drawn (an encoder surface may take them) but not read back. */
    public void setOutputEnabled(boolean enabled) {
        outputEnabled = enabled;
    }

    /** Makes the surface current and runs the renderer's surface callbacks for its size. */
    public void attachRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        makeCurrent();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    public void drawFrame() {
        if (renderer != null) {
            renderer.onDrawFrame(null);
        }
    }

    /** Draws one frame and reads it back. */
    public Bitmap readBitmap() {
        drawFrame();
        return readPixels();
    }

    /** Reads back the last frame, drawing a new one first if asked; null while output is disabled. */
    public Bitmap readFrame(boolean draw) {
        if (draw) {
            drawFrame();
        }
        return outputEnabled ? readPixels() : null;
    }

    public void release() {
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
    }

    private void makeCurrent() {
        if (!egl.eglMakeCurrent(display, surface, surface, context)) {
            throw new IllegalStateException("eglMakeCurrent failed: " + egl.eglGetError());
        }
    }

    /** GL rows run bottom-up, so the rows are flipped into the bitmap. */
    private Bitmap readPixels() {
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        ByteBuffer flipped = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        byte[] row = new byte[width * 4];
        for (int y = height - 1; y >= 0; y--) {
            pixels.position(y * width * 4);
            pixels.get(row);
            flipped.put(row);
        }
        flipped.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(flipped);
        return bitmap;
    }
}
