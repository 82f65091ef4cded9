package viewer;

import com.torletro.youcammakeup.kernelctrl.TouchModes;

/**
 * The touch mode of the photo viewer on screen (there is one at a time): a panel sets it when it
 * starts and ends a tool, and the viewer reads it for each touch.
 */
public final class Landmark {
    private static final Landmark INSTANCE = new Landmark();

    private volatile TouchModes touchMode = TouchModes.panZoomMode;

    public static Landmark getInstance() {
        return INSTANCE;
    }

    public void setTouchMode(TouchModes mode) {
        touchMode = mode;
    }

    public TouchModes getTouchMode() {
        return touchMode;
    }
}
