/*
 * Long-press action on an effect pack row, posted by PanelTouchListener after its hold delay. It
 * runs only when the pressed row is an expandable pack that is available, not built in, and either
 * free or owned by a subscriber. It then opens the camera's item menu with a delete callback. A
 * synthetic ACTION_UP goes to the activity before the menu and an ACTION_DOWN after it, built from
 * the last touch event.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import android.app.Activity;
import android.view.MotionEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;

import app.util.HangupListeners;

public class LongPressRunnable implements Runnable {
    public final PanelTouchListener touchListener;

    /**
     * -1 means no row is pressed; getItem is only called for a real position.
     */
    public final boolean isExpandableItemPressed() {
        if (PanelTouchListener.accessPressedPosition(touchListener) < 0) {
            return false;
        }
        EffectItem.BaseEffectItem item = touchListener.panel.adapter.getItem(
                PanelTouchListener.accessPressedPosition(touchListener));
        return item != null && item.isExpandable();
    }

    /**
     * Opens the menu only when the host is a CameraCtrl. menuFlags is passed through unchanged;
     * run passes 64.
     */
    public final void showItemMenu(int menuFlags, EffectItem item) {
        if (EffectsPanel.accessHost(touchListener.panel) instanceof CameraCtrl) {
            ((CameraCtrl) EffectsPanel.accessCameraHost(touchListener.panel)).showItemMenu(false, menuFlags,
                    new PackDeleteCallback(this, item),
                    new EmptyCallback(this));
        }
    }

    @Override
    public void run() {
        // Rows that are not packs never get a menu.
        if (!isExpandableItemPressed()) {
            return;
        }
        EffectItem.BaseEffectItem item = touchListener.panel.adapter.getItem(
                PanelTouchListener.accessPressedPosition(touchListener));
        // The activity and fragment must still be alive, since the menu and the dispatched events
        // need them.
        if (PanelTouchListener.accessPressedPosition(touchListener) != -1 && item != null
                && HangupListeners.isActivityAlive(touchListener.panel.getActivity())
                && HangupListeners.isFragmentAlive(touchListener.panel)) {
            Activity activity = touchListener.panel.getActivity();
            MotionEvent lastEvent = PanelTouchListener.accessLastEvent(touchListener);
            // Release the held touch before the menu opens and press it again afterwards.
            activity.dispatchTouchEvent(MotionEvent.obtain(lastEvent.getDownTime(), lastEvent.getEventTime(),
                    MotionEvent.ACTION_UP, lastEvent.getX(), lastEvent.getY(), lastEvent.getMetaState()));
            // A press that passes the earlier checks but fails these still gets the UP and DOWN
            // events, with no menu.
            if (item.isExpandable() && item.getType() != EffectItem.Type.BUILD_IN && item.isAvailable()
                    && (IAPInfo.getInstance().isSubscribed() || item.getType() == EffectItem.Type.FREE)) {
                showItemMenu(64, item);
            }
            // The pressed state is put back after the menu call, at the last event's coordinates
            // and times.
            activity.dispatchTouchEvent(MotionEvent.obtain(lastEvent.getDownTime(), lastEvent.getEventTime(),
                    MotionEvent.ACTION_DOWN, lastEvent.getX(), lastEvent.getY(), lastEvent.getMetaState()));
        }
    }

    public LongPressRunnable(PanelTouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
