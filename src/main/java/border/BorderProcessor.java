package border;

import android.graphics.Color;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import java.nio.FloatBuffer;

import app.common.IntSize;
import app.gl.GlUtils;

/**
 * Renders a photo layer's outline: the layer's shape (its alpha) grown by a radius that follows the
 * border strength, filled with the border colour. It works at a scale of the layer's image size;
 * the output is drawn into the framebuffer bound by the caller.
 */
public final class BorderProcessor {
    /** The widest outline, as a part of the shorter side of the output. */
    private static final float MAX_RADIUS = 0.04f;
    private static final int SAMPLES = 16;

    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 radius;\n"
            + "uniform vec4 borderColor;\n"
            + "void main() {\n"
            + "    float a = texture2D(inputImageTexture, textureCoordinate).a;\n"
            + "    for (int i = 0; i < " + SAMPLES + "; i++) {\n"
            + "        float angle = 6.2831853 * float(i) / " + SAMPLES + ".0;\n"
            + "        vec2 d = vec2(cos(angle), sin(angle)) * radius;\n"
            + "        a = max(a, texture2D(inputImageTexture, textureCoordinate + d).a);\n"
            + "        a = max(a, texture2D(inputImageTexture, textureCoordinate + 0.5 * d).a);\n"
            + "    }\n"
            + "    gl_FragColor = vec4(borderColor.rgb * a, a);\n"
            + "}";

    private final float scale;
    private final IntSize size = new IntSize(0, 0);
    private final IntSize sourceSize = new IntSize(0, 0);
    private BorderParam borderParam = new BorderParam(Color.WHITE, 0f);
    private int program;
    private int positionHandle;
    private int textureCoordHandle;
    private int textureHandle;
    private int radiusHandle;
    private int colorHandle;
    private int outputWidth;
    private int outputHeight;

    /** For an image of imageSize, worked on at scale of it. */
    public BorderProcessor(@NonNull IntSize imageSize, float scale) {
        this.scale = scale;
        updateSize(imageSize);
    }

    /** Builds the program; on the GL thread. */
    public void init() {
        program = GlUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionHandle = GLES20.glGetAttribLocation(program, "position");
        textureCoordHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        textureHandle = GLES20.glGetUniformLocation(program, "inputImageTexture");
        radiusHandle = GLES20.glGetUniformLocation(program, "radius");
        colorHandle = GLES20.glGetUniformLocation(program, "borderColor");
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** The size the outline is rendered at. */
    @NonNull
    public IntSize getSize() {
        return size;
    }

    /** Whether this processor was made for an image of imageSize. */
    public boolean matchesSize(@NonNull IntSize imageSize) {
        return sourceSize.getWidth() == imageSize.getWidth() && sourceSize.getHeight() == imageSize.getHeight();
    }

    public void updateSize(@NonNull IntSize imageSize) {
        sourceSize.setSize(imageSize.getWidth(), imageSize.getHeight());
        size.setSize(Math.max(1, Math.round(imageSize.getWidth() * scale)), Math.max(1, Math.round(imageSize.getHeight() * scale)));
        onOutputSizeChanged(size.getWidth(), size.getHeight());
    }

    public void setBorderParam(@NonNull BorderParam borderParam) {
        this.borderParam = borderParam;
    }

    /** Draws the outline of textureId (its alpha) with the given geometry; on the GL thread. */
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (program == 0 || outputWidth <= 0 || outputHeight <= 0) {
            return;
        }
        float strength = Math.max(0f, Math.min(1f, borderParam.getStrength()));
        float radiusPx = strength * MAX_RADIUS * Math.min(outputWidth, outputHeight);
        int color = borderParam.getColor();

        GLES20.glUseProgram(program);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureHandle, 0);
        GLES20.glUniform2f(radiusHandle, radiusPx / outputWidth, radiusPx / outputHeight);
        GLES20.glUniform4f(colorHandle, Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1f);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Frees the program; on the GL thread. */
    public void destroy() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
