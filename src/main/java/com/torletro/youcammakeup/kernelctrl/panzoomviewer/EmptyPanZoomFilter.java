/*
 * A renderer that draws nothing. Every drawing and setter override has an empty body, so its calls
 * are accepted and ignored. The two methods that would read pixels back into an ImageBufferWrapper
 * throw UnsupportedOperationException, so a caller asking this renderer for a snapshot gets an
 * exception, not an empty buffer.
 */
package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.WatermarkToolbar;

import com.torletro.clgpuimage.EffectFilter;
import com.torletro.youcammakeup.kernelctrl.featurepoints.FeaturePointsDef;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;

import effect.BackgroundMask;
import effect.EffectPipelineSetting;

import java.nio.FloatBuffer;
import java.util.Map;

public final class EmptyPanZoomFilter extends BasePanZoomRenderer
{
    public EmptyPanZoomFilter()
    {
        // Zero width and height go to the base renderer, since this renderer holds no image and
        // draws nothing.
        super(0, 0);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer)
    {
    }

    @Override
    public ImageBufferWrapper snapshotImageBuffer(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, Iterable<EffectFilter> callbackFilters)
    {
        // Reading pixels is refused outright rather than returning null, so a caller that reaches
        // this gets an unchecked exception.
        throw new UnsupportedOperationException("Empty filter doesn't implement snapshot");
    }

    @Override
    public ImageBufferWrapper getImageBuffer(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer)
    {
        // Same refusal as snapshotImageBuffer, with the same message on both paths.
        throw new UnsupportedOperationException("Empty filter doesn't implement snapshot");
    }

    @Override
    public void onSnapshotState(boolean snapshotMode, Bitmap snapshotBitmap, Object from)
    {
    }

    @Override
    public void setScale(float pinchScale)
    {
    }

    @Override
    public void setWatermarkListener(WatermarkToolbar.WatermarkAssets.WatermarkDrawInfo drawInfo)
    {
    }

    @Override
    public void setEventListener(GLImageView.ImageReadyListener listener)
    {
    }

    @Override
    public void setTouchListener(GLImageView.ViewChangeCallback callback)
    {
    }

    @Override
    public void setTransform(Matrix matrix)
    {
    }

    @Override
    public void updateFeatureRects(EffectPipelineSetting effectPipelineSetting, RectF[] rects)
    {
    }

    @Override
    public void setFilterData(BackgroundMask filterData)
    {
    }

    @Override
    public void setFeaturePoints(Map<FeaturePointsDef.FeaturePoints, GLImageView.FeaturePointData> featurePoints)
    {
    }

    @Override
    public void setCanvasSize(int width, int height)
    {
    }

    @Override
    public void setTargetSize(int width, int height)
    {
    }

    @Override
    public void setHorizontalFlip(boolean horizontalFlip)
    {
    }

    @Override
    public void setVerticalFlip(boolean verticalFlip)
    {
    }

    @Override
    public void setPreviewVisible(boolean visible)
    {
    }

    @Override
    public void prepareFilters()
    {
    }
}
