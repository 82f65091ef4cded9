package com.torletro.youperfect.pfphotoedit.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import androidx.annotation.Nullable;

import com.torletro.clgpuimage.EffectFilter;
import com.torletro.clgpuimage.QuadGeometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.gl.GlUtils;
import texture.TextureCoordinates;

/**
 * Draws a photo through a filter (the body tuner's filter group) into an offscreen buffer for
 * export: the source bitmap is uploaded on the next frame and drawn full-frame.
 */
public class GLPhotoExportRenderer implements GLSurfaceView.Renderer {

    private final EffectFilter filter;
    private final FloatBuffer cube = buffer(QuadGeometry.VERTICES);
    private final FloatBuffer texture = buffer(TextureCoordinates.TEXTURE_NO_ROTATION);
    @Nullable
    private Bitmap source;
    private boolean recycleSource;
    private int textureId = GlUtils.NO_TEXTURE;

    public GLPhotoExportRenderer(EffectFilter filter) {
        this.filter = filter;
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    /** The photo to draw; with recycle it is recycled once it is on the GPU. */
    public void renderBitmap(Bitmap bitmap, boolean recycle) {
        source = bitmap;
        recycleSource = recycle;
    }

    /** Draws the last uploaded photo from now on, without uploading it again. */
    public void clearSource() {
        source = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        filter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        filter.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        Bitmap bitmap = source;
        if (bitmap != null && !bitmap.isRecycled()) {
            textureId = GlUtils.loadTexture(bitmap, textureId, recycleSource);
            source = null;
        }
        if (textureId != GlUtils.NO_TEXTURE) {
            filter.draw(textureId, cube, texture);
        }
    }

    public void release() {
        if (textureId != GlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = GlUtils.NO_TEXTURE;
        }
        filter.destroy();
        source = null;
    }
}
