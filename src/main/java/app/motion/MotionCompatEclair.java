/*
 * Multi-pointer variant that reads coordinates for the given pointer index straight from the
 * wrapped MotionEvent, without the index check.
 */
package app.motion;

import android.view.MotionEvent;

public class MotionCompatEclair extends MotionCompat {
    public MotionCompatEclair(MotionEvent event) {
        super(event);
    }

    @Override
    public float getPointerX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    @Override
    public float getPointerY(int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
