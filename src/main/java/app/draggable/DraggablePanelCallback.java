/*
 * Drives a ViewDragHelper drag of one view inside a DraggableView panel, reading the panel's
 * minimized, free drag and vertical drag state to decide how that view may move. A minimized panel
 * dragged sideways lets the view slide, and on release it closes left, closes right or minimizes.
 * Otherwise the view moves vertically and settles by maximizing or minimizing. Every move makes
 * the panel refresh the views and values derived from the drag position.
 */
package app.draggable;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

import com.torletro.beautycircle.view.widgetpool.common.draggablepanel.DraggableView;

public class DraggablePanelCallback extends ViewDragHelper.Callback {
    public View dragView;
    public DraggableView panel;

    public DraggablePanelCallback(DraggableView panel, View dragView) {
        this.panel = panel;
        this.dragView = dragView;
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        return child.equals(dragView);
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        final int leftBound;
        int finalLeft;
        finalLeft = dragView.getLeft();

        // Sideways movement follows the finger only for free drag steps over 5 px, or when the
        // panel is minimized and the drag is not vertical; otherwise the view keeps its current
        // left.
        if (panel.isFreeDragEnabled() && Math.abs(dx) > 5) {
            leftBound = left;
        } else if (panel.isMinimized() && !panel.isVerticalDrag()){
            leftBound = left;
        } else {
            leftBound = dragView.getLeft();
        }

        finalLeft = leftBound;

        return finalLeft;
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        int finalTop = panel.getHeight() - panel.getDraggedViewHeightPlusMarginTop();

        // && binds before ||, so movement is allowed for free drag steps of at least 15 px, or
        // without free drag while not minimized. Example: panel height 1000, dragged height plus
        // margin 300, padding top 0 and drag view bottom padding 20 clamp the top to 0..680; when
        // neither case applies, the top is pinned at 700.
        if (panel.isFreeDragEnabled() && Math.abs(dy) >= 15 || !panel.isFreeDragEnabled() && !panel.isMinimized()) {
            final int topBound = panel.getPaddingTop();
            final int bottomBound = panel.getHeight() - panel.getDraggedViewHeightPlusMarginTop() - dragView.getPaddingBottom();
            finalTop = Math.min(Math.max(top, topBound), bottomBound);
        }

        return finalTop;
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        if (panel.isMinimized()) {
            panel.updateDragViewAlpha();
        } else {
            panel.updateDragViewLayout();
            panel.updateDragViewScale();
            panel.updateDragViewPosition();
            panel.updateSecondViewAlpha();
            panel.updateSecondViewPosition();
            panel.updateBackgroundAlpha();
        }
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        super.onViewReleased(releasedChild, xvel, yvel);

        if (panel.isMinimized() && !panel.isVerticalDrag()) {
            settleHorizontal(xvel);
        } else {
            settleVertical(yvel);
        }
    }

    public void settleHorizontal(float xvel) {
        // Velocities are in pixels per second; a fling of 1500 or more picks the side directly,
        // and slower releases go by position, falling back to minimize.
        if (xvel < 0 && xvel <= -1500.0f) {
            panel.closeToLeft();
        } else if (xvel > 0 && xvel >= 1500.0f) {
            panel.closeToRight();
        } else {
            if (panel.isNearLeft()) {
                panel.closeToLeft();
            } else if (panel.isNearRight()) {
                panel.closeToRight();
            } else {
                panel.minimize();
            }
        }
    }

    public void settleVertical(float yvel) {
        // An upward fling (negative yvel) of 1000 or more maximizes and a downward one minimizes;
        // slower releases go by which half the view is in.
        if (yvel < 0 && yvel <= -1000.0f) {
            panel.maximize();
        } else if (yvel > 0 && yvel >= 1000.0f) {
            panel.minimize();
        } else {
            if (panel.isAboveMiddle()) {
                panel.maximize();
            } else {
                panel.minimize();
            }
        }
    }
}
