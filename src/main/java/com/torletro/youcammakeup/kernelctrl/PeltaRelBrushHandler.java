package com.torletro.youcammakeup.kernelctrl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;

import java.nio.ByteBuffer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import rx.ErrorConsumers;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

/**
 * The hair-dye fine-tune brush: the user paints hair in (add) or out (erase) of the dye's mask on
 * the editor's photo. The brush mask (one byte a pixel of the photo) holds the painted hair and
 * the viewer shows it; each finished stroke goes to the engine's hair mask and then the apply
 * action draws the dye again. Touches count only between the touch range's top and bottom (the
 * fine-tune dialog's bars lie outside it). Size steps are the dialog's five size buttons, for a
 * 1080-pixel-wide screen; MaskHelper scales them and starts at the third.
 */
public final class PeltaRelBrushHandler {
    public static final int[] BRUSH_SIZES = {10, 18, 25, 35, 50};

    public enum BrushMode {
        ADD_BRUSH_STATE,
        DEL_BRUSH_STATE
    }

    private static final PeltaRelBrushHandler INSTANCE = new PeltaRelBrushHandler();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private BrushMode brushMode = BrushMode.ADD_BRUSH_STATE;
    /** The brush radius on screen, in pixels. */
    private int brushSize = BRUSH_SIZES[2];
    @Nullable
    private Bitmap brushCursor;
    @Nullable
    private Bitmap brushMask;
    @Nullable
    private Canvas maskCanvas;
    @Nullable
    private Runnable applyAction;
    private float touchTop;
    private float touchBottom = Float.MAX_VALUE;
    private boolean stroking;
    private float lastX;
    private float lastY;

    private PeltaRelBrushHandler() {
    }

    public static PeltaRelBrushHandler getInstance() {
        return INSTANCE;
    }

    public void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    /** A brush mask the size of the editor's photo; none while the photo has no buffer. */
    public void start() {
        stop();
        final ImageBufferWrapper buffer = ViewEngine.getInstance().getImageBuffer(StatusManager.getDefault().getImageId());
        if (buffer == null || buffer.getWidth() <= 0 || buffer.getHeight() <= 0) {
            return;
        }
        brushMask = Bitmap.createBitmap((int) buffer.getWidth(), (int) buffer.getHeight(), Bitmap.Config.ALPHA_8);
        maskCanvas = new Canvas(brushMask);
    }

    public void stop() {
        stroking = false;
        maskCanvas = null;
        brushMask = null;
    }

    public void setBrushMode(BrushMode brushMode) {
        this.brushMode = brushMode;
    }

    /** The brush radius; with scaleToScreen a size step (for a 1080-pixel-wide screen) is scaled to this one. */
    public void setBrushSize(int size, boolean scaleToScreen) {
        brushSize = scaleToScreen ? Math.round(size * Globals.getInstance().getResources().getDisplayMetrics().widthPixels / 1080f) : size;
        brushCursor = Bitmap.createBitmap(brushSize * 2 + 2, brushSize * 2 + 2, Bitmap.Config.ARGB_8888);
        final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(2f);
        ring.setColor(Color.WHITE);
        new Canvas(brushCursor).drawCircle(brushSize + 1, brushSize + 1, brushSize, ring);
    }

    public void setApplyAction(@Nullable Runnable applyAction) {
        this.applyAction = applyAction;
    }

    @Nullable
    public Bitmap getBrushCursor() {
        return brushCursor;
    }

    @Nullable
    public Bitmap getBrushMask() {
        return brushMask;
    }

    public void setTouchRange(float top, float bottom) {
        touchTop = top;
        touchBottom = bottom;
    }

    /**
     * Paints a touch of the viewer: (fx, fy) is the photo point as fractions of the photo, scale
     * the viewer's photo-to-screen scale. A stroke begins only inside the touch range (rawY on
     * screen); its end goes to the engine and runs the apply action. False when no stroke takes it.
     */
    public boolean onTouch(MotionEvent event, float fx, float fy, float scale) {
        if (maskCanvas == null || brushMask == null) {
            return false;
        }
        final float x = fx * brushMask.getWidth();
        final float y = fy * brushMask.getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getRawY() < touchTop || event.getRawY() > touchBottom) {
                    return false;
                }
                stroking = true;
                paintSegment(x, y, x, y, scale);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (stroking) {
                    paintSegment(lastX, lastY, x, y, scale);
                }
                return stroking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!stroking) {
                    return false;
                }
                stroking = false;
                paintSegment(lastX, lastY, x, y, scale);
                commitStroke(scale);
                return true;
            default:
                return stroking;
        }
    }

    private void paintSegment(float fromX, float fromY, float toX, float toY, float scale) {
        // The same radius on screen at any zoom.
        paint.setStrokeWidth(2f * brushSize / scale);
        paint.setXfermode(brushMode == BrushMode.DEL_BRUSH_STATE ? clearMode : null);
        maskCanvas.drawLine(fromX, fromY, toX, toY, paint);
        lastX = toX;
        lastY = toY;
    }

    private void commitStroke(float scale) {
        final ByteBuffer mask = ByteBuffer.allocateDirect(brushMask.getByteCount());
        brushMask.copyPixelsToBuffer(mask);
        mask.rewind();
        VenusHelper.getInstance().updatePeltaRelMask(mask, brushMode == BrushMode.ADD_BRUSH_STATE, Math.round(brushSize / scale))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updated -> {
                    if (updated && applyAction != null) {
                        applyAction.run();
                    }
                }, ErrorConsumers.errorLogger);
    }
}
