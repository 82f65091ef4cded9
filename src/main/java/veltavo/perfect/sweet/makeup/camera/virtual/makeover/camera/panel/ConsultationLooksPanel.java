/*
 * Look-list panel for a consultation session. A long press on a user-owned look turns on delete
 * mode and installs a barrier touch listener on the list. Any later non-reset barrier touch, or
 * another long press, leaves delete mode. While a consultation runs without granted control, item
 * touches are fed to a gesture detector that shows a help message on a single tap.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import w.BarrierView;

public final class ConsultationLooksPanel extends LookEffectPanel
        implements FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener {

    @Override
    public void onItemLongClick(int position) {
        LookEffectItem.BaseLookItem baseItem = getLookAdapter().getLookItem(position);
        // A long press while already in delete mode leaves it whatever item was pressed; outside
        // delete mode a null or non-user-owned item is ignored.
        if (getLookAdapter().isDeleteMode()) {
            exitDeleteMode();
        } else if (baseItem != null && baseItem.isUserOwned()) {
            // The barrier listener is installed before delete mode turns on, so later barrier
            // touches reach gestureHandler and can end delete mode.
            getCameraCtrl().setBarrierListener(getListView(), gestureHandler);
            getLookAdapter().setDeleteMode(true);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.panel_camera_consultation_looks;
    }

    private boolean onPanelTouch(View v, MotionEvent event, boolean isReset) {
        // A reset event is not consumed and leaves delete mode as it is; any other barrier touch
        // ends delete mode and is consumed.
        if (isReset) {
            return false;
        } else {
            exitDeleteMode();
            return true;
        }
    }

    public final BarrierView.OnBarrierTouchListener gestureHandler = (v, event, isReset) -> onPanelTouch(v, event, isReset);

    @Override
    public ItemBinding.TouchListener getTouchListener() {
        return touchListener;
    }

    public final ItemBinding.TouchListener touchListener = new ItemBinding.TouchListener() {
        public GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                showMessage(R.string.ask_your_beauty_advisor_for_help);
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // GestureDetector only goes on to report a confirmed single tap when onDown
                // returns true.
                return true;
            }
        });

        @Override
        public boolean onItemTouch(View v, MotionEvent event, int position) {
            // Touches are swallowed only in a consultation without granted control; returning
            // false leaves the item's usual touch handling in place.
            if (liveContext.isInConsultation() && !liveContext.isControlGranted()) {
                gestureDetector.onTouchEvent(event);
                return true;
            } else {
                return false;
            }
        }
    };

    @Override
    public boolean onItemClick(View view, int position) {
        return handleItemClick(view, position);
    }
}
