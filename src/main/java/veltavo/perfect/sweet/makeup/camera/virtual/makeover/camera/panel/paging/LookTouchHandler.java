/*
 * Turns raw touches on the look list into taps or long presses. A down posts LookApplyTask after
 * longPressTimeout; an up before then cancels it and selects the item; a cancel, or a move past
 * the touch slop, also cancels it. While the beauty advisor is active and not busy, touches go to
 * the gesture detector instead.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;

public class LookTouchHandler implements LookEffectAdapter.TouchListener {
    public long downTime;
    public GestureDetector gestureDetector;
    public MotionEvent lastEvent;
    public long longPressTimeout;
    public final Runnable longPressRunnable = new LookApplyTask(this);
    public final PagingPanel panel;
    public int pendingPosition;

    public LookTouchHandler(PagingPanel panel) {
        this.panel = panel;
        this.gestureDetector = new GestureDetector(panel.getActivity(), new SingleTapListener(this));
        // Long-press delay in milliseconds, measured in onTouch against System.currentTimeMillis.
        this.longPressTimeout = 250L;
        // -1 marks that no item is pending, and LookApplyTask refuses it.
        this.pendingPosition = -1;
    }

    /**
     * The view bounds are widened by the margin on every side. For example, with width 100 and
     * margin 8, x is accepted from -8 up to, but not including, 108.
     */
    public final boolean isInRange(View view, float x, float y, float margin) {
        return x >= -margin && y >= -margin && x < view.getRight() - view.getLeft() + margin && y < view.getBottom() - view.getTop() + margin;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent, int i) {
        if (this.panel.advisorState.isAdvisorActive() && !this.panel.advisorState.isAdvisorBusy()) {
            this.gestureDetector.onTouchEvent(motionEvent);
            return true;
        }
        LookEffectItem.BaseItem lookAt = this.panel.lookSource.getLookAt(i);
        if (lookAt == null || lookAt.type != LookType.PREMIUM || !PagingPanel.getPremiumGate(this.panel).isRequired() || IAPInfo.getInstance().checkPurchaseState()) {
            this.lastEvent = motionEvent;
            this.pendingPosition = i;
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                this.downTime = System.currentTimeMillis();
                view.postDelayed(this.longPressRunnable, this.longPressTimeout);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // An up 249 ms after the down counts as a tap. At 250 ms or later the posted task
                // may already have run, so no tap is sent.
                if (System.currentTimeMillis() - this.downTime < this.longPressTimeout) {
                    view.removeCallbacks(this.longPressRunnable);
                    this.panel.onTapSelect(view, i);
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || !isInRange(view, motionEvent.getX(), motionEvent.getY(), ViewConfiguration.get(view.getContext()).getScaledTouchSlop())) {
                view.removeCallbacks(this.longPressRunnable);
            }
            return false;
        }
        // A premium item that the gate requires and that is not purchased consumes the touch
        // without recording it or posting the long press.
        return true;
    }
}
