package com.pf.common.opengl;

import android.opengl.GLES20;
import android.opengl.GLU;

import com.pf.common.utility.Log;

/** GL helpers: error strings and checks, the current framebuffer and texture bindings, texture filters. */
public final class GLMoreUtils {

    private static final String TAG = "GLMoreUtils";

    private GLMoreUtils() {
    }

    /** Logs every pending GL error after {@code op}. */
    public static void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.error(TAG, op + ": glError 0x" + Integer.toHexString(error) + " " + getErrorString(error));
        }
    }

    /** Same as {@link #checkGlError(String)}. */
    public static void logGlError(String op) {
        checkGlError(op);
    }

    public static String getErrorString(int error) {
        String s = GLU.gluErrorString(error);
        return s != null ? s : "0x" + Integer.toHexString(error);
    }

    public static int getFramebufferBinding() {
        int[] value = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, value, 0);
        return value[0];
    }

    public static int getTextureBinding() {
        int[] value = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, value, 0);
        return value[0];
    }

    /** Sets the min and mag filters of the texture bound to {@code target}, clamping it to its edges. */
    public static void setTextureFilter(int target, int minFilter, int magFilter) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
