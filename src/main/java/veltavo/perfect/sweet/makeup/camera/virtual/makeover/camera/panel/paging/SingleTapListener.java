/*
 * Gesture listener used while the beauty advisor controls the look list. A confirmed single tap
 * then shows the advisor help tip.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import android.view.GestureDetector;
import android.view.MotionEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

    public final LookTouchHandler touchHandler;

    public SingleTapListener(LookTouchHandler touchHandler) {
        this.touchHandler = touchHandler;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (this.touchHandler.panel.advisorState.isAdvisorActive() && !this.touchHandler.panel.advisorState.isAdvisorBusy()) {
            this.touchHandler.panel.showTip(R.string.ask_your_beauty_advisor_for_help);
            return true;
        }
        return true;
    }
}
