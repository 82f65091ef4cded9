/*
 * Detector callbacks for the panel touch listener. A confirmed single tap shows a help toast, but
 * only while the panel is ready and not busy.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import android.view.GestureDetector;
import android.view.MotionEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

class TapGestureListener extends GestureDetector.SimpleOnGestureListener
{
    private final PanelTouchListener touchListener;

    TapGestureListener(PanelTouchListener touchListener)
    {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        // Claiming the down event lets GestureDetector go on to report single-tap confirmation.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        LookEffectPanel panel = touchListener.panel;

        // Confirmation arrives after the double-tap timeout, so the panel state is checked again.
        if (panel.panelState.isReady() && !panel.panelState.isBusy())
        {
            touchListener.panel.showToast(R.string.ask_your_beauty_advisor_for_help);
        }
        return true;
    }
}
