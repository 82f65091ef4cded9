package opengl2;

import android.opengl.GLES20;

import com.pf.common.opengl.GLMoreUtils;

/**
 * GLES20 under the name the renderers call it by. The calls that bind or draw are re-declared here
 * to log any GL error they leave behind (GLMoreUtils.logGlError); all other calls are GLES20's own.
 */
public class GLES20DebugWrapper extends GLES20 {

    public static void glBindTexture(int target, int texture) {
        GLES20.glBindTexture(target, texture);
        GLMoreUtils.logGlError("glBindTexture");
    }

    public static void glBindFramebuffer(int target, int framebuffer) {
        GLES20.glBindFramebuffer(target, framebuffer);
        GLMoreUtils.logGlError("glBindFramebuffer");
    }

    public static void glUseProgram(int program) {
        GLES20.glUseProgram(program);
        GLMoreUtils.logGlError("glUseProgram");
    }

    public static void glDrawArrays(int mode, int first, int count) {
        GLES20.glDrawArrays(mode, first, count);
        GLMoreUtils.logGlError("glDrawArrays");
    }
}
