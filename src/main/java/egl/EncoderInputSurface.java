/*
 * Wraps an encoder's input Surface in an EGL window surface and a GLES 2 context. For each frame,
 * drawTexture renders a texture through a small textured-quad program using the matrix from
 * setRotation, setPresentationTime stamps it, and swapBuffers submits it. The constructor leaves
 * the context current, and release deletes the program, then tears down the surface, the context
 * and the Surface in that order.
 */
package egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The input surface of a video encoder as an EGL window, in a context that shares textures with
 * the renderer's: a texture is drawn into it full-frame (turned and flipped as set) and handed to
 * the encoder with its presentation time. Everything runs on the encoder thread.
 */
public class EncoderInputSurface {

    /**
     * The attribute of the EGL_ANDROID_recordable extension; asking for it picks a config whose
     * window surfaces can feed a video encoder.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private static final String VERTEX = "uniform mat4 uMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMatrix * aPosition;\n"
            + "    vTexCoord = aTexCoord;\n"
            + "}\n";
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";
    /**
     * A full-frame quad in clip space, ordered for a triangle strip: bottom-left, bottom-right,
     * top-left, top-right.
     */
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture coordinates matching QUAD vertex by vertex, so the whole texture maps onto the whole
     * surface.
     */
    private static final float[] TEX = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final EGLDisplay display;
    private final EGLContext context;
    private final EGLSurface surface;
    private final Surface inputSurface;
    private final float[] matrix = new float[16];
    private final FloatBuffer quad = buffer(QUAD);
    private final FloatBuffer tex = buffer(TEX);
    private int program;

    public EncoderInputSurface(EGLContext sharedContext, Surface inputSurface) {
        this.inputSurface = inputSurface;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // Fills version[0] and version[1] with the EGL major and minor version.
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for at most one config; a count of 0 means none offers 8-bit RGBA, ES 2 and
        // recordable together, and construction fails.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new IllegalStateException("no recordable EGL config");
        }
        // Sharing the given context lets drawTexture sample texture names created in it; with null
        // the context stands alone.
        context = EGL14.eglCreateContext(display, configs[0], sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        surface = EGL14.eglCreateWindowSurface(display, configs[0], inputSurface, new int[]{EGL14.EGL_NONE}, 0);
        Matrix.setIdentityM(matrix, 0);
        // Binds the context on the calling thread, so later draws, swaps and release must come
        // from that thread.
        makeCurrent();
    }

    private static FloatBuffer buffer(float[] values) {
        // GL reads vertex data from direct buffers in native byte order; 4 bytes per float, and
        // position 0 so the pointer starts at the first value.
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    public void makeCurrent() {
        EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    /** Turns the frame by rotation degrees (plus orientation) and mirrors it when flipped. */
    public void setRotation(int rotation, int orientation, boolean flipped) {
        // Starting again from identity keeps settings from piling up: rotation 90 with orientation
        // 180 gives one 270-degree turn about z.
        Matrix.setIdentityM(matrix, 0);
        Matrix.rotateM(matrix, 0, rotation + orientation, 0f, 0f, 1f);
        if (flipped) {
            // The scale multiplies after the turn, so vertices are mirrored left-right before they
            // are turned.
            Matrix.scaleM(matrix, 0, -1f, 1f, 1f);
        }
    }

    /** Draws the texture over the whole surface. */
    public void drawTexture(int texture) {
        // Rebinds in case another EGL surface was made current on this thread since.
        makeCurrent();
        // Linked on the first draw, while the context is current, then reused.
        if (program == 0) {
            program = link();
        }
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // The matrix is read at every draw, so a setRotation change applies from the next frame.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, tex);
        // Four vertices as a strip make two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
    }

    /** The presentation time of the frame drawn next, in nanoseconds. */
    public void setPresentationTime(long nanos) {
        // Stamps the frame the next swapBuffers submits, so call it between drawTexture and
        // swapBuffers.
        EGLExt.eglPresentationTimeANDROID(display, surface, nanos);
    }

    public boolean swapBuffers() {
        // Submits the drawn frame to the encoder; false when EGL reports a failure.
        return EGL14.eglSwapBuffers(display, surface);
    }

    public void release() {
        // The program is deleted first, while its context is still current.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        // Unbinds before destroying so the surface and context can be freed rather than kept while
        // current.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
        inputSurface.release();
    }

    private static int link() {
        int vs = compile(GLES20.GL_VERTEX_SHADER, VERTEX);
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT);
        int p = GLES20.glCreateProgram();
        GLES20.glAttachShader(p, vs);
        GLES20.glAttachShader(p, fs);
        GLES20.glLinkProgram(p);
        // Attached shaders can be deleted after linking; GL frees them with the program.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        return p;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
