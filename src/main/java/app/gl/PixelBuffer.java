package app.gl;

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
import javax.microedition.khronos.opengles.GL10;

/**
 * An off-screen EGL pbuffer surface of a fixed size: a renderer draws into it on the calling
 * thread (the surface is current there), and the frame is read back as a bitmap.
 */
public class PixelBuffer {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    /**
     * Picks the EGL config of the surface.
     */
    public interface ConfigChooser {
        /**
         * RGBA8888 without depth or stencil.
         */
        ConfigChooser DEFAULT = new ConfigBuilder().build();

        EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
    }

    public static final class ConfigBuilder {
        private int redSize = 8;
        private int greenSize = 8;
        private int blueSize = 8;
        private int alphaSize = 8;
        private int depthSize;
        private int stencilSize;

        public ConfigBuilder setRedSize(int size) {
            redSize = size;
            return this;
        }

        public ConfigBuilder setGreenSize(int size) {
            greenSize = size;
            return this;
        }

        public ConfigBuilder setBlueSize(int size) {
            blueSize = size;
            return this;
        }

        public ConfigBuilder setAlphaSize(int size) {
            alphaSize = size;
            return this;
        }

        public ConfigBuilder setDepthSize(int size) {
            depthSize = size;
            return this;
        }

        public ConfigBuilder setStencilSize(int size) {
            stencilSize = size;
            return this;
        }

        public ConfigChooser build() {
            final int[] attributes = {
                    EGL10.EGL_RED_SIZE, redSize,
                    EGL10.EGL_GREEN_SIZE, greenSize,
                    EGL10.EGL_BLUE_SIZE, blueSize,
                    EGL10.EGL_ALPHA_SIZE, alphaSize,
                    EGL10.EGL_DEPTH_SIZE, depthSize,
                    EGL10.EGL_STENCIL_SIZE, stencilSize,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                    EGL10.EGL_NONE
            };
            return (egl, display) -> {
                final EGLConfig[] configs = new EGLConfig[1];
                final int[] count = new int[1];
                if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
                    throw new IllegalStateException("No EGL config for the pixel buffer");
                }
                return configs[0];
            };
        }
    }

    private final int width;
    private final int height;
    private final EGL10 egl;
    private final EGLDisplay display;
    private final EGLContext context;
    private final EGLSurface surface;
    private final GL10 gl;
    private GLSurfaceView.Renderer renderer;

    public PixelBuffer(int width, int height, EGLContext sharedContext) {
        this(width, height, sharedContext, ConfigChooser.DEFAULT, true);
    }

    /**
     * Makes the surface current on the calling thread; gles2 picks an OpenGL ES 2 context (else
     * ES 1).
     */
    public PixelBuffer(int width, int height, EGLContext sharedContext, ConfigChooser configChooser, boolean gles2) {
        this.width = width;
        this.height = height;
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);
        final EGLConfig config = configChooser.chooseConfig(egl, display);
        final int[] contextAttributes = {EGL_CONTEXT_CLIENT_VERSION, gles2 ? 2 : 1, EGL10.EGL_NONE};
        context = egl.eglCreateContext(display, config, sharedContext, contextAttributes);
        surface = egl.eglCreatePbufferSurface(display, config,
                new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
        bindFramebuffer();
        gl = (GL10) context.getGL();
    }

    /**
     * The renderer is told the surface exists and its size, on the calling thread.
     */
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        bindFramebuffer();
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, width, height);
    }

    /**
     * Makes this surface current on the calling thread, so drawing lands in it.
     */
    public void bindFramebuffer() {
        egl.eglMakeCurrent(display, surface, surface, context);
    }

    /**
     * Draws one frame with the renderer; false with no renderer.
     */
    public boolean renderFrame() {
        if (renderer == null) {
            return false;
        }
        renderer.onDrawFrame(gl);
        return true;
    }

    /**
     * The frame as a bitmap (top row first), drawing a new one first when render is true.
     */
    public Bitmap getBitmapMaybeRender(boolean render) {
        if (render) {
            renderFrame();
        }
        final ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        final Bitmap flipped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixels.rewind();
        flipped.copyPixelsFromBuffer(pixels);
        // GL rows start at the bottom.
        final android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.preScale(1f, -1f);
        final Bitmap bitmap = Bitmap.createBitmap(flipped, 0, 0, width, height, flip, false);
        if (bitmap != flipped) {
            flipped.recycle();
        }
        return bitmap;
    }

    public Bitmap getBitmap() {
        return getBitmapMaybeRender(true);
    }

    public void release() {
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }
}
