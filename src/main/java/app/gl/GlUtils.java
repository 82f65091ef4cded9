/*
 * Puts pixels into GL 2D textures, builds shader programs and reads shader text from assets or raw
 * resources. Both upload paths behave the same way. With NO_TEXTURE they make a new texture with
 * linear filtering and edge clamping. With any other id they bind that id and overwrite its pixels
 * from the origin. Either way they return the id the caller should keep for the next upload.
 * loadProgram calls loadShader twice, deletes whatever it made when a step fails, and returns 0.
 * Every GL call here needs a current GL context on the calling thread.
 */
package app.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;

import app.appinfo.PfCommons;
import com.pf.common.utility.Log;

/**
 * Texture upload and shader program helpers for the GL filters. A texture id of -1 (NO_TEXTURE)
 * means "none yet": a new texture is made; any other id is updated in place.
 */
public final class GlUtils {
    public static final int NO_TEXTURE = -1;
    private static final String TAG = "GlUtils";

    private GlUtils() {
    }

    public static int loadTexture(Bitmap bitmap, int usedTexId, boolean recycle) {
        // glGenTextures writes the new name into an array. On the update path the same slot
        // carries usedTexId back out, so there is one return for both branches.
        int[] textures = new int[1];
        if (usedTexId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // texImage2D allocates storage sized to this bitmap. The update branch uses
            // texSubImage2D, which writes into that storage and never grows it, so later bitmaps
            // for this id must be no larger than the first.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            textures[0] = usedTexId;
        }
        // Recycling comes after the upload because GL has copied the pixels by then. The caller
        // must not touch the bitmap afterwards.
        if (recycle) {
            bitmap.recycle();
        }
        return textures[0];
    }

    /** Like loadTexture, but a null or recycled bitmap leaves the id as it is. */
    public static int loadBitmapTexture(Bitmap bitmap, int usedTexId, boolean recycle) {
        // For example, loadBitmapTexture(null, 7, true) returns 7, and loadBitmapTexture(null,
        // NO_TEXTURE, false) returns NO_TEXTURE, so the caller still has no texture.
        if (bitmap == null || bitmap.isRecycled()) {
            return usedTexId;
        }
        return loadTexture(bitmap, usedTexId, recycle);
    }

    /** Uploads RGBA pixels of width x height from the buffer. */
    public static int loadTextureFromBuffer(Buffer buffer, int width, int height, int usedTexId) {
        int[] textures = new int[1];
        if (usedTexId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // The buffer must hold at least width*height*4 bytes. For example, 1920x1080 needs
            // 8,294,400 bytes.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            // As with bitmaps, the update writes width x height at the origin and must fit inside
            // the texture first allocated for this id.
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            textures[0] = usedTexId;
        }
        return textures[0];
    }

    /** Sets the min and mag filter of the given 2D texture. */
    public static void setTextureFilter(int textureId, int minFilter, int magFilter) {
        // This leaves textureId bound to GL_TEXTURE_2D on the active unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
    }

    /**
     * Returns the shader name, or 0 on a compile error after logging the info log and deleting the
     * shader. GL never uses 0 as a shader name, so callers test for it.
     */
    public static int loadShader(String source, int type) {
        int[] compiled = new int[1];
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.error(TAG, "Compilation\n" + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** Compiles and links the two shaders; 0 when either fails to compile or the link fails. */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int[] link = new int[1];
        int vertexShader = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        // The vertex shader is built first; if it fails, nothing else exists yet and nothing needs
        // deleting.
        if (vertexShader == 0) {
            Log.error(TAG, "Vertex Shader Failed");
            return 0;
        }
        int fragmentShader = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShader == 0) {
            Log.error(TAG, "Fragment Shader Failed");
            // The fragment shader failed, so the vertex shader already compiled is deleted.
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, link, 0);
        // GL reports link status as GL_TRUE (1) or GL_FALSE (0), so this test catches the failure.
        if (link[0] <= 0) {
            Log.error(TAG, "Linking Failed");
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            GLES20.glDeleteProgram(program);
            return 0;
        }
        // Deleting shaders that are attached only flags them. GL frees them with the program, so
        // the returned program stays usable.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    /**
     * Same result as loadProgram under another name.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        return loadProgram(vertexSource, fragmentSource);
    }

    /** The text of a shader under assets/ (GLSL/...), or null when it can't be read. */
    public static String readShaderFromAssets(Context context, String path) {
        // try-with-resources closes the asset stream on both the success path and the failure
        // path.
        try (InputStream in = context.getAssets().open(path)) {
            return readAll(in);
        } catch (IOException e) {
            Log.error(TAG, "readShaderFromAssets " + path + ": " + e);
            return null;
        }
    }

    /** The text of a shader in res/raw, or null when it can't be read. */
    public static String readShaderFromRaw(int resourceId) {
        try (InputStream in = PfCommons.getAppContext().getResources().openRawResource(resourceId)) {
            return readAll(in);
        } catch (IOException | RuntimeException e) {
            Log.error(TAG, "readShaderFromRaw " + resourceId + ": " + e);
            return null;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Bytes collect in 4 KB chunks and are decoded as UTF-8 only once at the end, so a
        // multi-byte character split across two reads stays whole.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
