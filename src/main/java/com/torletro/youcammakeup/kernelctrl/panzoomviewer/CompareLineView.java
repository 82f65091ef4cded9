/*
 * Draws a movable vertical compare divider over a pan-zoom view and lets the user drag it
 * sideways. The divider position is kept as a fraction of this view's width. Every change goes
 * through setDividerPosition, which forwards the fraction to the GLPanZoomView and asks it to
 * refresh. updateRects then recomputes the drawn strip, the handle and their widened touch areas.
 * setPanZoomView must be called before setup, because setup already pushes the initial position to
 * that view. show recomputes geometry from the current size and enables touches, and hide disables
 * them without resetting the position.
 */
package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.pf.common.utility.Bitmaps;

import app.util.BitmapUtils;
import app.util.ResourceUtils;

public class CompareLineView extends View {
    /**
     * These static sizes are read once, when the class is loaded, and are not updated on later
     * configuration changes.
     */
    public static final int screenWidth = ResourceUtils.getScreenWidth();
    public static final int touchMargin = ResourceUtils.getDimensionPixelSize(R.dimen.t7dp);
    public static final int minDividerWidth = ResourceUtils.getDimensionPixelSize(R.dimen.t16dp);

    /**
     * One paint serves both the strip fill and the handle bitmap; setup sets its color to white.
     */
    public final Paint paint = BitmapUtils.defaultPaint();
    public final RectF dividerRect  = new RectF();
    /**
     * Touch areas are the drawn rects widened by touchMargin on each side only horizontally, so a
     * thin strip is easier to grab.
     */
    public final RectF dividerTouchArea = new RectF();
    public final RectF handleRect = new RectF();
    public final RectF handleTouchArea = new RectF();

    public GLPanZoomView panZoomView;

    public Bitmap dividerBitmap;
    public Bitmap handleBitmap;

    public boolean dividerVisible;
    /**
     * Fraction of the view width in 0..1, where 0.5 puts the divider in the middle.
     */
    public float dividerPosition = 0.5f;
    /**
     * Smallest allowed fraction, so a drag keeps at least minDividerWidth pixels on the left and
     * is also limited to 1 - minRatio on the right.
     */
    public float minRatio;

    public CompareLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CompareLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final Bitmap loadDividerBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.div_cam_compare);
    }

    /**
     * Copies the background into a same-sized bitmap and draws the icon centered on it; for
     * example, a 100x100 background and a 60x40 icon put the icon at (20, 30).
     */
    public final Bitmap createHandleBitmap() {
        Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_abline);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_abline);
        Bitmap result = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), bg.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bg, new Matrix(), null);
        bg.recycle();
        canvas.drawBitmap(icon, (bg.getWidth() - icon.getWidth()) / 2f, (bg.getHeight() - icon.getHeight()) / 2f, new Paint());
        icon.recycle();
        return result;
    }

    /**
     * Returns the fraction of the view width, not a pixel coordinate.
     */
    public float getDividerScreenPosition() {
        return dividerPosition;
    }

    /**
     * The strip is a filled rect in the paint color, and the handle bitmap is scaled to fit
     * handleRect; handleBitmap must be non-null, which onDraw checks first.
     */
    public final void drawDivider(Canvas canvas) {
        canvas.drawRect(dividerRect, paint);
        canvas.drawBitmap(handleBitmap, null, handleRect, paint);
    }

    public void show() {
        // Geometry depends on getWidth and getHeight; if the view has not been laid out yet, the
        // rects collapse and updateMinRatio falls back to the screen width.
        updateRects();
        updateMinRatio();
        dividerVisible = true;
        setVisibility(View.VISIBLE);
        invalidate();
    }

    public void setup() {
        try {
            // A decode failure is only logged; onDraw then skips drawing because the bitmaps are
            // not valid.
            dividerBitmap = loadDividerBitmap();
            handleBitmap = createHandleBitmap();
        } catch (Throwable t) {
            Log.d("CompareLineView", "", t);
        }
        paint.setColor(Color.WHITE);
        // Pushes the starting fraction to the pan-zoom view, so panZoomView must already be set
        // here.
        setDividerPosition(dividerPosition);
        setupTouchListener();
    }

    public void setPanZoomView(GLPanZoomView panZoomView) {
        this.panZoomView = panZoomView;
    }

    public void hide() {
        dividerVisible = false;
        setVisibility(View.INVISIBLE);

    }

    /**
     * Changes the stored fraction and the GL view's divider, but not the rects; callers must run
     * updateRects afterwards.
     */
    private void setDividerPosition(@FloatRange float pos) {
        dividerPosition = pos;
        panZoomView.setCompareDividerPosition(pos);
        panZoomView.requestRefresh();

        invalidate();
    }

    public final void updateRects() {
        final float w = getWidth();
        final float h = getHeight();
        final float dividerWidth = ResourceUtils.getDimensionPixelSize(R.dimen.t4dp);
        // The strip is centered on w * dividerPosition; for example, w = 1080, position 0.5 and a
        // 4 px strip give x from 538 to 542.
        final float dividerX = w * dividerPosition - dividerWidth * 0.5f;
        dividerRect.set(dividerX, 0, dividerX + dividerWidth, h);
        dividerTouchArea.set(dividerRect.left - touchMargin, dividerRect.top, dividerRect.right + touchMargin, dividerRect.bottom);

        final float handleWidth = ResourceUtils.getDimensionPixelSize(R.dimen.t34dp);
        final float handleHeight = ResourceUtils.getDimensionPixelSize(R.dimen.t34dp);
        final float handleX = w * dividerPosition - handleWidth * 0.5f;
        // The handle is centered horizontally on the strip, but its top edge, not its center, sits
        // at half the view height.
        handleRect.set(handleX, h / 2f, handleX + handleWidth, h / 2f + handleHeight);
        handleTouchArea.set(handleRect.left - touchMargin, handleRect.top, handleRect.right + touchMargin, handleRect.bottom);

        invalidate();
    }

    public final void updateMinRatio() {
        // For example, a 48 px minimum width on a 1080 px view gives a minRatio of about 0.0444.
        minRatio = minDividerWidth / (float)(getWidth() > 0 ? getWidth() : screenWidth);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupTouchListener() {
        super.setOnTouchListener(new OnTouchListener() {
            // Drag state lives in the listener and persists across events until the next
            // ACTION_DOWN.
            private boolean dragging;
            private float touchDownX;
            private float touchDownPercent;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!dividerVisible) {
                    // Returning false while hidden lets touches pass through to whatever lies
                    // below.
                    return false;
                }

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // A drag starts only when the down event hits either widened area. It
                        // records the start x and fraction so moves are applied relative to them,
                        // and the divider does not jump to the finger.
                        if (isTouchOnHandle(event.getX(), event.getY())) {
                            dragging = true;
                            touchDownX = event.getX();
                            touchDownPercent = dividerPosition;
                            return true;
                        }
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (dragging) {
                            // The pixel offset becomes a fraction of the width; for example,
                            // starting at 0.5 on a 1080 px view and moving +216 px gives 0.7
                            // before clamping.
                            float offsetX = event.getX() - touchDownX;
                            float widthInterval = getWidth();
                            float percentInterval = offsetX / widthInterval;
                            float percent = touchDownPercent + percentInterval;
                            percent = Math.min(1 - minRatio, Math.max(minRatio, percent));
                            // A move reaching 0.88 or more is consumed without moving the divider,
                            // so it stops short of the right edge even when 1 - minRatio is
                            // larger.
                            if (percent >= 0.88f) {
                                return true;
                            }
                            setDividerPosition(percent);
                            // Rects follow the new fraction so drawing and hit testing stay on the
                            // divider.
                            updateRects();
                            return true;
                        }
                        // Other actions, including up and cancel, fall through and return false.
                        break;
                }
                return false;
            }
        });
    }

    public final boolean isTouchOnHandle(float x, float y) {
        return dividerTouchArea.contains(x, y)
                || handleTouchArea.contains(x, y);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing while hidden or when either bitmap failed to load or is no longer valid.
        if (dividerVisible && Bitmaps.isValid(dividerBitmap) && Bitmaps.isValid(handleBitmap)) {
            drawDivider(canvas);
        }
    }
}
