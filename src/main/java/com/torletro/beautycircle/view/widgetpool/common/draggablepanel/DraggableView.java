/*
 * Runs a two-child panel through a ViewDragHelper, built in onFinishInflate with a
 * DraggablePanelCallback that is given this panel and the first child; touches reach the helper
 * through onInterceptTouchEvent and onTouchEvent. No state is stored: getVerticalOffset maps the
 * dragged view's top onto 0..1 over the vertical drag range, and the scale, the translation and
 * the fades of the second view and the background all read that offset. maximize, minimize and the
 * close methods start a settle with smoothSlideViewTo, and computeScroll advances it frame by
 * frame. onFinishInflate must run before the other methods, because dragView and dragHelper are
 * set only there.
 */
package com.torletro.beautycircle.view.widgetpool.common.draggablepanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import app.draggable.DraggablePanelCallback;
import app.draggable.PanelStateListener;

/**
 * A panel whose first child (the dragged view) is dragged down to a small window at the bottom
 * right (minimized) and back up (maximized); minimized, it is dragged sideways to close it. The
 * second child sits below the dragged view and fades as it goes down.
 */
public class DraggableView extends FrameLayout {
    /** Minimized, the dragged view is shown at 1 / SCALE_FACTOR of its size. */
    private static final float SCALE_FACTOR = 2f;

    private ViewDragHelper dragHelper;
    private View dragView;
    @Nullable
    private View secondView;
    private boolean freeDragEnabled;
    private boolean verticalDrag = true;
    /**
     * Where the gesture went down; verticalDrag is measured from this point.
     */
    private float downX, downY;
    @Nullable
    private PanelStateListener listener;

    public DraggableView(Context context) {
        super(context);
    }

    public DraggableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dragView = getChildAt(0);
        // With one child this stays null, and every second-view update skips.
        secondView = getChildCount() > 1 ? getChildAt(1) : null;
        dragHelper = ViewDragHelper.create(this, 1f, new DraggablePanelCallback(this, dragView));
    }

    public void setFreeDragEnabled(boolean freeDragEnabled) {
        this.freeDragEnabled = freeDragEnabled;
    }

    public void setPanelStateListener(@Nullable PanelStateListener listener) {
        this.listener = listener;
    }

    public boolean isFreeDragEnabled() {
        return freeDragEnabled;
    }

    /** Whether the current drag goes more up or down than sideways. */
    public boolean isVerticalDrag() {
        return verticalDrag;
    }

    public boolean isMinimized() {
        // The one-pixel tolerance counts a view that settles just short as minimized: height 1000,
        // dragged view 300 tall with a 20 margin gives range 680, so top 679 counts.
        return dragView.getTop() >= getVerticalDragRange() - 1;
    }

    public int getDraggedViewHeightPlusMarginTop() {
        ViewGroup.LayoutParams params = dragView.getLayoutParams();
        int marginTop = params instanceof MarginLayoutParams ? ((MarginLayoutParams) params).topMargin : 0;
        return dragView.getHeight() + marginTop;
    }

    private int getVerticalDragRange() {
        // This is zero or negative when the dragged view plus its margin is as tall as the panel
        // or taller; getVerticalOffset then returns 0.
        return getHeight() - getDraggedViewHeightPlusMarginTop();
    }

    /** 0 maximized, 1 minimized. */
    private float getVerticalOffset() {
        int range = getVerticalDragRange();
        // With padding 0 and range 680, top 340 gives 0.5; the clamp keeps an overshoot inside
        // 0..1.
        return range <= 0 ? 0 : Math.min(1f, Math.max(0f, (dragView.getTop() - getPaddingTop()) / (float) range));
    }

    /** Minimized and dragged sideways, the view fades as it leaves its place. */
    public void updateDragViewAlpha() {
        // The width floor of 1 avoids dividing by zero before layout; with width 400, a left 100
        // away from the padding gives alpha 0.75, and 400 away gives 0.
        int width = Math.max(1, dragView.getWidth());
        dragView.setAlpha(1 - Math.min(1f, Math.abs(dragView.getLeft() - getPaddingLeft()) / (float) width));
    }

    /** The view shrinks toward its bottom right corner. */
    public void updateDragViewLayout() {
        // The pivot needs a measured view, so this is only meaningful after layout.
        dragView.setPivotX(dragView.getWidth());
        dragView.setPivotY(dragView.getHeight());
    }

    public void updateDragViewScale() {
        // With SCALE_FACTOR 2, offset 0 gives scale 1, offset 0.5 gives 0.75 and offset 1 gives
        // 0.5.
        float scale = 1 - getVerticalOffset() * (1 - 1 / SCALE_FACTOR);
        dragView.setScaleX(scale);
        dragView.setScaleY(scale);
    }

    /** Going down, the view keeps the panel's right padding as its margin. */
    public void updateDragViewPosition() {
        // This is a translation, so getLeft and the isNear checks ignore it; with right padding
        // 16, offset 1 shifts the view by -16.
        dragView.setTranslationX(-getPaddingRight() * getVerticalOffset());
    }

    public void updateSecondViewAlpha() {
        if (secondView != null) {
            secondView.setAlpha(1 - getVerticalOffset());
        }
    }

    /** The second view stays right below the dragged view. */
    public void updateSecondViewPosition() {
        if (secondView != null) {
            // This uses the layout bottom, so it ignores the dragged view's scale.
            secondView.setY(dragView.getBottom());
        }
    }

    public void updateBackgroundAlpha() {
        if (getBackground() != null) {
            getBackground().setAlpha((int) (255 * (1 - getVerticalOffset())));
        }
    }

    public boolean isNearLeft() {
        // The threshold is a quarter of the width: width 400 and left padding 0 need a left below
        // -100.
        return dragView.getLeft() < getPaddingLeft() - dragView.getWidth() / 4;
    }

    public boolean isNearRight() {
        return dragView.getLeft() > getPaddingLeft() + dragView.getWidth() / 4;
    }

    public boolean isAboveMiddle() {
        return dragView.getTop() + dragView.getHeight() / 2 < getHeight() / 2;
    }

    public void maximize() {
        // The listener hears of the change as the slide starts, and also when smoothSlideViewTo
        // reports no motion needed.
        slideTo(getPaddingLeft(), getPaddingTop());
        if (listener != null) {
            listener.onExpand();
        }
    }

    public void minimize() {
        slideTo(getPaddingLeft(), getVerticalDragRange());
        if (listener != null) {
            listener.onCollapse();
        }
    }

    public void closeToLeft() {
        // The view ends fully past the left edge at its current height.
        slideTo(-dragView.getWidth(), dragView.getTop());
        if (listener != null) {
            listener.onClose();
        }
    }

    public void closeToRight() {
        slideTo(getWidth(), dragView.getTop());
        if (listener != null) {
            listener.onClose();
        }
    }

    private void slideTo(int left, int top) {
        // smoothSlideViewTo is true only when motion is needed; the invalidate makes computeScroll
        // run.
        if (dragHelper.smoothSlideViewTo(dragView, left, top)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void computeScroll() {
        // continueSettling stays true while the view is still moving, so each frame posts the
        // next.
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // A tie counts as vertical (dx 10, dy 10). Once the helper intercepts, later moves go
            // to onTouchEvent, so this value stays as it was at that point.
            verticalDrag = Math.abs(ev.getY() - downY) >= Math.abs(ev.getX() - downX);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragHelper.processTouchEvent(ev);
        // Returning true keeps the rest of the gesture coming to this panel.
        return true;
    }
}
