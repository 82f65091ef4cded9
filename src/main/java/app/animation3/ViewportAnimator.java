package app.animation3;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.lineChart.model.Viewport;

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
