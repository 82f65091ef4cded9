/*
 * Draws the input texture blended with a mask bitmap. Where the mask pixel is white or its red
 * channel exceeds 0.7, the output is 30% mask colour plus 70% image colour with alpha 1.0;
 * elsewhere the image passes through unchanged. onInit uploads the mask and builds the shader
 * program. Each onDraw deletes and re-uploads the mask, so changes to the bitmap show in the next
 * frame. It then binds the mask to texture unit 0 and the input to unit 1 and draws a four-vertex
 * strip.
 */
package app.gpu.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import app.gl.GlUtils;

import com.torletro.clgpuimage.EffectFilter;

import java.nio.FloatBuffer;

import checks.Preconditions2;

public class MaskBlendFilter extends EffectFilter {
    public int programId;
    public int positionHandle;
    public int texCoordHandle;
    public int inputTextureHandle;
    /**
     * -1 means no mask texture is uploaded, and onDraw then skips binding it.
     */
    public int maskTextureId = -1;
    public int maskTextureHandle;

    @NonNull
    public final Bitmap maskBitmap;
    @NonNull
    public final Object textureLock;

    public MaskBlendFilter(@NonNull Bitmap mask, @NonNull Object textureLock) {
        this.maskBitmap = Preconditions2.checkNotNull(mask);
        this.textureLock = Preconditions2.checkNotNull(textureLock);
    }

    public final void uploadMaskTexture() {
        synchronized (textureLock) {
            // Passes the current id, which is -1 when called from refreshMaskTexture, and keeps
            // whatever id GlUtils returns.
            maskTextureId = GlUtils.loadBitmapTexture(maskBitmap, maskTextureId, false);
        }
    }

    public final void deleteMaskTexture() {
        int[] textures = new int[]{maskTextureId};
        GLES20.glDeleteTextures(1, textures, 0);
        // Resetting to -1 tells the next upload and onDraw that no texture exists.
        maskTextureId = -1;
    }

    public final void refreshMaskTexture() {
        deleteMaskTexture();
        uploadMaskTexture();
    }

    public final void initProgramHandles() {
        final String VERTEX_SHADER = "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}";

        // Worked example: mask (0.8, 0.2, 0.2) over image (0.5, 0.5, 0.5) passes the red test. The
        // result is (0.24+0.35, 0.06+0.35, 0.06+0.35) = (0.59, 0.41, 0.41) with alpha 1.0.
        final String FRAGMENT_SHADER = "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D maskTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "  vec4 maskColor = texture2D(maskTexture, textureCoordinate);\n" +
                "  vec4 imageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "  float red = maskColor.r * 0.3 + imageColor.r * 0.7;\n" +
                "  float green = maskColor.g * 0.3 + imageColor.g * 0.7;\n" +
                "  float blue = maskColor.b * 0.3 + imageColor.b * 0.7;\n" +
                "  if ((maskColor.r == 1.0 && maskColor.g == 1.0 && maskColor.b == 1.0) || (maskColor.r > 0.7)) \n" +
                "     gl_FragColor = vec4(red, green, blue, 1.0);\n" +
                "  else \n" +
                "     gl_FragColor = imageColor;\n" +
                "}";
        programId = GlUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);

        // Locations are looked up by name, so these strings must match the attribute and uniform
        // names in the shader sources above.
        positionHandle = GLES20.glGetAttribLocation(programId, "position");
        inputTextureHandle = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        maskTextureHandle = GLES20.glGetUniformLocation(programId, "maskTexture");
        texCoordHandle = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteProgram(programId);
        deleteMaskTexture();
    }

    @Override
    public void onInit() {
        super.onInit();
        // The mask is uploaded before the program is built, and both happen during init.
        uploadMaskTexture();
        initProgramHandles();
    }

    @Override
    public void onDraw(int sourceTexId, final FloatBuffer vertexBuffer, final FloatBuffer textureBuffer) {
        runPendingTasks();
        // Pending tasks still run, but nothing touches GL state until the filter is initialized.
        if (!isInitialized()) return;

        // Re-uploading on every frame picks up any changes drawn into the mask bitmap since the
        // last draw.
        refreshMaskTexture();
        GLES20.glUseProgram(programId);
        // glVertexAttribPointer reads from the buffer's current position, so both buffers are
        // rewound. Each vertex takes two tightly packed floats (stride 0).
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        if (maskTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId);
            // Sampler uniforms take texture unit numbers. They are set after glUseProgram because
            // glUniform applies to the program currently in use.
            GLES20.glUniform1i(maskTextureHandle, 0);
        }

        if (sourceTexId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sourceTexId);
            GLES20.glUniform1i(inputTextureHandle, 1);
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);

        // Unbinds only the unit active at this point, which is unit 1 when a source texture was
        // bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
