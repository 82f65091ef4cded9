package com.torletro.youperfect.pfphotoedit;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import datastruct.ViewTransform;

/**
 * GL helpers of the layer editor. A rectangle is drawn as two triangles (six vertices, x y z
 * each) in the order left-top, left-bottom, right-bottom, left-top, right-bottom, right-top, which
 * matches the texture coordinates (0,0) (0,1) (1,1) (0,0) (1,1) (1,0) every clip uses. Rects are in
 * GL units with top above bottom.
 */
public final class GLUtility {
    private static final String TAG = "GLUtility";
    /** Floats a vertex (x, y, z), as GLRenderObject.COORDINATES_PER_VERTEX. */
    public static final int VERTEX_SIZE = 3;

    private GLUtility() {
    }

    /** A growing list of vertices, VERTEX_SIZE floats each. */
    public static final class VertexList {
        private float[] values;
        private int size;

        public VertexList() {
            this(new float[0]);
        }

        public VertexList(float[] values) {
            this.values = values.clone();
            this.size = values.length;
        }

        public int count() {
            return size / VERTEX_SIZE;
        }

        /** Adds other's vertices after these; a null list adds nothing. Returns this list. */
        public VertexList append(@Nullable VertexList other) {
            if (other == null || other.size == 0) {
                return this;
            }
            final float[] merged = new float[size + other.size];
            System.arraycopy(values, 0, merged, 0, size);
            System.arraycopy(other.values, 0, merged, size, other.size);
            values = merged;
            size = merged.length;
            return this;
        }

        public float[] toArray() {
            final float[] out = new float[size];
            System.arraycopy(values, 0, out, 0, size);
            return out;
        }
    }

    /** The corners of rect in drawing order, two floats (x, y) each. */
    private static float[] corners(RectF rect) {
        return new float[]{
                rect.left, rect.top,
                rect.left, rect.bottom,
                rect.right, rect.bottom,
                rect.left, rect.top,
                rect.right, rect.bottom,
                rect.right, rect.top};
    }

    /**
     * The six vertices of rect with transform applied around (pivotX, pivotY): mirrored and
     * scaled, rotated by transform.rotation degrees (counter-clockwise), then moved by the
     * translation. A null transform leaves the rect as it is.
     */
    public static VertexList createVertexList(RectF rect, @Nullable ViewTransform transform, float pivotX, float pivotY) {
        final float[] xy = corners(rect);
        final int n = xy.length / 2;
        final float[] out = new float[n * VERTEX_SIZE];
        final double angle = transform == null ? 0 : Math.toRadians(transform.rotation);
        final float cos = (float) Math.cos(angle);
        final float sin = (float) Math.sin(angle);
        for (int i = 0; i < n; i++) {
            float dx = xy[2 * i] - pivotX;
            float dy = xy[2 * i + 1] - pivotY;
            float tx = 0f;
            float ty = 0f;
            if (transform != null) {
                dx *= transform.scale * transform.mirrorX;
                dy *= transform.scale * transform.mirrorY;
                tx = transform.translateX;
                ty = transform.translateY;
            }
            final int o = i * VERTEX_SIZE;
            out[o] = pivotX + dx * cos - dy * sin + tx;
            out[o + 1] = pivotY + dx * sin + dy * cos + ty;
            out[o + 2] = 0f;
        }
        return new VertexList(out);
    }

    /**
     * Where the vertices of rect (transformed around its centre) land on the render target, as
     * texture coordinates (0..1, two floats a vertex), so a shader can sample what is already drawn
     * under the rect. Null without a 4x4 matrix.
     */
    @Nullable
    public static float[] computeRenderCoordinates(RectF rect, @Nullable ViewTransform transform, @Nullable float[] mvpMatrix) {
        if (mvpMatrix == null || mvpMatrix.length < 16) {
            return null;
        }
        final float[] vertices = createVertexList(rect, transform, rect.centerX(), rect.centerY()).toArray();
        final int n = vertices.length / VERTEX_SIZE;
        final float[] out = new float[n * 2];
        final float[] in = new float[4];
        final float[] res = new float[4];
        for (int i = 0; i < n; i++) {
            final int o = i * VERTEX_SIZE;
            in[0] = vertices[o];
            in[1] = vertices[o + 1];
            in[2] = 0f;
            in[3] = 1f;
            Matrix.multiplyMV(res, 0, mvpMatrix, 0, in, 0);
            final float w = res[3] == 0f ? 1f : res[3];
            out[2 * i] = (res[0] / w + 1f) / 2f;
            out[2 * i + 1] = (res[1] / w + 1f) / 2f;
        }
        return out;
    }

    /**
     * The texture coordinates, within outer, of the corners of inner (drawing order, two floats a
     * vertex): what lines a texture covering outer up with a clip covering inner. Null for an
     * empty outer rect.
     */
    @Nullable
    public static float[] getRelativeVertices(RectF outer, RectF inner) {
        final float width = outer.right - outer.left;
        final float height = outer.top - outer.bottom;
        if (width == 0f || height == 0f) {
            return null;
        }
        final float[] xy = corners(inner);
        final float[] out = new float[xy.length];
        for (int i = 0; i < xy.length / 2; i++) {
            out[2 * i] = (xy[2 * i] - outer.left) / width;
            out[2 * i + 1] = (outer.top - xy[2 * i + 1]) / height;
        }
        return out;
    }

    /** A direct, native-order buffer holding values, positioned at 0. */
    public static FloatBuffer createFloatBuffer(float[] values) {
        final FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public static FloatBuffer toFloatBuffer(float[] values) {
        return createFloatBuffer(values);
    }

    public static FloatBuffer generateVertexBuffer(float[] values) {
        return createFloatBuffer(values);
    }

    /** Sets the bound texture's min and mag filters and clamps it at the edges. */
    public static void setTextureFilter(int target, int minFilter, int magFilter) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /** Compiles a shader of the given type; 0 (and the log) when it does not compile. */
    public static int compileShader(int type, String code) {
        final int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        final int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.error(TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
