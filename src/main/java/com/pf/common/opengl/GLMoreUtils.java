package com.pf.common.opengl;

import android.opengl.GLES20;
import android.opengl.GLU;

import com.pf.common.utility.Log;

/**
 * GL state helpers shared by the renderers: reading the error queue and the current bindings, and
 * setting texture filters.
 */
public final class GLMoreUtils {
    private static final String TAG = "GLMoreUtils";

    private GLMoreUtils() {
    }

    /**
     * Logs every error queued since the last check (glGetError reports one flag per call); an
     * out-of-memory error is thrown as OutOfMemoryError.
     */
    public static void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            if (error == GLES20.GL_OUT_OF_MEMORY) {
                throw new OutOfMemoryError("[GL error][OOM] " + op);
            }
            Log.error(TAG, "[GL error] " + op + " error=0x" + Integer.toHexString(error) + " " + getErrorString(error));
        }
    }

    /**
     * Like checkGlError, but never throws: an out-of-memory error is only logged.
     */
    public static void logGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.error(TAG, "[GL error] " + op + " error=0x" + Integer.toHexString(error) + " " + getErrorString(error));
        }
    }

    /**
     * The GLU name of an error code ("out of memory"), or its hex value when GLU has none.
     */
    public static String getErrorString(int error) {
        final String name = GLU.gluErrorString(error);
        return name != null ? name : "0x" + Integer.toHexString(error);
    }

    public static int getFramebufferBinding() {
        return getInteger(GLES20.GL_FRAMEBUFFER_BINDING);
    }

    public static int getTextureBinding() {
        return getInteger(GLES20.GL_TEXTURE_BINDING_2D);
    }

    /**
     * Sets the minifying and magnifying filter of the texture bound to target.
     */
    public static void setTextureFilter(int target, int minFilter, int magFilter) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
    }

    private static int getInteger(int name) {
        final int[] value = new int[1];
        GLES20.glGetIntegerv(name, value, 0);
        return value[0];
    }
}
