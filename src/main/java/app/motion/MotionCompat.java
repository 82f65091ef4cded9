/*
 * Wraps a MotionEvent for single-pointer devices: any pointer index above zero is rejected, and
 * the primary pointer's coordinates are returned. create tries the multi-pointer subclass first
 * and falls back to this class when loading it fails with a VerifyError.
 */
package app.motion;

import android.view.MotionEvent;

public class MotionCompat {
    public MotionEvent event;

    public MotionCompat(MotionEvent event) {
        this.event = event;
    }

    public float getPointerX(int pointerIndex) {
        checkPointerIndex(pointerIndex);
        return getX();
    }

    public float getPointerY(int pointerIndex) {
        checkPointerIndex(pointerIndex);
        return getY();
    }

    public final void checkPointerIndex(int pointerIndex) {
        if (pointerIndex > 0)
            throw new IllegalArgumentException("Invalid pointer index for Donut/Cupcake");
    }

    public int getAction() {
        return event.getAction();
    }

    public float getX() {
        return event.getX();
    }

    public float getY() {
        return event.getY();
    }

    public static MotionCompat create(MotionEvent event) {
        try {
            return new MotionCompatEclair(event);
        // If called from Donut/Cupcake device, VerifyError should be thrown.
        } catch(VerifyError e) {
        }
        
        // Reached only after a VerifyError, so such devices get the single-pointer behaviour.
        return new MotionCompat(event);
    }
}
