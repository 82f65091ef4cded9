/*
 * Keeps a one-byte-per-pixel mask of an image and lets the user paint it with a brush on a
 * pan-zoom view. Each touch is drawn into an ALPHA_8 mask bitmap and an ARGB_4444 preview bitmap,
 * and the same point is also sent to the shared AthenaStrokeEngine through hitTest. When a stroke
 * ends, an io thread merges the engine's output into maskBuffer and copies it back into the mask
 * bitmap. A copy of that bitmap is then saved on a new thread and reported to the listener. Calls
 * go beginStroke, any number of continueStroke, then endStroke, and setMaskBuffer must have run or
 * endStroke stops early. The lock, also handed to the view's overlay, guards bitmap drawing and
 * merging.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import app.content.MaskCache;
import app.gpu.filter.PointF2;
import app.imagecache.AthenaStrokeEngine;
import app.ui.ToastHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import com.torletro.youcammakeup.jniproxy.AthenaStrokeType;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.pf.common.utility.Log;

import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * Holds the mask state for one image buffer until release tears it down and disables the engine.
 */
public class MaskHelper {
    public static final int BRUSH_COLOR = Color.rgb(242, 59, 119);
    /**
     * Scales brush sizes from a 1080-pixel-wide reference, e.g. a 1440-wide screen gives 1.333 and
     * a 720-wide one gives about 0.667.
     */
    public final float screenScale = Globals.getInstance().getResources().getDisplayMetrics().widthPixels / 1080f;
    public final GLPanZoomView view;
    public long width;
    public long height;
    /**
     * One byte per mask pixel, copied into maskBitmap by restoreMaskFromBuffer and rewritten in
     * place by mergeAthenaMask.
     */
    public ByteBuffer maskBuffer; //pure data
    public Bitmap baseBitmap;
    public Bitmap maskBitmap;
    public Bitmap previewBitmap;
    public Canvas maskCanvas;
    public Canvas previewCanvas;
    public BrushStroke lastStroke;
    /**
     * Screen coordinates of the latest touch; refreshView does nothing while this is null.
     */
    public StrokePoint lastPoint;
    public Boolean initialized = false;
    public Integer brushSize = 25;
    public Integer defaultBrushSize = PeltaRelBrushHandler.BRUSH_SIZES[2];
    public BrushMode brushMode;
    public long nativeHandle;
    public Vector<String> savedFilePaths;
    public boolean strokeActive;
    public final Paint paint;
    public boolean engineEnabled;
    public io.reactivex.disposables.Disposable pendingSave;
    /**
     * Shared with the view through setMaskOverlay so drawing, merging and clearing do not overlap
     * the view's use of the preview.
     */
    public final Object lock = new Object();
    public MaskSaveListener saveListener;
    public final PorterDuffXfermode darkenMode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
    public PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public MaskHelper(final long nativeHandle, ImageBufferWrapper buffer, GLPanZoomView view, MaskSaveListener listener) {
        this.nativeHandle = nativeHandle;
        this.view = view;
        // The engine is released and reinitialised only when this handle differs from the one it
        // was started with, so helpers created for the same handle keep the engine's state.
        if (nativeHandle != AthenaStrokeEngine.getInstance().getInitTimestamp()) {
            AthenaStrokeEngine.getInstance().release();
            AthenaStrokeEngine.getInstance().init(nativeHandle, buffer);
        }
        engineEnabled = true;
        width = buffer.getWidth();
        height = buffer.getHeight();
        saveListener = listener;
        initBitmaps();
        paint = new Paint();
        paint.setStrokeWidth(1f);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        brushMode = BrushMode.ADD_BRUSH_STATE;
        savedFilePaths = new Vector<>();
        // Assigned after initBitmaps, so refreshView skips any refresh triggered before this
        // point.
        baseBitmap = Globals.getInstance().getBaseBitmap();
    }

    /**
     * Does nothing once release has cleared engineEnabled.
     */
    public void beginStroke(float x, float y, float scale) {
        if (engineEnabled && AthenaStrokeEngine.getInstance() != null) {
            prepareView();
            strokeActive = true;
            lastStroke = null;
            lastPoint = null;
            previewBitmap.eraseColor(Color.TRANSPARENT);
            // lastStroke was just set to null, so updateStroke cannot take its duplicate-point
            // return and always fills lastStroke before its size is read below.
            updateStroke(x,y,scale);
            AthenaStrokeEngine.getInstance().isStarted();
            int size = lastStroke.size;
            if (brushMode == BrushMode.ADD_BRUSH_STATE) {
                AthenaStrokeEngine.getInstance().setStrokeType(AthenaStrokeType.ATN_FOREGROUND, size);
            } else {
                AthenaStrokeEngine.getInstance().isReady();
                AthenaStrokeEngine.getInstance().setStrokeType(AthenaStrokeType.ATN_ERASER, size);
            }
            // The engine receives the mapped coordinates as they are, while updateStroke
            // multiplies the same values by width and height for the canvases.
            final PointF2 newPos = toImageCoords(x, y);
            AthenaStrokeEngine.getInstance().hitTest(newPos.x, newPos.y);
        }
    }

    /**
     * Ignored unless beginStroke set strokeActive, so moves after endStroke or without a begin are
     * dropped.
     */
    public void continueStroke(float x, float y, float scale) {
        if (engineEnabled && AthenaStrokeEngine.getInstance() != null && strokeActive) {
            updateStroke(x,y,scale);
            final PointF2 newPos = toImageCoords(x, y);
            AthenaStrokeEngine.getInstance().hitTest(newPos.x, newPos.y);
        }
    }

    @SuppressLint("CheckResult")
    public void endStroke(float x, float y, float scale) {
        Log.debug("MaskHelper", "onPointOut");
        invalidateView();
        // With no buffer from setMaskBuffer there is nothing to merge into, so only the view
        // invalidation above happens.
        if (!strokeActive || maskBuffer == null) {
            Log.debug("MaskHelper", "onPointOut returned");
            return;
        }
        strokeActive = false;
        lastStroke = null;
        // The merge runs off the main thread, and resetPreview runs on the main thread on both
        // success and failure, so the preview is always wiped afterwards.
        io.reactivex.Completable.fromAction(() -> applyAthenaStroke(x, y))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::resetPreview, this::onApplyError);
    }

    private void onApplyError(Throwable throwable) throws Exception {
        Log.debugThrowable("MaskHelper", "apply Athena stroke failed", throwable);
        resetPreview();
    }

    /**
     * Sends the final point to the engine, then merges under the lock, then saves a copy of the
     * merged mask.
     */
    private void applyAthenaStroke(float x, float y) throws Exception {
        PointF2 pt = toImageCoords(x, y);
        AthenaStrokeEngine.getInstance().hitTest(pt.x, pt.y);
        AthenaStrokeEngine.getInstance().isDirty();
        if (brushMode == BrushMode.DEL_BRUSH_STATE) {
            AthenaStrokeEngine.getInstance().isReady();
        }
        synchronized (lock) {
            mergeAthenaMask();
        }
        saveBitmapAsync(maskBitmap);
    }

    /**
     * Clears the painted preview once the stroke has been merged into the mask, then refreshes the
     * view at the last touch before forgetting it.
     */
    public final void resetPreview() {
        //for view canvas; release may already have dropped it
        if (previewBitmap != null) {
            previewBitmap.eraseColor(Color.TRANSPARENT);
        }
        //for athena engine
        if (engineEnabled && AthenaStrokeEngine.getInstance() != null) {
            AthenaStrokeEngine.getInstance().isStarted();
        }
        refreshView();
        lastPoint = null;
    }

    /**
     * Refreshes at the last touch position truncated to whole pixels.
     */
    public final void refreshView()  {
        if (view != null && lastPoint != null) {
            if (baseBitmap != null) {
                view.refreshAt((int) lastPoint.posX, (int) lastPoint.posY);
            }
        }
    }

    public final void updateView() {
        refreshView();
    }

    /**
     * Rewinds before copying because copyPixelsFromBuffer reads from the current position and
     * advances it, and rewinds again so later readers start at byte zero.
     */
    public final void restoreMaskFromBuffer() {
        if (maskBuffer != null) {
            maskBuffer.rewind();
            maskBitmap.copyPixelsFromBuffer(maskBuffer);
            maskBuffer.rewind();
        }
    }

    /**
     * Copies the bitmap on the caller's thread so strokes made during the save do not change the
     * saved pixels.
     */
    public final void saveBitmapAsync(final Bitmap maskBitmap) {
        if (maskBitmap == null) {
            Log.error("MaskHelper", "Bitmap is empty");
            return;
        }
        final Bitmap bitmap = maskBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // The name is the current milliseconds, then "_cache_", then the number of paths already
        // recorded, e.g. "<millis>_cache_2.png" after two saves.
        pendingSave = io.reactivex.Single.just(System.currentTimeMillis() + "_cache_" + savedFilePaths.size() + ".png")
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .doOnSuccess(filePath -> saveMaskToFile(bitmap, filePath))
                .subscribe(filePath -> { }, throwable -> Log.debugThrowable("MaskHelper", "save mask failed", throwable));
    }

    /**
     * Runs on the save thread; the listener receives a fresh buffer read from the current
     * maskBitmap, not from the saved copy.
     */
    private void saveMaskToFile(Bitmap bitmap, String filePath) throws Exception{
        Log.debug("MaskHelper", "file saved: " + filePath);
        savedFilePaths.add(filePath);
        MaskCache.INSTANCE.saveMask(bitmap, filePath, null);
        saveListener.onMaskSaved(filePath, copyMaskToBuffer());
    }

    //reset
    public void release() {
        initialized = false;
        clearBitmaps();
        maskBuffer = null;
        savedFilePaths = null;
        Globals.getInstance().clearViewCache();
        baseBitmap = null;
        lastPoint = null;
        invalidateView();
        if (pendingSave != null && !pendingSave.isDisposed()) {
            pendingSave.dispose();
        }
        view.setMaskOverlay(false, null, lock);
        if (engineEnabled && AthenaStrokeEngine.getInstance() != null) {
            AthenaStrokeEngine.getInstance().release();
        }
        engineEnabled = false;
    }

    /**
     * Both canvases and both bitmaps are cleared and dropped together under the lock, so the view
     * never sees one without the other.
     */
    public final void clearBitmaps()  {
        lastStroke = null;
        if (maskBitmap != null) {
            synchronized (lock) {
                if (maskCanvas != null) {
                    maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    refreshView();
                    maskCanvas = null;
                    previewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    previewCanvas = null;
                }
                if (maskBitmap != null) {
                    maskBitmap.eraseColor(Color.TRANSPARENT);
                    maskBitmap = null;
                    previewBitmap.eraseColor(Color.TRANSPARENT);
                    previewBitmap = null;
                }
            }
        }
    }

    public final void prepareView() {
        if (view != null) {
            view.prepareMask();
        }
    }

    public final void invalidateView()  {
        if (view != null) {
            view.invalidateMask();
        }
    }

    /**
     * Replaces the mask and shows it at once by copying it into maskBitmap.
     */
    public void setMaskBuffer(ByteBuffer maskBuffer) {
        this.maskBuffer = maskBuffer;
        restoreMaskFromBuffer();
    }

    public void setBrushMode(BrushMode brushMode) {
        this.brushMode = brushMode;
    }

    /**
     * Keeps the unscaled size and stores the screen-scaled one, e.g. 30 on a 1440-wide screen
     * gives round(40.0) = 40.
     */
    public void setBrushSize(int val) {
        defaultBrushSize = val;
        brushSize = Math.round(defaultBrushSize * screenScale);
    }

    /**
     * Reads the engine's mask and combines it byte for byte with maskBuffer's backing array, which
     * must be at least as long. If the engine returns null, the existing buffer is just copied
     * back into the bitmap.
     */
    public final void mergeAthenaMask()  {
        try {
            if (engineEnabled && AthenaStrokeEngine.getInstance() != null) {
                ByteBuffer athenaMask = AthenaStrokeEngine.getInstance().getBuffer(true);
                if (athenaMask == null) {
                    restoreMaskFromBuffer();
                    return;
                }
                byte[] byteArray = maskBuffer.array();
                int index = 0;
                athenaMask.rewind();
                // adding clears the engine's bits from the mask, erasing sets them
                while (athenaMask.hasRemaining()) {
                    if (brushMode == BrushMode.ADD_BRUSH_STATE) {
                        // Example: mask byte 0xFF and engine byte 0x0F give 0xF0 when adding; when
                        // erasing, mask 0x00 with engine 0x0F gives 0x0F.
                        byteArray[index] &= ~athenaMask.get();
                    } else {
                        byteArray[index] |= athenaMask.get();
                    }
                    index++;

                }
                // Wrapping the same array gives a buffer positioned at zero for
                // restoreMaskFromBuffer.
                maskBuffer = ByteBuffer.wrap(byteArray);
            }
            restoreMaskFromBuffer();
        } catch (Exception e) {
            Log.debugThrowable("MaskHelper", "merge Athena Mask failed", e);
            ToastHelper.show("Merge fail.");
        }
    }

    /**
     * Remembers the screen point for refreshes and converts it to mask pixel coordinates. It then
     * draws a segment from the previous stroke point and records the new one.
     */
    public final void updateStroke(float x, float y, float scale)  {
        //mark area manually
        Log.debug("MaskHelper", "drawStrokeMask");
        final BrushStroke newStroke = new BrushStroke();
        if (lastPoint == null) {
            lastPoint = new StrokePoint();
        }
        lastPoint.posX = x;
        lastPoint.posY = y;
        final PointF2 newPos = toImageCoords(x,y);
        newStroke.posX = newPos.x * width;
        newStroke.posY = newPos.y * height;
        // A repeated position returns before drawing, so identical move events add nothing.
        if (lastStroke != null && newStroke.posX == lastStroke.posX && newStroke.posY == lastStroke.posY) {
            return;
        }
        newStroke.mode = brushMode;
        // Dividing by the view scale keeps the on-screen brush width fixed, e.g. brushSize 40 at
        // zoom 2 gives a radius of 20 mask pixels.
        newStroke.size = Math.round(brushSize / scale);
        // With no bitmaps only the stroke position is tracked; nothing is drawn.
        if (maskBitmap != null) {
            synchronized (lock) {
                drawStrokeSegment(lastStroke, newStroke);
            }
            updateView();
        }
        if (lastStroke == null) {
            lastStroke = new BrushStroke();
        }
        lastStroke.posX = newStroke.posX;
        lastStroke.posY = newStroke.posY;
        lastStroke.mode = newStroke.mode;
        lastStroke.size = newStroke.size;
    }

    /**
     * Draws on both canvases with a stroke width of twice the radius and circles at each end, so
     * segments have round caps that match single taps.
     */
    public final void drawStrokeSegment(BrushStroke oldStroke, BrushStroke newStroke)  {
        if (newStroke == null || maskCanvas == null || previewCanvas == null) {
            return;
        }
        float startX = oldStroke == null ? newStroke.posX : oldStroke.posX;
        float startY = oldStroke == null ? newStroke.posY : oldStroke.posY;
        final BrushMode mode = newStroke.mode;
        float endX = newStroke.posX;
        float endY = newStroke.posY;
        int size = newStroke.size;
        paint.setStrokeWidth(size * 2);
        switch (mode) {
            case ADD_BRUSH_STATE: {
                paint.setColor(BRUSH_COLOR);
                // Adding clears mask alpha to zero, which matches mergeAthenaMask clearing the
                // engine's bits when adding.
                paint.setXfermode(clearMode);
                break;
            }
            case DEL_BRUSH_STATE: {
                paint.setColor(Color.WHITE);
                paint.setXfermode(darkenMode);
                break;
            }
        }
        if (startX == endX && startY == endY) {
            //single point
            maskCanvas.drawCircle(startX, startY, size, paint);
            // The preview is always drawn with DARKEN after the mask pass, in pink for adding and
            // white for erasing.
            paint.setXfermode(darkenMode);
            previewCanvas.drawCircle(startX, startY, size, paint);
        } else {
            maskCanvas.drawLine(startX, startY, endX, endY, paint);
            maskCanvas.drawCircle(startX, startY, size, paint);
            maskCanvas.drawCircle(endX, endY, size, paint);
            paint.setXfermode(darkenMode);
            previewCanvas.drawLine(startX, startY, endX, endY, paint);
            previewCanvas.drawCircle(startX, startY, size, paint);
            previewCanvas.drawCircle(endX, endY, size, paint);
        }
    }

    public final ByteBuffer copyMaskToBuffer() {
        // width times height bytes fits an ALPHA_8 bitmap at one byte per pixel.
        ByteBuffer buffer = ByteBuffer.allocateDirect((int) (width*height));
        maskBitmap.copyPixelsToBuffer(buffer);
        return buffer;
    }

    /**
     * When width or height is zero or less, maskBitmap stays null, so updateStroke draws nothing
     * and restores are skipped.
     */
    public final void initBitmaps()  {
        lastStroke = null;
        maskBitmap = null;
        if (width <= 0 || height <= 0) {
            return;
        }
        if (maskCanvas != null)  {
            maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            maskCanvas = null;
            previewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            previewCanvas = null;
        }
        //private mask bitmap
        maskBitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ALPHA_8);
        maskBitmap.eraseColor(Color.TRANSPARENT);
        maskCanvas = new Canvas(maskBitmap);
        //preview bitmap
        previewBitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_4444);
        previewBitmap.eraseColor(Color.TRANSPARENT);
        // The preview is registered with the view before its canvas exists, sharing the lock that
        // guards drawing.
        view.setMaskOverlay(true, previewBitmap, lock);
        previewCanvas = new Canvas(previewBitmap);
        // Each reinitialisation resets the brush to the third preset size.
        setBrushSize(PeltaRelBrushHandler.BRUSH_SIZES[2]);
        initialized = true;
    }

    /**
     * Wraps the view's mapping in the PointF2 type used for engine hit tests and stroke positions.
     */
    public final PointF2 toImageCoords(float x, float y) {
        final android.graphics.PointF mapped = view.mapToImage(x, y, false);
        final PointF2 point = new PointF2();
        point.x = mapped.x;
        point.y = mapped.y;
        return point;
    }

    public enum BrushMode {
        ADD_BRUSH_STATE,
        DEL_BRUSH_STATE
    }

    public interface MaskSaveListener {
        void onMaskSaved(String filePath, ByteBuffer maskBuffer);
    }

    /**
     * Position in mask pixels, the mode the point was drawn in, and the brush radius in mask
     * pixels.
     */
    public static class BrushStroke {
        public float posX;
        public float posY;
        public BrushMode mode;
        public int size;
    }

    /**
     * Raw screen coordinates of a touch, used only to pick where the view refreshes.
     */
    public static class StrokePoint {
        public float posX;
        public float posY;
    }

}
