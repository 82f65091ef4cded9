package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import android.view.MotionEvent;
import android.view.View;

/**
 * What a look item binds to besides its holder: the touch listener the look panel hands its
 * adapter, which sees every touch on an item before the item's own handling.
 */
public final class ItemBinding {

    private ItemBinding() {
    }

    public interface TouchListener {
        /**
         * @return true when the touch is consumed and the item must not handle it.
         */
        boolean onItemTouch(View v, MotionEvent event, int position);

        default boolean handleTouch(View v, MotionEvent event, int position) {
            return onItemTouch(v, event, position);
        }
    }
}
