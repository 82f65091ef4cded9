/*
 * Converts between chart values and pixel positions inside plotRect, and keeps currentViewport
 * inside maxViewport and no smaller than minimum spans derived from zoom. setDimensions fills
 * bounds and both rectangles, while setInsets and setPlotInsets shrink them further.
 * setMaxViewport and setZoom recompute the minimum spans. Every viewport setter, including
 * scrollViewport, goes through applyViewport, which clamps the edges and then notifies the
 * callback. Set the max viewport and dimensions before converting, because the conversions divide
 * by viewport and plot sizes.
 */
package app.chart;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.lineChart.model.Viewport;

import chartevents.DefaultViewportCallback;
import chartevents.ViewportCallback;

/**
 * Maps chart values to pixels and keeps the current viewport within the maximum viewport and minimum spans.
 */
public class ChartController {

    public Rect plotRect = new Rect();
    public Rect paddedRect = new Rect();
    public Rect bounds = new Rect();
    public Viewport currentViewport = new Viewport();
    public Viewport maxViewport = new Viewport();

    public int width;
    public int height;

    /**
     * Each minimum span is the max viewport span divided by zoom: a max width of 300 at zoom 30
     * gives minSpanX 10.
     */
    public float zoom = 30f;
    public float minSpanX, minSpanY;
    public ViewportCallback callback = new DefaultViewportCallback();

    /**
     * Must run after maxViewport or zoom change; the public fields can be written directly, which
     * skips this.
     */
    public final void updateMinSpans() {
        minSpanX = maxViewport.width() / zoom;
        minSpanY = maxViewport.height() / zoom;
    }

    public float toPixelX(float value) {

        // Pixels per value unit: plot width 600 over viewport width 20 gives 30, so with viewport
        // left 10 and plotRect.left 0 the value 15 maps to 150.
        float pixelScale = plotRect.width() / currentViewport.width();
        float xOrigin = currentViewport.left;

        float pixelOffset = (value - xOrigin) * pixelScale;

        return plotRect.left + pixelOffset;
    }

    public float toPixelY(float value) {

        // The offset is subtracted from plotRect.bottom because values grow upward and pixels grow
        // downward: plot 0..400, viewport bottom 0 and height 100 puts the value 25 at pixel 300.
        float pixelScale = plotRect.height() / currentViewport.height();
        float yOrigin = currentViewport.bottom;

        float pixelOffset = (value - yOrigin) * pixelScale;

        return plotRect.bottom - pixelOffset;
    }

    /**
     * Size the whole max viewport would have at the current scale: max width 300, current width 30
     * and plot width 600 give 6000, truncated to int.
     */
    public void getMaxPixelSize(Point dest) {
        dest.set(
                (int)(maxViewport.width() * plotRect.width() / currentViewport.width()),
                (int)(maxViewport.height() * plotRect.height() / currentViewport.height())
        );
    }

    /**
     * Enforces the minimum spans first and then clamps each edge to maxViewport; the clamp does
     * not check the spans again.
     */
    public void applyViewport(float left, float top, float right, float bottom) {

        // If the width of the viewport is less than the minimum width, enforce the
        // minimum width constraint.
        if (right - left < minSpanX) {
            right = left + minSpanX;

            // If the widened window pokes past either side it is pinned to that side: with
            // minSpanX 10 and max 0..100, a request of 95..98 becomes 90..100.
            if (left < maxViewport.left) {
                left = maxViewport.left;
                right = left + minSpanX;
            } else if (right > maxViewport.right) {
                left = maxViewport.right - minSpanX;
                right = maxViewport.right;
            }
        }

        // If the height of the viewport is less than the minimum height, enforce the
        // minimum height constraint.
        if (top - bottom < minSpanY) {
            // Height grows downward from top, because top is the larger value here.
            bottom = top - minSpanY;

            if (top > maxViewport.top) {
                top = maxViewport.top;
                bottom = top - minSpanY;
            } else if (bottom < maxViewport.bottom) {
                bottom = maxViewport.bottom;
                top = bottom + minSpanY;
            }
        }

        currentViewport.left = Math.max(maxViewport.left, left);
        currentViewport.top = Math.min(maxViewport.top, top);
        currentViewport.right = Math.min(maxViewport.right, right);
        currentViewport.bottom = Math.max(maxViewport.bottom, bottom);

        // The callback receives the controller's own currentViewport, so edits made there change
        // the controller's state.
        callback.onViewportChanged(currentViewport);
    }

    /**
     * Insets add to the current rectangles rather than to bounds, so repeated calls stack unless
     * resetRects runs first.
     */
    public void setInsets(int left, int top, int right, int bottom) {
        paddedRect.left += left;
        paddedRect.top += top;
        paddedRect.right -= right;
        paddedRect.bottom -= bottom;

        setPlotInsets(left, top, right, bottom);
    }

    public void setPlotInsets(int left, int top, int right, int bottom) {
        plotRect.left += left;
        plotRect.top += top;
        plotRect.right -= right;
        plotRect.bottom -= bottom;
    }

    /**
     * Edges count as inside; leeway widens the plot on all four sides.
     */
    public boolean isNearPlot(float x, float y, float leeway) {
        return x >= plotRect.left - leeway
                && x <= plotRect.right + leeway
                && y <= plotRect.bottom + leeway
                && y >= plotRect.top - leeway;
    }

    /**
     * Inverse of toPixelX and toPixelY, but only for points that Rect.contains accepts, which
     * excludes the right and bottom edges.
     */
    public boolean pixelToViewport(float px, float py, PointF dest) {
        if (plotRect.contains((int) px, (int) py)) {

            float x = currentViewport.left + (px - plotRect.left) * currentViewport.width() / plotRect.width();
            // Dividing by the negated height flips the axis: plot bottom 400 and height 400,
            // viewport bottom 0 and height 100 turn py 300 into 25.
            float y = currentViewport.bottom + (py - plotRect.bottom) * currentViewport.height() / -plotRect.height();

            dest.set(x, y);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Throws away every inset applied since the last setDimensions.
     */
    public void resetRects() {
        paddedRect.set(bounds);
        plotRect.set(bounds);
    }

    public void setDimensions(int width, int height, int padl, int padt, int padr, int padb) {

        this.width = width;
        this.height = height;

        // Padding shrinks the bounds: 800x600 with 10 on each side gives 10,10,790,590.
        bounds.set(padl, padt, width - padr, height - padb);
        // Both rectangles are reset, so earlier insets are lost.
        paddedRect.set(bounds);
        plotRect.set(bounds);

    }

    public void setViewport(float left, float top, float right, float bottom) {
        applyViewport(left, top, right, bottom);
    }

    public void setCurrentViewport(Viewport viewport) {
        applyViewport(viewport.left, viewport.top, viewport.right, viewport.bottom);
    }

    public void setMaxViewport(Viewport viewport) {
        setMaxViewport(viewport.left, viewport.top, viewport.right, viewport.bottom);
    }

    /**
     * Unlike setZoom, this does not re-clamp currentViewport.
     */
    public void setMaxViewport(float left, float top, float right, float bottom) {
        maxViewport.set(left, top, right, bottom);
        updateMinSpans();
    }

    public void setZoom(float zoom) {
        // Below 1 the minimum span would be larger than the max viewport itself.
        if(zoom < 1.0f) {zoom = 1.0f;}
        this.zoom = zoom;
        updateMinSpans();
        // Applies any needed min/max to the new zoom
        setCurrentViewport(currentViewport);
    }

    public void setCallback(ViewportCallback callback) {

        // Null falls back to the default so applyViewport can always call the callback.
        if (callback == null) {
            callback = new DefaultViewportCallback();
        }

        this.callback = callback;
    }

    /**
     * Moves the window so its top-left corner lands at (left, top) while keeping its size.
     */
    public void scrollViewport(float left, float top) {
        float width = currentViewport.width();
        float height = currentViewport.height();

        // Keeps the right edge inside: with max 0..100 and width 20, a left of 90 becomes 80.
        left = Math.max(
                maxViewport.left,
                Math.min(left, maxViewport.right - width)
        );
        // Keeps the bottom inside: with max bottom 0 and height 30, a top of 10 becomes 30.
        top = Math.max(
                maxViewport.bottom + height,
                Math.min(top, maxViewport.top)
        );

        applyViewport(
                left,
                top,
                left + width,
                top - height
        );
    }

    public int getHeight() {
        return height;
    }
    public int getWidth() { return width; }

    public Rect getPlotRect() {
        return plotRect;
    }
    public Rect getPaddedRect() {
        return paddedRect;
    }

    /**
     * Returns the live object, the same one getViewport returns.
     */
    public Viewport getCurrentViewport() {
        return currentViewport;
    }

    public float getZoom() {
        return zoom;
    }

    public Viewport getMaxViewport() {
        return maxViewport;
    }

    public Viewport getViewport() {
        return currentViewport;
    }

}
