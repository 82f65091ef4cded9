package com.torletro.beautycircle.view.widgetpool.common.draggablepanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import app.draggable.LiveViewDragCallback;

/**
 * The live video's frame: docked, its child (the video) fills it; floating, the child is a small
 * window dragged around inside it. A floating window flung to the left or the top leaves, and then
 * comes back docked.
 */
public class DraggableLiveView extends FrameLayout {
    /** The floating window's size against the docked one. */
    private static final float FLOATING_SCALE = 0.4f;

    private ViewDragHelper dragHelper;
    private View videoView;
    private boolean floating;
    private boolean restorePending;
    /** Where the floating window was left, kept across layouts; -1 before any drag. */
    private int restLeft = -1, restTop = -1;

    public DraggableLiveView(Context context) {
        super(context);
    }

    public DraggableLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoView = getChildAt(0);
        dragHelper = ViewDragHelper.create(this, 1f, new LiveViewDragCallback(this, videoView, this));
    }

    public boolean isFloating() {
        return floating;
    }

    public void setFloating(boolean floating) {
        this.floating = floating;
        restLeft = restTop = -1;
        updateScale();
        updatePosition();
    }

    public boolean isRestorePending() {
        return restorePending;
    }

    public void updateScale() {
        float scale = isDocked() ? 1f : FLOATING_SCALE;
        videoView.setPivotX(0);
        videoView.setPivotY(0);
        videoView.setScaleX(scale);
        videoView.setScaleY(scale);
    }

    /** A dismissed window comes back docked. */
    private boolean isDocked() {
        return !floating || restorePending;
    }

    /** Docked, the video goes back to the top left; floating, to where it was left. */
    public void updatePosition() {
        int left = !isDocked() && restLeft >= 0 ? restLeft : getPaddingLeft();
        int top = !isDocked() && restTop >= 0 ? restTop : getPaddingTop();
        videoView.offsetLeftAndRight(left - videoView.getLeft());
        videoView.offsetTopAndBottom(top - videoView.getTop());
    }

    /** The floating window fades by how much of it is still inside the frame. */
    public void updateAlpha() {
        float sw = videoView.getWidth() * videoView.getScaleX(), sh = videoView.getHeight() * videoView.getScaleY();
        float w = Math.max(1f, sw), h = Math.max(1f, sh);
        float visibleW = Math.min(videoView.getLeft() + sw, getWidth()) - Math.max(videoView.getLeft(), 0);
        float visibleH = Math.min(videoView.getTop() + sh, getHeight()) - Math.max(videoView.getTop(), 0);
        videoView.setAlpha(Math.max(0f, visibleW) / w * Math.max(0f, visibleH) / h);
    }

    public void onDragIdle() {
        if (floating) {
            restLeft = videoView.getLeft();
            restTop = videoView.getTop();
        }
    }

    public void onRestored() {
        restorePending = false;
        floating = false;
        videoView.setAlpha(1f);
    }

    public void dismissToLeft() {
        dismissTo(-videoView.getWidth(), videoView.getTop());
    }

    public void dismissToTop() {
        dismissTo(videoView.getLeft(), -videoView.getHeight());
    }

    /** The window slides out; once it settles the frame is docked again (see the drag callback). */
    private void dismissTo(int left, int top) {
        restorePending = true;
        restLeft = restTop = -1;
        if (dragHelper.smoothSlideViewTo(videoView, left, top)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (videoView != null && floating && !restorePending) {
            updatePosition();
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragHelper.processTouchEvent(ev);
        return true;
    }
}
