/*
 * Draws a draggable vertical divider with a handle over a live camera preview, and feeds its
 * horizontal position, as a 0–1 fraction of the width, to a makeup filter's compare mode.
 * attachFilter must run first: it stores the filter, builds the divider and handle bitmaps,
 * centers the divider and installs the touch handler. show turns compare on, computes the divider
 * and handle rectangles from the view size, bottomY and drag ratio, and activates the view. hide
 * turns compare off and deactivates the view. While the view is active, a drag that starts inside
 * the widened hit areas moves the divider, clamped away from both edges.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import app.util.BitmapUtils;
import app.util.ResourceUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.utility.Bitmaps;

public final class CameraCompareView extends View {
    /**
     * Fallback width, used before the view has been laid out.
     */
    public static final int screenWidth = ResourceUtils.getScreenWidth();
    /**
     * Used by show when it is passed a size of 0 or less.
     */
    public static final int defaultSize =
            ResourceUtils.getScreenHeight()
                    - ResourceUtils.getDimensionPixelSize(R.dimen.t80dp)
                    - ResourceUtils.getDimensionPixelSize(R.dimen.t39dp);
    /**
     * Extra horizontal margin added on each side of the divider and the handle to form their touch
     * areas.
     */
    public static final int handleOffset = ResourceUtils.getDimensionPixelSize(R.dimen.t7dp);
    /**
     * updateDragRatio turns this into the closest the divider may come to either edge, as a
     * fraction of the width.
     */
    public static final int dragDistance = ResourceUtils.getDimensionPixelSize(R.dimen.t16dp);
    public final Paint paint = BitmapUtils.defaultPaint();
    public final RectF dividerRect = new RectF();
    public final RectF dividerHitRect = new RectF();
    public final RectF handleRect = new RectF();
    public final RectF handleHitRect = new RectF();

    public Bitmap dividerBitmap;
    public Bitmap handleBitmap;

    /**
     * Y in the parent's coordinates where the divider should end. It is compared with getY() and
     * set through setBottomY.
     */
    public float bottomY = -1;
    public float bottomOffset = 0f;

    public int size;

    /**
     * Controls both touch handling and drawing. show sets it and hide clears it.
     */
    public boolean active;

    public CLMakeupLiveFilter filter;
    /**
     * Fraction of the view width, from 0 to 1, at which the divider is centered. The same value is
     * pushed to the filter.
     */
    public float dividerPosition;
    public float dragRatio;

    public boolean hasBottomOffset;
    public boolean everDragged;

    public CameraCompareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraCompareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Registers through super because this class's own setOnTouchListener throws.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    public void setupTouchListener() {
        super.setOnTouchListener(
                new View.OnTouchListener() {
                    boolean dragging;
                    float downX;
                    float startDragRatio;

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (!CameraCompareView.this.active) {
                            return false;
                        } else {
                            switch (event.getActionMasked()) {
                                // Action 0 is ACTION_DOWN. A drag begins only inside the divider
                                // or handle hit areas, and it remembers the finger X and the
                                // divider fraction at that moment. Returning true claims the
                                // gesture.
                                case 0:
                                    if (isTouchNearDivider(CameraCompareView.this, event.getX(), event.getY())) {
                                        this.dragging = true;
                                        this.downX = event.getX();
                                        this.startDragRatio = getDividerPosition(CameraCompareView.this);
                                        return true;
                                    }
                                    this.dragging = false;
                                    return false;
                                // ACTION_UP (1) and all other actions are not consumed.
                                case 1:
                                default:
                                    return false;
                                // ACTION_MOVE (2). The new fraction is the start fraction plus
                                // finger travel divided by the view width, clamped to [dragRatio,
                                // 1 - dragRatio]. Example: with width 1080, dragRatio 0.05 and
                                // start 0.5, a move of +216 px gives 0.7, which is applied. A move
                                // of +432 px gives 0.9, which passes the clamp but is at least
                                // 0.88, so the move is consumed and the divider stays put.
                                case 2:
                                    if (this.dragging) {
                                        float offset = event.getX() - this.downX;
                                        float dividerPosition =
                                                this.startDragRatio + offset / (float) CameraCompareView.this.getWidth();
                                        float safePosition =
                                                Math.min(
                                                        1.0f - getDragRatio(CameraCompareView.this),
                                                        Math.max(getDragRatio(CameraCompareView.this), dividerPosition));
                                        if (safePosition >= 0.88f) {
                                            return true;
                                        }

                                        // The rectangles must be recomputed after the position
                                        // changes, because setDividerPosition only invalidates.
                                        CameraCompareView.this.setDividerPosition(safePosition);
                                        relayout(CameraCompareView.this);
                                        CameraCompareView.this.setDividerEverDragged(true);
                                        return true;
                                    }

                                    return false;
                            }
                        }
                    }
                });
    }

    public Bitmap createDividerBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.div_cam_compare);
    }

    /**
     * Draws the icon centered on the background. For example, a 100 px background and a 60 px icon
     * place the icon 20 px in on each axis.
     */
    public Bitmap createHandleBitmap() {
        Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_abline);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_abline);
        Bitmap result = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), bg.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bg, new Matrix(), null);
        bg.recycle();
        canvas.drawBitmap(
                icon,
                (bg.getWidth() - icon.getWidth()) / 2.0f,
                (bg.getHeight() - icon.getHeight()) / 2.0f,
                new Paint());
        icon.recycle();
        return result;
    }

    /**
     * A strip one pixel tall; drawBitmaps stretches it to fill the whole divider rectangle.
     */
    public Bitmap createLineBitmap() {
        int width = ResourceUtils.getDimensionPixelSize(R.dimen.t3dp);
        Bitmap newBitmap = Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Paint paint2 = new Paint();
        paint2.setColor(this.getResources().getColor(R.color.white));
        canvas.drawRect(0f, 0f, width, 1, paint2);
        return newBitmap;
    }

    /**
     * Each bitmap is scaled into the rectangle that updateLayout computed for it.
     */
    public void drawBitmaps(Canvas canvas) {
        canvas.drawBitmap(this.dividerBitmap, null, this.dividerRect, this.paint);
        canvas.drawBitmap(this.handleBitmap, null, this.handleRect, this.paint);
    }

    /**
     * The compare offset is reset to 0 whenever compare is turned on or off.
     */
    public void updateFilterState(boolean state) {
        if (this.filter != null) {
            this.filter.setCompareOffset(0.0f);
            this.filter.setCompareEnabled(state);
        }

    }

    public boolean isTouchInDividerArea(float x, float y) {
        return this.dividerHitRect.contains(x, y) || this.handleHitRect.contains(x, y);
    }

    public void updateDragRatio() {
        // Example: a dragDistance of 54 px on a 1080 px wide view gives 0.05.
        this.dragRatio = (float) dragDistance / (float) (this.getWidth() > 0 ? this.getWidth() : screenWidth);
    }

    public boolean isEverDragged() {
        return this.everDragged;
    }

    public void setBottomY(float y) {
        this.bottomY = y;
    }

    /**
     * Needs the bitmaps from attachFilter, because updateLayout reads their sizes.
     */
    public void show(int size, boolean hasBottomOffset) {
        this.size = size <= 0 ? defaultSize : size;
        this.hasBottomOffset = hasBottomOffset;
        this.updateFilterState(true);
        this.updateLayout();
        this.updateDragRatio();
        this.active = true;
        this.setVisibility(View.VISIBLE);
        this.invalidate();
    }

    public void attachFilter(CLMakeupLiveFilter filter) {
        this.filter = filter;

        // With a brand id, the thin line strip replaces the divider drawable. Decoding errors are
        // logged and swallowed, so any bitmap field whose creation failed keeps its previous
        // value.
        try {
            this.dividerBitmap =
                    QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()
                            ? this.createLineBitmap()
                            : this.createDividerBitmap();
            this.handleBitmap = this.createHandleBitmap();
        } catch (Throwable e) {
            Log.d("CameraCompareView", "", e);
        }
        // Every attach starts with the divider centered.
        setDividerPosition(0.5f);
        setupTouchListener();
    }

    public void hide() {
        this.updateFilterState(false);
        this.active = false;
        // INVISIBLE keeps the view's space in the layout, and with active false the touch handler
        // returns false.
        this.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.active) {
            // Nothing is drawn unless both bitmaps exist and are valid, for example after release.
            if (Bitmaps.isValid(this.dividerBitmap) && Bitmaps.isValid(this.handleBitmap)) {
                this.drawBitmaps(canvas);
            }
        }
    }

    /**
     * After release the view draws nothing. updateLayout reads the bitmaps, so attachFilter must
     * run again before show or a drag.
     */
    public void release() {
        this.filter = null;
        if (this.dividerBitmap != null) {
            this.dividerBitmap.recycle();
            this.dividerBitmap = null;
        }

        if (this.handleBitmap != null) {
            this.handleBitmap.recycle();
            this.handleBitmap = null;
        }
    }

    public void updateLayout() {
        float width = this.getWidth() > 0 ? (float) this.getWidth() : (float) screenWidth;

        float extra = hasBottomOffset ? this.bottomOffset : 0;
        // h2 works out to bottomY - extra - getY(), the target bottom in view-local Y. Example:
        // with getY 100, height 1500, bottomY 1200 and no extra, h1 is 400 and h2 is 1100. The
        // divider then spans 0 to 1100, and the handle's top edge sits at 550.
        float h1 = this.getHeight() + this.getY() - (bottomY - extra);
        float h2 = (float) this.getHeight() - h1;
        float dw = (float) this.dividerBitmap.getWidth();
        // Centers the divider on width × dividerPosition. For example, width 1080, position 0.5
        // and a 6 px bitmap give left 537 and right 543.
        float left = width * this.dividerPosition - dw * 0.5f;
        this.dividerRect.set(left, 0.0F, left + dw, h2);
        // The hit areas are widened only horizontally, by handleOffset on each side.
        this.dividerHitRect.set(
                this.dividerRect.left - (float) handleOffset,
                this.dividerRect.top,
                this.dividerRect.right + (float) handleOffset,
                this.dividerRect.bottom);
        float dw2 = (float) this.handleBitmap.getWidth();
        float dh2 = (float) this.handleBitmap.getHeight();
        float left2 = width * this.dividerPosition - dw2 * 0.5f;
        // The handle's top edge, not its center, sits at half the divider height.
        this.handleRect.set(left2, h2 / 2.0F, left2 + dw2, h2 / 2.0F + dh2);
        this.handleHitRect.set(
                this.handleRect.left - (float) handleOffset,
                this.handleRect.top,
                this.handleRect.right + (float) handleOffset,
                this.handleRect.bottom);
        this.invalidate();
    }

    /**
     * Redraws without recomputing the rectangles; updateLayout must run afterwards for the drawn
     * divider to move.
     */
    public void setDividerPosition(@FloatRange(from = 0.0D, to = 1.0D) float pos) {
        this.dividerPosition = pos;
        this.setCompareSeparatorPosition(pos);
        this.invalidate();
    }

    private void setCompareSeparatorPosition(@FloatRange(from = 0.0D, to = 1.0D) float pos) {
        if (this.filter != null) {
            this.filter.setCompareSeparatorPosition(pos);
        }

    }

    /**
     * Backgrounds and outside touch listeners are rejected. The view draws only its divider and
     * handle, and handles touches itself.
     */
    @Override
    public void setBackground(Drawable bg) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundDrawable(Drawable bg) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBackgroundResource(int resId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        throw new UnsupportedOperationException();
    }

    public void setDividerEverDragged(boolean everDragged) {
        this.everDragged = everDragged;
    }

    /**
     * Static accessors used by the anonymous touch listener.
     */
    public static boolean isTouchNearDivider(CameraCompareView x, float x1, float y) {
        return x.isTouchInDividerArea(x1, y);
    }

    public static float getDividerPosition(CameraCompareView x) {
        return x.dividerPosition;
    }

    public static float getDragRatio(CameraCompareView x) {
        return x.dragRatio;
    }

    public static void relayout(CameraCompareView x) {
        x.updateLayout();
    }

    public static boolean isActive(CameraCompareView x) {
        return x.active;
    }
}
