package stencil;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.gl.GlUtils;

/**
 * Draws a layer's stencil: its box filled with one colour, the corners rounded to a radius (in the
 * box's own units), with a one-unit soft edge. The box's vertices are a run (offset, count) of the
 * layer's vertex buffer (3 floats a vertex, drawn as triangles); the texture coordinates run 0-1
 * over the box, 2 floats a vertex, from the start of their buffer.
 */
public final class StencilProgram {
    private static final int COORDS_PER_VERTEX = 3;

    private static final String VERTEX_SHADER = ""
            + "uniform mat4 uMvpMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMvpMatrix * aPosition;\n"
            + "    vTextureCoord = aTextureCoord;\n"
            + "}";

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform vec2 uBoxSize;\n"
            + "uniform float uCornerRadius;\n"
            + "uniform vec4 uColor;\n"
            + "void main() {\n"
            + "    vec2 p = (vTextureCoord - 0.5) * uBoxSize;\n"
            + "    float r = min(uCornerRadius, 0.5 * min(uBoxSize.x, uBoxSize.y));\n"
            + "    vec2 q = abs(p) - (0.5 * uBoxSize - vec2(r));\n"
            + "    float d = length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - r;\n"
            + "    gl_FragColor = uColor * (1.0 - smoothstep(-0.5, 0.5, d));\n"
            + "}";

    private int program;
    private int positionHandle;
    private int textureCoordHandle;
    private int mvpHandle;
    private int boxSizeHandle;
    private int cornerRadiusHandle;
    private int colorHandle;

    private int vertexOffset;
    private int vertexCount;
    private float boxWidth;
    private float boxHeight;
    private float cornerRadius;
    private final float[] color = new float[]{1f, 1f, 1f, 1f};
    private FloatBuffer textureCoordinates;

    /** Builds the program; on the GL thread. */
    public void init() {
        program = GlUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        textureCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        mvpHandle = GLES20.glGetUniformLocation(program, "uMvpMatrix");
        boxSizeHandle = GLES20.glGetUniformLocation(program, "uBoxSize");
        cornerRadiusHandle = GLES20.glGetUniformLocation(program, "uCornerRadius");
        colorHandle = GLES20.glGetUniformLocation(program, "uColor");
    }

    public void setVertexOffset(int vertexOffset) {
        this.vertexOffset = vertexOffset;
    }

    public void setVertexCount(int vertexCount) {
        this.vertexCount = vertexCount;
    }

    public void setBoxWidth(float boxWidth) {
        this.boxWidth = boxWidth;
    }

    public void setBoxHeight(float boxHeight) {
        this.boxHeight = boxHeight;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /** RGBA, 0-1. */
    public void setColor(float[] rgba) {
        System.arraycopy(rgba, 0, color, 0, Math.min(4, rgba.length));
    }

    public void setTextureCoordinates(FloatBuffer textureCoordinates) {
        this.textureCoordinates = textureCoordinates;
    }

    /** Draws the box's run of vertices with the stencil colour; on the GL thread, after init. */
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer) {
        if (program == 0 || vertexCount <= 0 || textureCoordinates == null
                || vertexBuffer.capacity() < (vertexOffset + vertexCount) * COORDS_PER_VERTEX
                || textureCoordinates.capacity() < vertexCount * 2) {
            return;
        }
        // The box's vertices are copied out so that they line up with the texture coordinates,
        // which start at the first vertex.
        FloatBuffer positions = ByteBuffer.allocateDirect(vertexCount * COORDS_PER_VERTEX * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (int i = 0; i < vertexCount * COORDS_PER_VERTEX; i++) {
            positions.put(vertexBuffer.get(vertexOffset * COORDS_PER_VERTEX + i));
        }
        positions.position(0);
        textureCoordinates.position(0);

        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniform2f(boxSizeHandle, boxWidth, boxHeight);
        GLES20.glUniform1f(cornerRadiusHandle, cornerRadius);
        GLES20.glUniform4fv(colorHandle, 1, color, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, COORDS_PER_VERTEX * 4, positions);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, textureCoordinates);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
    }

    /** Frees the program; on the GL thread. */
    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
