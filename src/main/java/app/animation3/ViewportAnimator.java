package app.animation3;

import lecho.lib.hellocharts.model.Viewport;

/**
 * Animates a chart viewport between two rectangles and reports start and end.
 */
public interface ViewportAnimator {
    void setListener(AnimationListener listener);

    /***
     * Start animating between the two given {@link Viewport}s. 
     */
    void animate(Viewport start, Viewport end);

    void cancel();
}
