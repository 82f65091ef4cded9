package com.torletro.youperfect.kernelctrl.panzoomviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.torletro.youperfect.kernelctrl.TordeDex;

/**
 * The removal tool's viewer: an ImageViewer with the tool set on it, a bird view that follows the
 * finger, and an overlay (the brush mask) the tool draws over the photo.
 */
public class PanZoomViewer extends ImageViewer {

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

    /** The tools that draw on this viewer (fill, eyelid...), and how the photo is fitted. */
    public void setComponents(Object fillTool, Object eyelidTool, DisplayOptions options) {
        components = new Object[]{fillTool, eyelidTool};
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
