/*
 * Overlays a watermark bitmap on the output as an alpha-blended quad. setWatermark uploads the
 * bitmap to a texture only when its id differs from the current one, then places the quad from a
 * pixel rectangle. onDraw draws only the watermark, through the base class draw with this texture
 * and geometry, and draws nothing until a texture is loaded.
 */
package app.gpu.filter;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import app.util.BitmapUtils;
import app.gl.GlUtils;

import com.torletro.clgpuimage.EffectFilter;
import com.torletro.clgpuimage.QuadGeometry;
import com.pf.common.utility.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import opengl2.GLES20DebugWrapper;

public class WatermarkFilter extends EffectFilter {
    public int watermarkTexture;
    public final FloatBuffer vertexBuffer;
    /**
     * Id of the loaded bitmap, meaningful only while hasWatermark is true.
     */
    public int watermarkId;
    public boolean hasWatermark;

    public WatermarkFilter() {
        this.watermarkTexture = -1;
        this.vertexBuffer = ByteBuffer.allocateDirect(QuadGeometry.VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.vertexBuffer.put(QuadGeometry.VERTICES).position(0);
    }

    public final void deleteWatermarkTexture() {
        final int[] textures = {this.watermarkTexture};
        GLES20.glDeleteTextures(1, textures, 0);
        this.watermarkTexture = -1;
    }

    public final boolean isSameWatermark(final int id) {
        return this.hasWatermark && this.watermarkId == id;
    }

    public final void setWatermarkId(final int id) {
        this.hasWatermark = true;
        this.watermarkId = id;
    }

    public void setWatermark(@NonNull final Bitmap bitmap, final int id, @NonNull final RectF rect) {
        // An unchanged id skips the upload, so a new image needs a new id.
        if (BitmapUtils.isValid(bitmap) && (!this.isSameWatermark(id))) {
            this.setWatermarkId(id);
            if (this.watermarkTexture != -1) {
                this.deleteWatermarkTexture();
            }
            this.watermarkTexture = GlUtils.loadTexture(bitmap, this.watermarkTexture, false);
        } else {
            Log.error("WatermarkFilter", "watermark bitmap is not valid!");
        }
        // Runs in every case, so repeating the same id still moves the watermark.
        this.updateVertices(rect);
    }

    /**
     * The rect is in pixels measured from the output center, with y downward. Example: on
     * 1080x1920, rect (340, 760, 540, 960) gives x 0.63 to 1.0 and y -0.79 to -1.0.
     */
    public final void updateVertices(@NonNull final RectF rect) {
        final float halfWidth = outputWidth / 2.0f;
        final float halfHeight = outputHeight / 2.0f;
        final float left = rect.left / halfWidth;
        final float bottom = -rect.bottom / halfHeight;
        final float right = rect.right / halfWidth;
        final float top = -rect.top / halfHeight;
        final float[] vertices = new float[]{left, bottom, right, bottom, left, top, right, top};
        // clear resets position and limit so that all eight floats can be written.
        this.vertexBuffer.clear();
        this.vertexBuffer.put(vertices).position(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.deleteWatermarkTexture();
        // Clearing the flag makes the next setWatermark upload again, even with the same id.
        this.hasWatermark = false;
    }

    @Override
    public void onDraw(final int texture, final FloatBuffer cubeBuffer, final FloatBuffer textureCoordBuffer) {
        runPendingOnDrawTasks();
        GLES20DebugWrapper.glViewport(0, 0, outputWidth, outputHeight);
        if (this.watermarkTexture != -1) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // Source factor ONE with one-minus-source-alpha lays colors already multiplied by
            // alpha over what is in the target; the texture argument itself is never drawn.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            super.onDraw(this.watermarkTexture, this.vertexBuffer, textureCoordBuffer);
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }
}
