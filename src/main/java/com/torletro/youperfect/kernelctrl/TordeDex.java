package com.torletro.youperfect.kernelctrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * The bird view of the removal tool: a small square in the corner of the viewer that shows where
 * the finger is, with the tool's cursor at that point, while the finger covers the photo.
 */
public class TordeDex extends View {

    /** Which tool the bird view is showing for. */
    public enum TordeDexMode {
        none,
        contentAwareFill,
        manualAdjust
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private TordeDexMode mode = TordeDexMode.none;
    @Nullable
    private Bitmap cursor;
    private float focusX;
    private float focusY;

    public TordeDex(Context context) {
        this(context, null);
    }

    public TordeDex(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /** Shows the bird view for the tool at a point of the viewer, drawing the cursor there. */
    public void show(TordeDexMode mode, int x, int y, @Nullable Bitmap cursor) {
        this.mode = mode;
        this.focusX = x;
        this.focusY = y;
        this.cursor = cursor;
        setVisibility(mode == TordeDexMode.none ? GONE : VISIBLE);
        invalidate();
    }

    public void hide() {
        mode = TordeDexMode.none;
        setVisibility(GONE);
    }

    public TordeDexMode getMode() {
        return mode;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /** Drops the cursor bitmap (owned by the tool) and hides the view. */
    public void release() {
        cursor = null;
        hide();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.argb(160, 0, 0, 0));
        Bitmap c = cursor;
        if (c != null && !c.isRecycled()) {
            canvas.drawBitmap(c, (getWidth() - c.getWidth()) / 2f, (getHeight() - c.getHeight()) / 2f, paint);
        }
    }
}
