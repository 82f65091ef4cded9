package com.torletro.youperfect.kernelctrl.panzoomviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.TouchModes;
import com.torletro.youperfect.kernelctrl.TordeDex;

import app.imagecache.ViewEventListener;
import viewer.Landmark;

/**
 * The removal tool's viewer: an ImageViewer with the tool set on it, a bird view that follows the
 * finger, and an overlay (the brush mask) the tool draws over the photo.
 */
public class PanZoomViewer extends ImageViewer implements CoordinateMapper {
    /** The mode a tool hands the viewer back when it ends. */
    public static final TouchModes defaultMode = TouchModes.panZoomMode;

    @Nullable
    private TordeDex tordeDex;
    @Nullable
    private Object[] components;

    public PanZoomViewer(Context context) {
        super(context);
    }

    public PanZoomViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** In fill mode the touches are the fill tool's brush strokes. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (Landmark.getInstance().getTouchMode() == TouchModes.fillMode && components != null
                && components[0] instanceof ViewEventListener) {
            ((ViewEventListener) components[0]).onTouch(event, false);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** The photo is fitted by imageInfo.ratio and centred in the view. */
    @Nullable
    @Override
    public CoordinateMapper.Result mapToImage(float x, float y, boolean clamp) {
        final float shownWidth = imageInfo.width * imageInfo.ratio.value;
        final float shownHeight = imageInfo.height * imageInfo.ratio.value;
        if (shownWidth <= 0 || shownHeight <= 0) {
            return null;
        }
        float fx = (x - (getWidth() - shownWidth) / 2f) / shownWidth;
        float fy = (y - (getHeight() - shownHeight) / 2f) / shownHeight;
        if (fx < 0 || fx > 1 || fy < 0 || fy > 1) {
            if (!clamp) {
                return null;
            }
            fx = Math.max(0f, Math.min(1f, fx));
            fy = Math.max(0f, Math.min(1f, fy));
        }
        return new CoordinateMapper.Result(fx, fy);
    }

    /** The tools that draw on this viewer (fill, eyelid...), and how the photo is fitted. */
    public void setComponents(Object fillTool, Object eyelidTool, DisplayOptions options) {
        components = new Object[]{fillTool, eyelidTool};
        if (fillTool instanceof ViewEventListener) {
            ((ViewEventListener) fillTool).onView(this);
        }
        if (options != null) {
            displayOptions = options;
        }
    }

    public void setTordeDex(@Nullable TordeDex tordeDex) {
        this.tordeDex = tordeDex;
    }

    /** Shows the bird view for the tool at a viewer point, with the tool's cursor. */
    public void showTordeDex(TordeDex.TordeDexMode mode, int x, int y, @Nullable Bitmap cursor) {
        if (tordeDex != null) {
            tordeDex.show(mode, x, y, cursor);
        }
    }

    /** Hides the bird view and draws the photo without the tool's overlay. */
    public void clearOverlay() {
        if (tordeDex != null) {
            tordeDex.hide();
        }
        redraw();
    }

    @Override
    public void release() {
        components = null;
        tordeDex = null;
        super.release();
    }
}
