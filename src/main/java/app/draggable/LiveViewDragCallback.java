/*
 * Moves a DraggableLiveView's capture view with ViewDragHelper. While the live view is floating,
 * the view can be dragged anywhere within the parent's padded bounds, measured by its scaled size,
 * and each move updates its alpha. When it is not floating, the view keeps its position and each
 * move only updates position and scale. A fast leftward or upward release dismisses it, and the
 * step from settling to idle finishes a pending restore.
 */
package app.draggable;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

import com.torletro.beautycircle.view.widgetpool.common.draggablepanel.DraggableLiveView;

// Drag behaviour for the live view
public class LiveViewDragCallback extends ViewDragHelper.Callback {
    public View captureView;
    public View parentView;
    public DraggableLiveView liveView;

    public int lastDragState;

    public LiveViewDragCallback(DraggableLiveView liveView, View captureView, View parentView) {
        this.liveView = liveView;
        this.captureView = captureView;
        this.parentView = parentView;
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        return child.equals(captureView);
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        int newLeft = child.getLeft();
        if (liveView.isFloating()) {
            // Padding below 1 is raised to 1, so the view always keeps at least a 1px margin.
            // The child is drawn scaled from its top-left corner: parent width 1000, child 750 at
            // scale 0.4 (300 drawn), padding 0 gives a left between 1 and 699.
            int paddingLeft = parentView.getPaddingLeft() >= 1 ? parentView.getPaddingLeft() : 1;
            final int leftBound = paddingLeft;
            final int rightBound = parentView.getWidth() - Math.round(child.getWidth() * child.getScaleX()) - paddingLeft;
            newLeft = Math.min(Math.max(left, leftBound), rightBound);
        }
        return newLeft;
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        int newTop = child.getTop();
        if (liveView.isFloating()) {
            // Same clamping as the horizontal case: parent height 800, child height 600 at scale
            // 0.5 and padding 10 give a top between 10 and 490.
            int paddingTop = parentView.getPaddingTop() >= 1 ? parentView.getPaddingTop() : 1;
            final int topBound = paddingTop;
            final int bottomBound = parentView.getHeight() - Math.round(child.getHeight() * child.getScaleY()) - paddingTop;
            newTop = Math.min(Math.max(top, topBound), bottomBound);
        }
        return newTop;
    }

    @Override
    public void onViewDragStateChanged(int state) {
        super.onViewDragStateChanged(state);

        if (state == ViewDragHelper.STATE_IDLE) {
            liveView.onDragIdle();
        }

        // The restore runs only on the settling-to-idle step. lastDragState starts at 0, which
        // equals STATE_IDLE, and is written last so that this test sees the previous state.
        if (lastDragState == ViewDragHelper.STATE_SETTLING && state == ViewDragHelper.STATE_IDLE && liveView.isRestorePending()) {
            liveView.setAlpha(1.0f);
            liveView.updateScale();
            liveView.updatePosition();
            liveView.onRestored();
        }

        lastDragState = state;
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        if (liveView.isFloating()) {
            liveView.updateAlpha();
        } else {
            liveView.updatePosition();
            liveView.updateScale();
        }
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        super.onViewReleased(releasedChild, xvel, yvel);

        // Velocities are in pixels per second, and comparing xvel with yvel picks the stronger
        // direction. Example: xvel -2000 with yvel -500 dismisses left, and xvel -500 with yvel
        // -2000 dismisses to the top; any other release does nothing here.
        if (xvel < 0 && xvel <= -1500.0f && xvel < yvel) {
            liveView.dismissToLeft();
        } else if (yvel < 0 && yvel <= -1500.0f && xvel > yvel) {
            liveView.dismissToTop();
        }
    }
}
