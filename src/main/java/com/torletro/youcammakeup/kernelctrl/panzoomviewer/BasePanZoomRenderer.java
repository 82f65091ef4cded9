/*
 * Defines the base contract for a pan-and-zoom renderer built on a filter group. Subclasses supply
 * flips, sizes, transforms, feature rectangles, listeners and image-buffer readback, while a few
 * hooks do nothing by default. Static helpers upload foreground sticker images into a background
 * filter. applyBackgroundAlignment walks the stickers of a background mask and loads each paired
 * frame bitmap. It flips the bitmap top to bottom with flipBitmap, extracts its pixels, and passes
 * them through renderBackground to the filter with the sticker's alignment mode.
 */
package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import app.gpu.filter.FilterGroup;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.WatermarkToolbar;

import background.BackgroundInfo;

import app.makeup.background.BackgroundConfig;
import app.makeup.background.BackgroundRenderer;

import com.torletro.clgpuimage.EffectFilter;
import com.torletro.clgpuimage.GPUImageBackgroundFilter;
import com.torletro.clgpuimage.util.TextureAlignmentUtil;
import com.torletro.youcammakeup.kernelctrl.featurepoints.FeaturePointsDef;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;

import effect.BackgroundMask;
import effect.EffectPipelineSetting;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Map;
import java.util.Objects;

public abstract class BasePanZoomRenderer extends FilterGroup {
    public BasePanZoomRenderer(int w, int h) {
        super(w, h);
    }

    public abstract void setVerticalFlip(boolean b);

    public abstract void setHorizontalFlip(boolean b);

    public abstract void setPreviewVisible(boolean b);

    public abstract void onSnapshotState(boolean state, Bitmap previewBitmap, Object token);

    /**
     * The default body does nothing, so subclasses override only the hooks they need, as with
     * onReset and setZoom below.
     */
    public void onBitmapLoaded(@NonNull final Bitmap bitmap) {
    }

    public void onReset() {
    }

    public abstract void setTargetSize(int targetWidth, int targetHeight);

    public abstract void prepareFilters();

    public void setZoom(float zoom) {
    }

    public abstract void updateFeatureRects(EffectPipelineSetting effectSetting, RectF[] dstRect);

    public abstract void setFilterData(BackgroundMask backgroundMask);


    /**
     * Mirrors the bitmap about its centre with a -1 scale on each chosen axis and returns the
     * result of Bitmap.createBitmap with filtering on. With both flags false the matrix is the
     * identity. For a 100x60 bitmap the pivot is (50, 30).
     */
    public static Bitmap flipBitmap(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.postScale(horizontal ? -1.0f : 1.0f, vertical ? -1.0f : 1.0f, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns without work when the mask has no background info. A null backgroundFilter fails at
     * once, and a filter that is not a GPUImageBackgroundFilter fails at the cast below.
     */
    public static void applyBackgroundAlignment(@NonNull EffectFilter backgroundFilter, BackgroundMask backgroundMask) {
        Objects.requireNonNull(backgroundFilter);
        BackgroundInfo backgroundInfo = backgroundMask.getBackgroundInfo();
        if (backgroundInfo == null) {
            return;
        }

        // Each foreground sticker is paired with the frame provider at the same index
        int i = 0;
        for (BackgroundConfig.BackgroundSticker sticker : backgroundInfo.getForegroundStickers()) {
            // The provider list must hold at least as many entries as there are stickers, or
            // get(i) throws.
            Bitmap bitmap = backgroundMask.getBackgroundInfo().getForegroundFrameProviders().get(i).loadBitmap();
            boolean isStatic = backgroundMask.getBackgroundInfo().getForegroundFrameProviders().get(i).isStatic();
            if (bitmap != null) {
                // The bitmap is flipped top to bottom, not left to right, before its pixels are
                // extracted.
                bitmap = flipBitmap(bitmap, false, true);
                ByteBuffer byteBuffer = ByteBuffer.wrap(BackgroundRenderer.extractPixels(bitmap));
                TextureAlignmentUtil.AlignMode alignMode = TextureAlignmentUtil.AlignMode.fromValue(sticker.alignMode);

                renderBackground((GPUImageBackgroundFilter) backgroundFilter, byteBuffer, bitmap.getWidth(),
                        bitmap.getHeight(), alignMode, isStatic);
            }
            // The index advances even when the bitmap is null, so later stickers stay paired with
            // their own providers.
            i++;
        }
    }

    public static void renderBackground(GPUImageBackgroundFilter backgroundFilter, Buffer byteBuffer,
                                           int width, int height, TextureAlignmentUtil.AlignMode alignMode, boolean isStatic) {
        backgroundFilter.setForegroundImage(
                byteBuffer,
                width,
                height, alignMode, isStatic
        );
    }

    public abstract ImageBufferWrapper getImageBuffer(int textureId, FloatBuffer vertexBx, FloatBuffer textureBx);

    public abstract ImageBufferWrapper snapshotImageBuffer(
            int textureId,
            FloatBuffer vertexBx,
            FloatBuffer textureBx,
            Iterable<EffectFilter> filters);

    public abstract void setEventListener(GLImageView.ImageReadyListener listener);

    public abstract void setScale(float scaleFactor);

    public abstract void setTouchListener(GLImageView.ViewChangeCallback notifyUiView);

    public abstract void setFeaturePoints(Map<FeaturePointsDef.FeaturePoints, GLImageView.FeaturePointData> featurePoints);

    public abstract void setTransform(Matrix m);

    public abstract void setCanvasSize(int width, int height);

    public abstract void setWatermarkListener(WatermarkToolbar.WatermarkAssets.WatermarkDrawInfo watermarkListener);
}
