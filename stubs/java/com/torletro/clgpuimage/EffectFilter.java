package com.torletro.clgpuimage;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * Stand-in for the base filter of the CLGPUImage renderer library (not served; GPUImage's filter
 * under the library's name). No shader is compiled: drawing draws the input texture into the bound
 * framebuffer unchanged (bound on unit 0, one draw call, as the library draws it). The filter's life
 * cycle is kept (init once, output size, destroy) and the tasks queued with runOnDraw run when the
 * filter draws, in order, as the library does.
 */
public class EffectFilter {

    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    public String vertexShader;
    public String fragmentShader;
    public int programId;
    public int attribPosition;
    public int uniformTexture;
    public int attribTextureCoordinate;
    public int outputWidth;
    public int outputHeight;
    private boolean initialized;

    public EffectFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public EffectFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /** Takes other shaders, before the filter is set up. */
    public void setShaders(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /** Sets the filter up once (the library compiles its program here). */
    public final void init() {
        if (initialized) {
            return;
        }
        onInit();
        initialized = true;
        onInitialized();
    }

    public void onInit() {
    }

    public void onInitialized() {
    }

    public final void destroy() {
        initialized = false;
        onDestroy();
    }

    public void onDestroy() {
    }

    /** Frees the filter's GL objects; it is set up again (init) before it next draws. */
    public void release() {
        onRelease();
        destroy();
    }

    public void onRelease() {
    }

    /** Whether the filter is set up and can draw. */
    public boolean isReady() {
        return initialized;
    }

    /** How the input is fitted to the output (kept; there is no drawing here). */
    public void setScaleType(GPUImage.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /** The size of the input image. */
    public void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    /** The frame's rotation, the device orientation with mirroring, and the regions the effect is kept to (kept; nothing is drawn). */
    public Rotation rotation = Rotation.NORMAL;
    public int orientation;
    public boolean mirrored;
    public RectF[] regions;

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }

    public void setOrientation(int degrees, boolean mirrored) {
        orientation = degrees;
        this.mirrored = mirrored;
    }

    public void setRegions(RectF[] regions) {
        this.regions = regions;
    }

    public GPUImage.ScaleType scaleType;
    public int inputWidth;
    public int inputHeight;

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** Runs the queued tasks, then draws textureId into the bound framebuffer (the geometry aside). */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        if (!initialized) {
            return;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Draws textureId into the bound framebuffer (onDraw with the library's argument order). */
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        onDraw(textureId, cubeBuffer, textureBuffer);
    }

    public void onDrawArraysPre() {
    }

    public void runPendingOnDrawTasks() {
        final LinkedList<Runnable> tasks;
        synchronized (runOnDraw) {
            tasks = new LinkedList<>(runOnDraw);
            runOnDraw.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    public void runPendingTasks() {
        runPendingOnDrawTasks();
    }

    public void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getProgram() {
        return programId;
    }

    public int getAttribPosition() {
        return attribPosition;
    }

    public int getAttribTextureCoordinate() {
        return attribTextureCoordinate;
    }

    public int getUniformTexture() {
        return uniformTexture;
    }

    // Uniform setters: queued like the library's, with nothing to set them on here.

    public void setInteger(final int location, final int value) {
        runOnDraw(() -> { });
    }

    public void setFloat(final int location, final float value) {
        runOnDraw(() -> { });
    }

    public void setFloatVec2(final int location, final float[] values) {
        runOnDraw(() -> { });
    }

    public void setFloatVec3(final int location, final float[] values) {
        runOnDraw(() -> { });
    }

    public void setFloatVec4(final int location, final float[] values) {
        runOnDraw(() -> { });
    }

    public void setFloatArray(final int location, final float[] values) {
        runOnDraw(() -> { });
    }

    public void setPoint(final int location, final PointF point) {
        runOnDraw(() -> { });
    }

    public void setUniformMatrix3f(final int location, final float[] matrix) {
        runOnDraw(() -> { });
    }

    public void setUniformMatrix4f(final int location, final float[] matrix) {
        runOnDraw(() -> { });
    }
}
